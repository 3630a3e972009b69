/*
 * Flat, read-only reply of one person's details: plain strings, five of which are codes, plus the
 * five code tables that translate them. No field has a setter, and each is null when the reply
 * leaves its key out. A lookup must therefore handle both a null code and a null table.
 */
package com.melriza.sxszgjj.Bean;

import java.util.List;

/**
 * Reply of the personal information query (A1012, code 5007). zjlx, xb, hyzk, zy and xl are
 * codes looked up in the tables certitype, xingbie, hunyi, profession and education.
 */
public class ZgxxbgBean {
    private String recode;
    private String code;
    private String msg;
    private String xingming;
    private String zjlx;
    private String xb;
    private String hyzk;
    private String zjhm;
    /**
     * csrq and the other plain values are kept as the reply's strings with no parsing, so their
     * format is whatever the gateway sends.
     */
    private String csrq;
    private String sjhm;
    private String zhichen;
    private String zhiwu;
    private String jtzz;
    private String yzbm;
    private String jtysr;
    private String gddhhm;
    private String zy;
    private String xl;
    /**
     * Each table is a list of GrzhztBean pairs: a code is turned into text by finding the entry
     * whose apprflagID equals it, and a code with no entry gets no text.
     */
    private List<GrzhztBean> certitype;
    private List<GrzhztBean> xingbie;
    private List<GrzhztBean> hunyi;
    private List<GrzhztBean> profession;
    private List<GrzhztBean> education;

    public String getRecode() {
        return recode;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getXingming() {
        return xingming;
    }

    public String getZjlx() {
        return zjlx;
    }

    public String getXb() {
        return xb;
    }

    public String getHyzk() {
        return hyzk;
    }

    public String getZjhm() {
        return zjhm;
    }

    public String getCsrq() {
        return csrq;
    }

    public String getSjhm() {
        return sjhm;
    }

    public String getZhichen() {
        return zhichen;
    }

    public String getZhiwu() {
        return zhiwu;
    }

    public String getJtzz() {
        return jtzz;
    }

    public String getYzbm() {
        return yzbm;
    }

    public String getJtysr() {
        return jtysr;
    }

    public String getGddhhm() {
        return gddhhm;
    }

    public String getZy() {
        return zy;
    }

    public String getXl() {
        return xl;
    }

    public List<GrzhztBean> getCertitype() {
        return certitype;
    }

    public List<GrzhztBean> getXingbie() {
        return xingbie;
    }

    public List<GrzhztBean> getHunyi() {
        return hunyi;
    }

    public List<GrzhztBean> getProfession() {
        return profession;
    }

    public List<GrzhztBean> getEducation() {
        return education;
    }
}
