/*
 * Read-only reply except for each row's info, which has a setter so a code can be overwritten in
 * place with its text. Every other field has only a getter and stays null for a key the reply
 * omits.
 */
package com.melriza.sxszgjj.Bean;

import java.util.List;

/**
 * Reply of the entrusted-deduction query (A2703 / A2705, code 5860). result holds one row list
 * per borrower; certitype, dedoptype and dedprotoflag are the code tables for the rows of the same
 * name, whose info the screen replaces with the display text.
 */
public class WtxykhBean {
    private String recode;
    private String code;
    private String msg;
    private String instance;
    /**
     * Each inner list holds one borrower's rows. setInfo on a row changes the object this reply
     * holds, so any later read of that row sees the text, not the code.
     */
    private List<List<ResultBean>> result;
    private List<GrzhztBean> certitype;
    private List<GrzhztBean> dedoptype;
    private List<GrzhztBean> dedprotoflag;

    public String getRecode() {
        return recode;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getInstance() {
        return instance;
    }

    public List<List<ResultBean>> getResult() {
        return result;
    }

    public List<GrzhztBean> getCertitype() {
        return certitype;
    }

    public List<GrzhztBean> getDedoptype() {
        return dedoptype;
    }

    public List<GrzhztBean> getDedprotoflag() {
        return dedprotoflag;
    }

    /**
     * Unlike the row types of the other replies, info here is writable.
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

        public void setInfo(String info) {
            this.info = info;
        }
    }
}
