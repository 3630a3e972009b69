/*
 * Read-only reply with getters only: the three status strings, the instance value, the rows and
 * one bank code table. A key the reply leaves out stays null.
 */
package com.melriza.sxszgjj.Bean;

import java.util.List;

/**
 * Reply of the early-repayment query (A3412 code 5890, A3415 code 5891): instance is echoed by
 * the next steps, result1 holds the rows and fkyh is the bank code table.
 */
public class TqhkBean {
    private String recode;
    private String code;
    private String msg;
    /**
     * Kept exactly as received; it has only a getter, so nothing can alter it before it is passed
     * on.
     */
    private String instance;
    private List<Result1Bean> result1;
    private List<GrzhztBean> fkyh;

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

    public List<Result1Bean> getResult1() {
        return result1;
    }

    public List<GrzhztBean> getFkyh() {
        return fkyh;
    }

    /**
     * A separate name/title/info type rather than a CommonBean, so these rows must be copied
     * before TitleInfoAdapter can take them.
     */
    public static class Result1Bean {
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
