/*
 * Read-only view of a reply: every field is private with a getter and no setter, so values arrive
 * only by reflection, and a key the reply lacks leaves its getter returning null.
 */
package com.melriza.sxszgjj.Bean;

import java.util.List;

/**
 * Reply of the loan progress query (A2005, code 5445). result holds one row list per contract;
 * hkfs and dkhtzt are the code tables of the repayment method and the contract status.
 */
public class DkjdBean {
    private String recode;
    private String code;
    private String msg;
    /**
     * The outer index is the contract and the inner index the row, so result.get(i) is already the
     * list type that TitleInfoDkjdAdapter takes.
     */
    private List<List<ResultBean>> result;
    private List<GrzhztBean> hkfs;
    private List<DkhtztBean> dkhtzt;

    public String getRecode() {
        return recode;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<List<ResultBean>> getResult() {
        return result;
    }

    public List<GrzhztBean> getHkfs() {
        return hkfs;
    }

    public List<DkhtztBean> getDkhtzt() {
        return dkhtzt;
    }

    /** One name/title/info row of a contract. */
    public static class ResultBean extends CommonBean {
    }

    /**
     * The same code/text pair as GrzhztBean, under its own name for the contract-status table.
     */
    public static class DkhtztBean extends GrzhztBean {
    }
}
