/*
 * Flat reply of six read-only strings and no lists. With no setters, values arrive only by
 * reflection, and each getter returns null for a key the reply omits.
 */
package com.melriza.sxszgjj.Bean;

/**
 * Reply of the marital-status query (A3423, code 5103): hyzt is the status text ("已婚" when
 * married), poxm and pozjhm the spouse's name and id number.
 */
public class HyzkBean {
    private String recode;
    private String code;
    private String msg;
    private String hyzt;
    private String poxm;
    private String pozjhm;

    public String getRecode() {
        return recode;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getHyzt() {
        return hyzt;
    }

    public String getPoxm() {
        return poxm;
    }

    public String getPozjhm() {
        return pozjhm;
    }
}
