/*
 * Two read-only strings with no setters; title is what NewsListAdapter shows for each row.
 */
package com.melriza.sxszgjj.Bean;

/**
 * One item of a news, policy or download page (the "result" array).
 */
public class NewsAndInformListBean {
    private String titleId;
    private String title;

    public String getTitleId() {
        return titleId;
    }

    public String getTitle() {
        return title;
    }
}
