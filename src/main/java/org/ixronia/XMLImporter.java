/*
 * Reads records from an XML file whose root is adverseEvents, the layout XMLExporter writes.
 * openFile parses the whole file through RecordIterator, whose constructor checks the structure,
 * builds fileHeader from metaData, and throws IOException if no usable entry exists. The iterator
 * turns each complete entry into a DataRecord, skipping and logging the others, and updates
 * progress for the outer class. A failed openFile leaves the importer closed, so check its result
 * or isFileOpened before iterating.
 */
package org.ixronia;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class XMLImporter implements Importer {
    private File file;
    private Iterator<DataRecord> iterator;
    private String fileHeader;
    private boolean fileEncoded=true;
    /**
     * Percentage of entries passed, from 0 to 100, which fits in a byte.
     */
    private byte progress;
    
    private class RecordIterator implements Iterator<DataRecord>{
        private Document doc;
        private List<Element> records;
        private int position=0;
        
        public RecordIterator(File f) throws IOException {
            SAXBuilder builder=new SAXBuilder();
            // do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            try {
                doc=builder.build(f);
            } catch (JDOMException e) {
                throw new IOException(e);
            } 
            Element node=doc.getRootElement();
            //prepare file
            if (!node.getName().equals("adverseEvents"))
            {
            	throw new IOException("Invalid XML file");
            }
            Element tmpNode=node.getChild("metaData");
            if (tmpNode!=null)
            {
        		Message.debug("File contains meta data");
        		StringBuilder header=new StringBuilder();
        		// Joins the four names with "|", for example "A|B|C|D". A missing fieldName
        		// element rejects the file, while a missing metaData block leaves fileHeader null.
        		for (int i=1;i<=4;i++)
        		{
        			Element field=tmpNode.getChild("fieldName"+i);
        			if (field==null){ 
        				throw new IOException("Invalid file header");
        			}
        			header.append(field.getValue());
        			if (i<4) header.append("|");
        		}
        		fileHeader=header.toString();
        		Message.debug("File header: "+fileHeader);
            }

            tmpNode=node.getChild("entry");
            if (tmpNode==null){
            	throw new IOException("Invalid XML file");
            }
            records=node.getChildren("entry");
            // This check also moves position past leading invalid entries, so a file where every
            // entry lacks a field fails here.
            if (!hasNext()){
                throw new IOException("No data records found");
            }
        }
        
        /**
         * Advances position over each entry missing any of field1 to field4, logging each one,
         * until it reaches a complete entry or the end. Progress is position over the entry count:
         * with 8 entries, position 3 gives 37.5, and the cast stores 37.
         */
        public boolean hasNext() {
            while (position<records.size()){
                Element tmpNode=records.get(position);
                if ((tmpNode.getChild("field1")!=null)&&(tmpNode.getChild("field2")!=null)
                    &&(tmpNode.getChild("field3")!=null)&&(tmpNode.getChild("field4")!=null)){
                    return true;
                }
                Message.log(Configuration.getInstance().getLocalization("RecordNotLoaded", tmpNode.getTextTrim()));
                position++;
                progress=(byte)(1.00*position/records.size()*100.00);
            }
            return false;
        }

        public DataRecord next() {
            if (!hasNext()){
                throw new NoSuchElementException();
            }
            Element tmpNode=records.get(position);
            position++;
            progress=(byte)(1.00*position/records.size()*100.00);
            DataRecord record;
            // Codes are read only when both meddraVersion and lltCode are present. An absent
            // ptCode, hltCode, hlgtCode or socCode becomes -1, and a non-numeric code makes
            // Integer.parseInt throw NumberFormatException out of next.
            if (tmpNode.getChildText("meddraVersion")!=null&&tmpNode.getChildText("lltCode")!=null){
                int lltCode=Integer.parseInt(tmpNode.getChildText("lltCode"));
                int ptCode=tmpNode.getChildText("ptCode")!=null?Integer.parseInt(tmpNode.getChildText("ptCode")):-1;
                int hltCode=tmpNode.getChildText("hltCode")!=null?Integer.parseInt(tmpNode.getChildText("hltCode")):-1;
                int hlgtCode=tmpNode.getChildText("hlgtCode")!=null?Integer.parseInt(tmpNode.getChildText("hlgtCode")):-1;
                int socCode=tmpNode.getChildText("socCode")!=null?Integer.parseInt(tmpNode.getChildText("socCode")):-1;
            	record=new DataRecord(-1,tmpNode.getChildText("field4"),tmpNode.getChildText("field1"),tmpNode.getChildText("field2"),tmpNode.getChildText("field3"),
                    tmpNode.getChildText("meddraVersion"),lltCode,ptCode,hltCode,hlgtCode,socCode);
            }
            else
            {
            	record=new DataRecord(-1,tmpNode.getChildText("field4"),tmpNode.getChildText("field1"),tmpNode.getChildText("field2"),tmpNode.getChildText("field3"));
            }
            return record;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
    
    public void closeFile() {
        this.iterator=null;
        this.file=null;
    }

    public String getFieldNames() {
        return fileHeader;
    }

    public File getFile() {
        return file;
    }

    public byte getProgress() {
        return progress;
    }

    public boolean isFileEncoded() {
        return fileEncoded;
    }

    public boolean isFileOpened() {
        return iterator!=null;
    }

    public boolean openFile(File file) {
		Message.debug("Open XML file: " + file.getName());
		this.file=file;
		// Cleared first because the iterator sets the header only when metaData is present, so a
		// header from an earlier file cannot remain.
		this.fileHeader=null;
		try {
			this.iterator=new RecordIterator(file);
			return true;
        } catch (IOException e) {
    		Message.debug(e.getMessage());
    		this.iterator=null;
    		return false;
        }
    }
    public Iterator<DataRecord> iterator() {
        return iterator;
    }
}
