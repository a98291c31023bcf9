/*
 * Writes coded records as separator-joined text lines, each ended by CRLF. prepareFile must run
 * first: it creates or overwrites the target file and, if asked, writes a header of the caller's
 * four field names plus eleven fixed column names. Each writeDataRecord call then appends one
 * fifteen-column line on the same writer, and closeFile flushes and closes it. The HLT, HLGT and
 * SOC flags blank those columns without dropping them, and check wraps every field in the
 * delimiter when quoting is on.
 */
package org.ixronia;

import java.io.FileWriter;
import java.io.IOException;

public class CSVExporter implements Exporter {
    private final String filename;
    /**
     * Null until prepareFile opens it; writeDataRecord and closeFile both depend on it.
     */
    private FileWriter writer;
    private final boolean saveHlt;
    private final boolean saveHlgt;
    private final boolean saveSoc;
    private final String seperator;
    private final boolean useDelimiter;
    private String delimiter;
    private final boolean saveHeader;


    /**
     * A name with no dot gets .csv, so out becomes out.csv, while out.dat is kept; a dot anywhere
     * in the path counts.
     */
    public CSVExporter(String filename, boolean saveHLT, boolean saveHLGT, boolean saveSOC, String seperator, boolean useDelimiter, String delimiter, boolean saveHeader) {
        if (!filename.contains(".")) {
            this.filename = filename + ".csv";
        } else {
            this.filename = filename;
        }
        this.saveHlt = saveHLT;
        this.saveHlgt = saveHLGT;
        this.saveSoc = saveSOC;
        this.seperator = seperator;
        this.delimiter = delimiter;
        this.saveHeader = saveHeader;
        this.useDelimiter = useDelimiter;
    }

    /**
     * Unquoted variant: a name with no dot gets .txt, and since useDelimiter is false, check
     * returns fields as they are and never reads the delimiter left unset here.
     */
    public CSVExporter(String filename, boolean saveHLT, boolean saveHLGT, boolean saveSOC, String seperator, boolean saveHeader) {
        if (!filename.contains(".")) {
            this.filename = filename + ".txt";
        } else {
            this.filename = filename;
        }
        this.saveHlt = saveHLT;
        this.saveHlgt = saveHLGT;
        this.saveSoc = saveSOC;
        this.seperator = seperator;
        this.saveHeader = saveHeader;
        this.useDelimiter = false;
    }

    @Override
    public void closeFile() throws IOException {
        writer.flush();
        writer.close();
    }

    @Override
    public void prepareFile(String tmpFieldName1, String tmpFieldName2, String tmpFieldName3,
            String tmpFieldName4) throws IOException {
        // FileWriter built from a name alone overwrites any existing file rather than appending to
        // it.
        writer = new FileWriter(filename);
        if (saveHeader) {
            writer.write(check(tmpFieldName1) + seperator + check(tmpFieldName2) + seperator + check(tmpFieldName3) + seperator + check(tmpFieldName4) + seperator + check("m_version") + seperator + check("llt_code")
                    + seperator + check("pt_code") + seperator + check("hlt_code") + seperator + check("hlgt_code") + seperator + check("soc_code") + seperator + check("llt_name") + seperator + check("pt_name")
                    + seperator + check("hlt_name") + seperator + check("hlgt_name") + seperator + check("soc_name") + "\r\n");
        }
    }

    @Override
    public void writeDataRecord(String id1, String id2, String id3, String investTxt,
            String meddraVersion, String lltCode, String ptCode, String hltCode, String hlgtCode,
            String socCode, String lltName, String ptName, String hltName, String hlgtName,
            String socName) throws IOException {
        // Null version, code and name values become empty fields, and HLT, HLGT and SOC values are
        // emptied when their flag is off, so every line keeps fifteen columns in header order.
        writer.write(check(id1) + seperator + check(id2) + seperator + check(id3) + seperator
                + check(investTxt) + seperator + (meddraVersion != null ? check(meddraVersion) : check("")) + seperator + (lltCode != null ? check(lltCode) : check("")) + seperator
                + (ptCode != null ? check(ptCode) : check("")) + seperator + (hltCode != null && saveHlt ? check(hltCode) : check("")) + seperator
                + (hlgtCode != null && saveHlgt ? check(hlgtCode) : check("")) + seperator + (socCode != null && saveSoc ? check(socCode) : check(""))
                + seperator + (lltName != null ? check(lltName) : check("")) + seperator + (ptName != null ? check(ptName) : check(""))
                + seperator + (hltName != null && saveHlt ? check(hltName) : check("")) + seperator
                + (hlgtName != null && saveHlgt ? check(hlgtName) : check("")) + seperator + (socName != null && saveSoc ? check(socName) : check("")) + "\r\n");
    }

    private String check(String value) {
        if (useDelimiter) {
            // Quotes the value and doubles any delimiter inside it: with a double quote as
            // delimiter, a"b is written as "a""b".
            return delimiter + value.replace(delimiter, delimiter + delimiter) + delimiter;
        } else {
            return value;
        }
    }
}
