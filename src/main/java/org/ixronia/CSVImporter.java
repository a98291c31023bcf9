/*
 * Reads coded or uncoded records from a delimited text file and hands them out as DataRecord
 * objects through an iterator. openFile builds a RecordIterator, whose constructor checks the
 * first line against the fifteen-column header pattern and then the four-column pattern, sets
 * fileEncoded and fileHeader, and reads ahead to the first valid record; opening fails if the
 * header fits neither or no record follows. Lines are matched with regexes built in the
 * constructor from the escaped separator and delimiter, and lines that fit neither layout are
 * logged and skipped. The iterator writes progress, fileEncoded and fileHeader, which the getters
 * read.
 */
package org.ixronia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loading Data from CSV File
 */
public class CSVImporter implements Importer {
    private Pattern unencodedLinePattern;
    private Pattern encodedLinePattern;
    private Pattern encodedLineHeaderPattern;
    private File file;
    /**
     * Non-null only while a file is open; isFileOpened, iterator and closeFile all go through it.
     */
    private Iterator<DataRecord> iterator;
    /**
     * Separator and delimiter are kept regex-escaped for splicing into the patterns; an empty
     * delimiter means fields are not quoted.
     */
    private String separator;
    private String delimiter;
    private boolean headerLine;
    private String fileHeader;
    private boolean fileEncoded;
    /**
     * Percentage of characters read, recomputed by the iterator on every hasNext pass and next
     * call.
     */
    private byte progress;

    /**
     * Keeps one line of look-ahead: next holds the current raw line, null at end of file, and
     * nextRecord the record parsed from it, so hasNext can report a record before next hands it
     * out.
     */
    private class RecordIterator implements Iterator<DataRecord> {
        private BufferedReader reader;
        /**
         * Starts empty, which fits neither pattern, so the first hasNext call goes straight to the
         * read step.
         */
        private String next = "";
        private DataRecord nextRecord;
        private long size;
        /**
         * Characters read so far, counted without line terminators, measured against size, the
         * file length in bytes.
         */
        private long position;

        public RecordIterator(File csvFile) throws IOException {
            size = csvFile.length();
            reader = new BufferedReader(new FileReader(csvFile));
            // Marks the start so that, without a header line, reset can return here and the first
            // line is read again as data.
            reader.mark(1024);

            String header = reader.readLine();
            if (header == null) {
                reader.close();
                throw new IOException("No data records found");
            }
            position = header.length();
            Message.debug("headerLine: " + headerLine);
            Message.debug("header: " + header);
            Matcher lineMatcher;
            // The fifteen-column test must come first: a fifteen-column line would also match the
            // unencoded pattern, since its last group takes the rest of the line.
            if ((lineMatcher = encodedLineHeaderPattern.matcher(header)).matches()) {
                fileHeader = header;
                fileEncoded = true;
            } else if ((lineMatcher = unencodedLinePattern.matcher(header)).matches()) {
                fileHeader = header;
                fileEncoded = false;
            } else {
                // no recognized header
                fileHeader = null;
                reader.close();
                throw new IOException("Invalid file header");
            }
            if (headerLine) {
                // prepare field names
                StringBuilder sb = new StringBuilder();
                // field names
                for (int i = 1; i <= 4; i++) {
                    // Groups 1 to 4 are the first four fields in both header patterns, so a;b;c;d
                    // gives a|b|c|d once the trailing bar is removed.
                    sb.append(unquote(lineMatcher.group(i)));
                    sb.append("|");
                }
                sb.deleteCharAt(sb.length() - 1);

                fileHeader = sb.toString();
            } else {
                // use default header
                try {
                    // If the first line ran past the 1024-character mark limit, reset can fail;
                    // the reader is then closed and the error passed up to openFile.
                    reader.reset();
                } catch (IOException e) {
                    reader.close();
                    throw e;
                }
                fileHeader = "id_1|id_2|id_3|invest_txt";
            }
            // read first record to detect EOF
            hasNext();
            if (next == null) {
                reader.close();
                throw new IOException("No data records found");
            }
        }

