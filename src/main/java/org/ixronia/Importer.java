package org.ixronia;

import java.io.File;

/**
 * generic import function
 */
public interface Importer extends Iterable<DataRecord> {
    
    /**
     * Closes file
     */
    void closeFile();

    /**
     * Retrives field names from file
     * @return field names separated by '|' or null if file is unrecognized
     */
    String getFieldNames();

    /**
     * Retrives currently opened file
     * @return file
     */
    File getFile();

    /**
     * Retrives current reading progress
     * @return progress between 0 and 100
     */
    byte getProgress();

    /**
     * Checks if source file was encoded
     * @return true if it is encoded, false otherwise
     */
    boolean isFileEncoded();

    /**
     * Checks if file is opened
     * @return true if it is opened, false otherwise
     */
    boolean isFileOpened();

    /**
     * opens new file with data
     * @param file source file
     * @return false if file is unrecognized
     */
    boolean openFile(File file);
}
