package org.ixronia;

/**
 * Class for coded verbatim record 
 */
public class DataRecord {
    /** auxiliary field used in saving/loading data */
    public int tmpId = -1;
    /** is verbatim encoded during load */
    public boolean encoded;
    /** verbatim text */
    public String investTxt;
    /** cleaned verbatim text */
    public String[] investTxtClean;
    /**
     * Identifier columns copied unchanged from the input file.
     */
    public String id1;
    public String id2;
    public String id3;
    public String meddraVersion;
    /**
     * -1 marks a missing code; CSVImporter turns empty code fields into -1.
     */
    public int lltCode = -1;
    public int ptCode = -1;
    public int hltCode = -1;
    public int hlgtCode = -1;
    public int socCode = -1;
    public String lltName;
    public String ptName;

    /**
     * Creates data record.
     *
     * @param tmpId auxiliary field
     * @param investTxt verbatim text
     * @param id1 first field identifier
     * @param id2 second field identifier
     * @param id3 third field identifier
     */
    public DataRecord(int tmpId, String investTxt, String id1, String id2, String id3) {
        // This form leaves every code at -1, meddraVersion null and encoded false.
        this.tmpId = tmpId;
        this.investTxt = investTxt;
        this.encoded = false;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        // Cleaned text is computed once here; assigning investTxt later does not update
        // investTxtClean.
        investTxtClean = Database.cleanInvestText(investTxt, false);
    }


    /**
     * Creates fully defined data record.
     *
     * @param tmpId auxiliary field
     * @param investTxt verbatim text
     * @param id1 first field identifier
     * @param id2 second field identifier
     * @param id3 third field identifier
     * @param meddraVersion MedDRA version used in coding
     * @param lltCode LLT code
     * @param ptCode PT code
     * @param hltCode HLT code
     * @param hlgtCode HLGT code
     * @param socCode SOC code
     */
    public DataRecord(int tmpId, String investTxt, String id1, String id2, String id3, String meddraVersion, int lltCode,
            int ptCode, int hltCode, int hlgtCode, int socCode) {
        // encoded stays false even though codes are given. Only the forms taking the flag can set
        // it.
        this.tmpId = tmpId;
        this.investTxt = investTxt;
        this.encoded = false;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.meddraVersion = meddraVersion;
        this.lltCode = lltCode;
        this.ptCode = ptCode;
        this.hltCode = hltCode;
        this.hlgtCode = hlgtCode;
        this.socCode = socCode;
        investTxtClean = Database.cleanInvestText(investTxt, false);
    }

    /**
     * Creates partially defined data record.
     *
     * @param tmpId auxiliary field
     * @param investTxt verbatim text
     * @param encoded is verbatim encoded
     * @param id1 first field identifier
     * @param id2 second field identifier
     * @param id3 third field identifier
     * @param lltCode LLT code
     */
    public DataRecord(int tmpId, String investTxt, boolean encoded, String id1, String id2, String id3, int lltCode) {
        // Only lltCode is set; the other codes stay -1 and meddraVersion stays null.
        this.tmpId = tmpId;
        this.investTxt = investTxt;
        this.encoded = encoded;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.lltCode = lltCode;
        investTxtClean = Database.cleanInvestText(investTxt, false);
    }
    
    /**
     * Creates partially defined data record.
     *
     * @param tmpId auxiliary field
     * @param investTxt verbatim text
     * @param encoded is verbatim encoded
     * @param id1 first field identifier
     * @param id2 second field identifier
     * @param id3 third field identifier
     * @param lltCode LLT code
     * @param lltname LLT name
     * @param ptName PT name
     */
    public DataRecord(int tmpId, String investTxt, boolean encoded, String id1, String id2, String id3, int lltCode, String lltname, String ptName) {
        this.tmpId = tmpId;
        this.investTxt = investTxt;
        this.encoded = encoded;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.lltCode = lltCode;
        this.lltName = lltname;
        this.ptName = ptName;
        investTxtClean = Database.cleanInvestText(investTxt, false);
    }
    
}
