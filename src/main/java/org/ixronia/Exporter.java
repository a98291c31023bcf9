package org.ixronia;

import java.io.IOException;

/**
 * generic export function
 */
public interface Exporter {

    /**
     * Creates the file and writes its header
     * @param tmpFieldName1 name of the first field
     * @param tmpFieldName2 name of the second field
     * @param tmpFieldName3 name of the third field
     * @param tmpFieldName4 name of the verbatim field
     */
    void prepareFile(String tmpFieldName1, String tmpFieldName2, String tmpFieldName3, String tmpFieldName4) throws IOException;

    /**
     * Writes one record; codes and names are null for an uncoded record
     */
    void writeDataRecord(String id1, String id2, String id3, String investTxt, String meddraVersion, String lltCode, String ptCode, String hltCode, String hlgtCode,
            String socCode, String lltName, String ptName, String hltName, String hlgtName, String socName) throws IOException;

    /**
     * Closes file
     */
    void closeFile() throws IOException;
}
