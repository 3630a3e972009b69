/*
 * Holds one account reply: top-level strings about the account and loan, a list of display rows,
 * and four code tables for turning codes into text. All fields are private with getters only, so
 * the object cannot change once filled. Any field the reply omits stays null.
 */
package com.melriza.sxszgjj.Bean;

import java.util.List;

/**
 * Reply of the basic account query (A3406, code 5007). result holds the account rows; zhzt,
 * yhmc, zhkhyhmc and query1 are code tables. frzflag "1" means the account is frozen, and an
 * empty jkhtbh means there is no loan.
 */
public class JbxxBean {
    private String recode;
    private String code;
    private String msg;
    /**
     * A key missing from the reply leaves this null rather than empty, so a test for no loan must
     * cover both null and "".
     */
    private String jkhtbh;
    private String dkze;
    private String synhke;
    private String maxamt;
    private String frzflag;
    private String xingming;
    private String skrkhyh;
    private String bankaccnum;
    private List<ResultBean> result;
    private List<GrzhztBean> zhzt;
    private List<GrzhztBean> yhmc;
    private List<GrzhztBean> zhkhyhmc;
    private List<GrzhztBean> query1;

    public String getRecode() {
        return recode;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getJkhtbh() {
        return jkhtbh;
    }

    public String getDkze() {
        return dkze;
    }

    public String getSynhke() {
        return synhke;
    }

    public String getMaxamt() {
        return maxamt;
    }

    public String getFrzflag() {
        return frzflag;
    }

    public String getXingming() {
        return xingming;
    }

    public String getSkrkhyh() {
        return skrkhyh;
    }

    public String getBankaccnum() {
        return bankaccnum;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public List<GrzhztBean> getZhzt() {
        return zhzt;
    }

    public List<GrzhztBean> getYhmc() {
        return yhmc;
    }

    public List<GrzhztBean> getZhkhyhmc() {
        return zhkhyhmc;
    }

    public List<GrzhztBean> getQuery1() {
        return query1;
    }

    /**
     * This is its own name/title/info type, not a CommonBean, so these rows must be copied before
     * TitleInfoAdapter can take them.
     */
    public static class ResultBean {
        private String name;
        private String title;
        private String info;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getInfo() {
            return info;
        }
    }
}
