package com.melriza.sxszgjj.Bean;

/**
 * One entry of the account-status table "grzhzt": a code and its display text.
 */
public class GrzhztBean {
    private String apprflagID;
    private String apprflagMSG;

    public String getApprflagID() {
        return apprflagID;
    }

    public String getApprflagMSG() {
        return apprflagMSG;
    }
}
