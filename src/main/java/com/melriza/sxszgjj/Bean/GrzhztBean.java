/*
 * Pairs a code (apprflagID) with its display text (apprflagMSG); both are read-only, with no
 * setters, and are null when the reply omits them.
 */
package com.melriza.sxszgjj.Bean;

/**
 * One entry of a code table (the account-status table "grzhzt" and the other tables the replies
 * carry): a code and its display text.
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