        @Override
        public boolean hasNext() {
            // Does not advance on a match: the current line stays in next, so repeated calls
            // rebuild the same record and only next() reads on. Each line that fails is logged and
            // replaced by the following one until a match or end of file.
            if (next != null) {
                do {
                    // For example, 250 characters read of a 1000-byte file gives 25.
                    progress = (byte) (1.0 * position / size * 100);
                    Matcher encodedMatcher;
                    Matcher unencodedMatcher;
                    // Only the layout detected from the header is tried, so in an encoded file a
                    // four-column line is skipped.
                    if (fileEncoded && (encodedMatcher = encodedLinePattern.matcher(next)).matches()) {
                        // fill record structure
                        for (int j = 0; j <= encodedMatcher.groupCount(); j++) {
                            Message.debug("group(" + j + "): " + encodedMatcher.group(j));
                        }
                        // Groups 1 to 3 are the ids, 4 the text, 5 the version and 6 to 10 the
                        // codes. An empty code becomes -1.
                        nextRecord = new DataRecord(-1, unquote(encodedMatcher.group(4)), unquote(encodedMatcher.group(1)), unquote(encodedMatcher.group(2)), unquote(encodedMatcher.group(3)), encodedMatcher.group(5),
                                encodedMatcher.group(6).length() > 0 ? Integer.parseInt(encodedMatcher.group(6)) : -1,
                                encodedMatcher.group(7).length() > 0 ? Integer.parseInt(encodedMatcher.group(7)) : -1,
                                encodedMatcher.group(8).length() > 0 ? Integer.parseInt(encodedMatcher.group(8)) : -1,
                                encodedMatcher.group(9).length() > 0 ? Integer.parseInt(encodedMatcher.group(9)) : -1,
                                encodedMatcher.group(10).length() > 0 ? Integer.parseInt(encodedMatcher.group(10)) : -1);
                        return true;
                    } else if (!fileEncoded && (unencodedMatcher = unencodedLinePattern.matcher(next)).matches()) {
                        // fill record structure
                        for (int j = 0; j <= unencodedMatcher.groupCount(); j++) {
                            Message.debug("group(" + j + "): " + unencodedMatcher.group(j));
                        }
                        // Uncoded layout: only ids and text are set, and the codes keep -1.
                        nextRecord = new DataRecord(-1, unquote(unencodedMatcher.group(4)), unquote(unencodedMatcher.group(1)), unquote(unencodedMatcher.group(2)), unquote(unencodedMatcher.group(3)));
                        if (unencodedMatcher.group(4).length() > 0) {
                            return true;
                        }
                    }
                    Message.log(Configuration.getInstance().getLocalization("RecordNotLoaded", next));
                    try {
                        // A read error is reported and iteration stops with false.
                        next = reader.readLine();
                        if (next != null) {
                            position += next.length();
                        }
                    } catch (IOException e) {
                        Message.error(e);
                        return false;
                    }
                } while (next != null);
            }
            return false;
        }

