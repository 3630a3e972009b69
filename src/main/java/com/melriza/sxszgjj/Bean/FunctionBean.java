/*
 * Built with the no-argument constructor and then filled through setters. No value is checked, so
 * a null fucName or an unset imgRes of 0 passes through unchanged.
 */
package com.melriza.sxszgjj.Bean;

/**
 * One menu row. imgRes is a mipmap id, or 0 for a row without an icon. category, action and
 * needLogin are stored only: the menus route by list position.
 */
public class FunctionBean {
    private int imgRes;
    private String category;
    private String fucName;
    private String action;
    private boolean needLogin;

    /**
     * Returns the id exactly as it was set, so a caller must test for 0 before loading it as an
     * image.
     */
    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFucName() {
        return fucName;
    }

    public void setFucName(String fucName) {
        this.fucName = fucName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }
}
