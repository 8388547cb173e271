package kd.hrmp.hcf.constants;

/**
 * 候选人档案的实体标识与字段
 */
public class Constants {

    public static final String HCF_CANDIDATE = "hcf_candidate";
    public static final String HCF_CANBASEINFO = "hcf_canbaseinfo";
    public static final String HCF_CANCONTACTINFO = "hcf_cancontactinfo";
    public static final String HCF_CANCRE = "hcf_cancre";
    public static final String HCF_CANATTACHMENT = "hcf_canattachment";

    /** Entities kept without history versions. */
    public static final String HCF_CANBANKCARD = "hcf_canbankcard";
    public static final String HCF_CANOCPQUAL = "hcf_canocpqual";
    public static final String HCF_EDUCERTIFICATE = "hcf_educertificate";
    public static final String HCF_RSMPATINV = "hcf_rsmpatinv";

    /** The field of the attached tables that holds the candidate's id. */
    public static final String FIELD_CANDIDATEID = "candidate";
}
