/*
 * Only the three status strings recode, code and msg, all read-only and null when the reply lacks
 * them.
 */
package com.melriza.sxszgjj.Bean;

/**
 * Reply of the prepayment confirmation (A3417, code 5887).
 */
public class TqhkResultBean {
    private String recode;
    private String code;
    private String msg;

    public String getRecode() {
        return recode;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