        @Override
        public DataRecord next() {
            progress = (byte) (1.0 * position / size * 100);
            Message.debug("Progress: " + progress);
            if (next != null) {
                // Hands out the record hasNext already parsed, then moves to the following line
                // and calls hasNext to parse the one after it.
                DataRecord record = nextRecord;
                try {
                    next = reader.readLine();
                    if (next != null) {
                        position += next.length();
                    }
                    hasNext();
                } catch (IOException e) {
                    Message.error(e);
                    // A read error ends the sequence after this record.
                    next = null;
                }
                return record;
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public CSVImporter(char separator, Character delimiter, boolean headerLine) {
        // Characters escaped with a backslash before use in the patterns: | becomes \|, ; is used
        // as it is, and a backslash itself is doubled.
        List<Character> specialChars = Arrays.asList('-', '+', '*', '?', '(', ')', '[', ']', '{', '}', '|', '$', '^', '<', '=');
        // headerLine tells whether the first line holds field names
        this.headerLine = headerLine;

        if (separator == '\\') {
            this.separator = "\\\\";
        } else if (specialChars.contains(separator)) {
            this.separator = "\\" + separator;
        } else {
            this.separator = String.valueOf(separator);
        }
        // A null delimiter becomes empty, so the patterns below match unquoted fields.
        if (delimiter == null) {
            this.delimiter = "";
        } else if (delimiter.equals('\\')) {
            this.delimiter = "\\\\";
        } else if (specialChars.contains(delimiter)) {
            this.delimiter = "\\" + delimiter;
        } else {
            this.delimiter = String.valueOf(delimiter);
        }
        Message.debug("seperator: [" + this.separator + "] delimiter: [" + this.delimiter + "]");

        // unencoded line format
        String debugStr;
        // Four fields: the first three lazily up to the next delimiter-separator-delimiter run,
        // and the last, (.+?), takes the rest of the line because matches() needs the whole line;
        // at least one character of text is required.
        unencodedLinePattern = Pattern.compile(debugStr = this.delimiter + "(?:(.*?)" + this.delimiter + this.separator + this.delimiter + ")" + // field1
                "(?:(.*?)" + this.delimiter + this.separator + this.delimiter + ")" + // field2
                "(?:(.*?)" + this.delimiter + this.separator + this.delimiter + ")" + // field3
                "(.+?)" + this.delimiter); // report
        Message.debug("unencodedLinePattern: " + debugStr);
        // only names required, codes are ignored
        encodedLineHeaderPattern = Pattern.compile(debugStr = this.delimiter + "(?:(.*?)" + this.delimiter + this.separator + this.delimiter + ")" + // field1
                "(?:(.*?)" + this.delimiter + this.separator + this.delimiter + ")" + // field2
                "(?:(.*?)" + this.delimiter + this.separator + this.delimiter + ")" + // field3
                "(?:(.*?)" + this.delimiter + this.separator + this.delimiter + ")" + // report
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" + // --- ignored -begin
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" +
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" +
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" +
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" +
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" +
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" +
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" +
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" +
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" + // --- ignored -end
                ".*?" + this.delimiter);
        Message.debug("encodedLineHeaderPattern: " + debugStr);
        // Code fields must be up to nine digits, so they fit an int, or empty, or the line is
        // skipped as not loaded.
        encodedLinePattern = Pattern.compile(debugStr = this.delimiter + "(?:(.*?)" + this.delimiter + this.separator + this.delimiter + ")" + // field1
                "(?:(.*?)" + this.delimiter + this.separator + this.delimiter + ")" + // field2
                "(?:(.*?)" + this.delimiter + this.separator + this.delimiter + ")" + // field3
                "(?:(.*?)" + this.delimiter + this.separator + this.delimiter + ")" + // report
                "(?:(.*?)" + this.delimiter + this.separator + this.delimiter + ")" + // m_version
                "(?:([0-9]{0,9})" + this.delimiter + this.separator + this.delimiter + ")" + // llt_code
                "(?:([0-9]{0,9})" + this.delimiter + this.separator + this.delimiter + ")" + // pt_code
                "(?:([0-9]{0,9})" + this.delimiter + this.separator + this.delimiter + ")" + // hlt_code
                "(?:([0-9]{0,9})" + this.delimiter + this.separator + this.delimiter + ")" + // hlgt_code
                "(?:([0-9]{0,9})" + this.delimiter + this.separator + this.delimiter + ")" + // soc_code
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" + // --- ignored -begin
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" +
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ")" +
                "(?:.*?" + this.delimiter + this.separator + this.delimiter + ").*?" + // --- ignored -end
                this.delimiter);
        Message.debug("encodedLinePattern: " + debugStr);
    }

    /**
     * A doubled delimiter inside a quoted field stands for one, as CSVExporter writes it, e.g.
     * a ""big"" head gives a "big" head.
     */
    private String unquote(String field) {
        // The delimiter is already regex-escaped; with no delimiter the pattern is an empty group
        // that replaces nothing, so the field comes back unchanged.
        return field.replaceAll("(" + delimiter + ")" + delimiter, "$1");
    }

    @Override
    public void closeFile() {
        // Closes the file and clears references; isFileOpened returns false afterwards.
        if (iterator != null) {
            // The cast reaches the reader, since iterator only ever holds a RecordIterator; close
            // errors are just debug-logged.
            try {
                ((RecordIterator) iterator).reader.close();
            } catch (IOException e) {
                Message.debug(e.getMessage());
            }
        }
        iterator = null;
        file = null;
    }

    @Override
    public String getFieldNames() {
        // Set by RecordIterator: the four header names joined by bars, the default
        // id_1|id_2|id_3|invest_txt without a header line, or null after an unrecognized header.
        return fileHeader;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public byte getProgress() {
        return progress;
    }

    @Override
    public boolean isFileEncoded() {
        return fileEncoded;
    }

    @Override
    public boolean isFileOpened() {
        return iterator != null;
    }

    @Override
    public boolean openFile(File file) {
        Message.debug("Open CSV file: " + file.getName());
        // The file is recorded before parsing, so getFile still returns it after a failed open
        // while isFileOpened reports false.
        this.file = file;
        try {
            iterator = new RecordIterator(file);
        } catch (IOException e) {
            Message.debug(e.getMessage());
            iterator = null;
            return false;
        }
        return true;
    }

    @Override
    public Iterator<DataRecord> iterator() {
        // Returns the one shared iterator, null when no file is open, so records can be walked
        // only once per openFile.
        return iterator;
    }

}
