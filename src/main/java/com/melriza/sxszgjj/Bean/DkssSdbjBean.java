/*
 * All six amounts are kept as the strings of the reply, so any arithmetic or formatting is left to
 * the caller. A getter returns null where the reply lacks the key. With no setters, only
 * reflection fills the fields.
 */
package com.melriza.sxszgjj.Bean;

/**
 * Reply of the repayment comparison (A1210, code 5082). result is an object with the monthly
 * amounts and totals of the fund loan, the commercial loan and their difference.
 */
public class DkssSdbjBean {
    private String recode;
    private String code;
    private String msg;
    private ResultBean result;

    public String getRecode() {
        return recode;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultBean getResult() {
        return result;
    }

    /**
     * The three MonthRepaymentAmount fields are the monthly figures and the three RepaymentSum
     * fields the totals, one of each per loan plus one for the difference.
     */
    public static class ResultBean {
        private String surplusMonthRepaymentAmount;
        private String commercialMonthRepaymentAmount;
        private String balanceMonthRepaymentAmount;
        private String surplusRepaymentSum;
        private String commercialRepaymentSum;
        private String balanceRepaymentSum;

        public String getSurplusMonthRepaymentAmount() {
            return surplusMonthRepaymentAmount;
        }

        public String getCommercialMonthRepaymentAmount() {
            return commercialMonthRepaymentAmount;
        }

        public String getBalanceMonthRepaymentAmount() {
            return balanceMonthRepaymentAmount;
        }

        public String getSurplusRepaymentSum() {
            return surplusRepaymentSum;
        }

        public String getCommercialRepaymentSum() {
            return commercialRepaymentSum;
        }

        public String getBalanceRepaymentSum() {
            return balanceRepaymentSum;
        }
    }
}
