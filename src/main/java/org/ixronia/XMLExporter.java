/*
 * Writes coded adverse-event records to an XML file. prepareFile opens the writer and writes the
 * declaration, the root start tag and a metaData block; writeDataRecord appends one entry element
 * per call; closeFile writes the closing root tag and closes the writer. Calls must come in that
 * order, because only prepareFile sets the writer. The three flags given at construction decide
 * whether HLT, HLGT and SOC codes and names are written.
 */
package org.ixronia;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;

public class XMLExporter implements Exporter{
    private final String filename;
    private final boolean saveHlt,saveHlgt,saveSoc;
    private FileWriter f;
    
    /**
     * Appends ".xml" unless the name already ends with it. The check is case-sensitive, so
     * "out.XML" becomes "out.XML.xml".
     */
    public XMLExporter(String filename,boolean saveHlt,boolean saveHlgt,boolean saveSoc)
    {        
        if (!filename.endsWith(".xml")) this.filename=filename+".xml";
        else this.filename=filename;
        this.saveHlt=saveHlt;
        this.saveHlgt=saveHlgt;
        this.saveSoc=saveSoc;
    }
    
    // Escapes XML markup characters; null stays null
    private static String escape(String s)
    {
        if (s==null) return null;
        // The ampersand is replaced first. Replacing it later would turn the "&lt;" produced for
        // "<" into "&amp;lt;".
        return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
    }
    
    @Override
    public void closeFile() throws IOException
    {
        f.write("</adverseEvents>\n");
        f.flush();
        f.close();
    }
    
    @Override
    public void prepareFile(String tmpFieldName1, String tmpFieldName2, String tmpFieldName3, String tmpFieldName4) throws IOException
    {

        // FileWriter creates or overwrites the file and uses the platform default charset, which
        // the declaration then reports.
        f=new FileWriter(this.filename);
        // The declaration names the writer's platform charset. getEncoding reports Java's own
        // names, e.g. "UTF8" or "Cp1252", so the canonical name ("UTF-8", "windows-1252") is used.
        String encoding=Charset.forName(f.getEncoding()).name();
        f.write("<?xml version=\"1.0\" encoding=\""+encoding+"\" standalone=\"yes\"?>\n");
        f.write("<adverseEvents version=\"1.0\">\n");
        f.write("<metaData>");
        f.write("<fieldName1>"+escape(tmpFieldName1)+"</fieldName1>");
        f.write("<fieldName2>"+escape(tmpFieldName2)+"</fieldName2>");
        f.write("<fieldName3>"+escape(tmpFieldName3)+"</fieldName3>");
        f.write("<fieldName4>"+escape(tmpFieldName4)+"</fieldName4>");
        // Date.toString gives the creation time in its fixed English format, in the local time
        // zone.
        f.write("<creationTime>"+new Date()+"</creationTime>");
        f.write("</metaData>\n");
    }

    @Override
    public void writeDataRecord(String id1, String id2, String id3, String investTxt, String meddraVersion, String lltCode, String ptCode, String hltCode, String hlgtCode,
    		String socCode, String lltName, String ptName, String hltName, String hlgtName, String socName) throws IOException
    {
        // field1 to field4 are always written. A null value appears as the text null, because
        // escape returns null and string concatenation prints it that way. Code and name elements
        // are left out when they are null; the hierarchy levels are also left out when their flag
        // is false.
        f.write("<entry>");
        f.write("<field1>"+escape(id1)+"</field1>");
        f.write("<field2>"+escape(id2)+"</field2>");
        f.write("<field3>"+escape(id3)+"</field3>");
        f.write("<field4>"+escape(investTxt)+"</field4>");
        if (meddraVersion!=null) {
            f.write("<meddraVersion>"+escape(meddraVersion)+"</meddraVersion>");
        }
        if (lltCode!=null) {
            f.write("<lltCode>"+escape(lltCode)+"</lltCode>");
        }
        if (ptCode!=null) {
            f.write("<ptCode>"+escape(ptCode)+"</ptCode>");
        }
        if ((hltCode!=null) && saveHlt) {
            f.write("<hltCode>"+escape(hltCode)+"</hltCode>");
        }
        if ((hlgtCode!=null) && saveHlgt) {
            f.write("<hlgtCode>"+escape(hlgtCode)+"</hlgtCode>");
        }
        if ((socCode!=null) && saveSoc) {
            f.write("<socCode>"+escape(socCode)+"</socCode>");
        }
        
        if (lltName!=null) {
            f.write("<lltName>"+escape(lltName)+"</lltName>");
        }
        if (ptName!=null) {
            f.write("<ptName>"+escape(ptName)+"</ptName>");
        }
        if ((hltName!=null) && saveHlt) {
            f.write("<hltName>"+escape(hltName)+"</hltName>");
        }
        if ((hlgtName!=null) && saveHlgt) {
            f.write("<hlgtName>"+escape(hlgtName)+"</hlgtName>");
        }
        if ((socName!=null) && saveSoc) {
            f.write("<socName>"+escape(socName)+"</socName>");
        }

        f.write("</entry>\n");
    }

}
