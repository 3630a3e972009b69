/*
 * Mutable wrapper of one List<CommonBean>. The setter stores the list itself, so later changes to
 * that list show through getList.
 */
package com.melriza.sxszgjj.Bean;

import java.util.List;

/**
 * One group of rows, built by hand from one inner array of the reply.
 */
public class ListCommonBean {
    private List<CommonBean> list;

    public List<CommonBean> getList() {
        return list;
    }

    public void setList(List<CommonBean> list) {
        this.list = list;
    }
}
