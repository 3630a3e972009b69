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
    private String jkhtbh;
    private String dkze;
    private String synhke;
    private String maxamt;
    private String frzflag;
    private String xingming;
    private String skrkhyh;
    private String bankaccnum;
    private List<ResultBean> result;
    private List<ZhztBean> zhzt;
    private List<YhmcBean> yhmc;
    private List<ZhkhyhmcBean> zhkhyhmc;
    private List<Query1Bean> query1;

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

    public List<ZhztBean> getZhzt() {
        return zhzt;
    }

    public List<YhmcBean> getYhmc() {
        return yhmc;
    }

    public List<ZhkhyhmcBean> getZhkhyhmc() {
        return zhkhyhmc;
    }

    public List<Query1Bean> getQuery1() {
        return query1;
    }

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

    public static class ZhztBean {
        private String apprflagID;
        private String apprflagMSG;

        public String getApprflagID() {
            return apprflagID;
        }

        public String getApprflagMSG() {
            return apprflagMSG;
        }
    }

    public static class YhmcBean {
        private String apprflagID;
        private String apprflagMSG;

        public String getApprflagID() {
            return apprflagID;
        }

        public String getApprflagMSG() {
            return apprflagMSG;
        }
    }

    public static class ZhkhyhmcBean {
        private String apprflagID;
        private String apprflagMSG;

        public String getApprflagID() {
            return apprflagID;
        }

        public String getApprflagMSG() {
            return apprflagMSG;
        }
    }

    public static class Query1Bean {
        private String apprflagID;
        private String apprflagMSG;

        public String getApprflagID() {
            return apprflagID;
        }

        public String getApprflagMSG() {
            return apprflagMSG;
        }
    }
}
