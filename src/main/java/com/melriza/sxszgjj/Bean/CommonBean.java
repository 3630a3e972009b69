/*
 * Mutable, Serializable row with setters for name, title and info. format has only a getter, so
 * outside this class it can be set only by reflection or deserialisation. Subclasses such as
 * DkjdBean.ResultBean add nothing and inherit this serialisation.
 */
package com.melriza.sxszgjj.Bean;

import java.io.Serializable;

/**
 * One name/title/info row of a gateway reply. Serializable, because lists of it travel in
 * Intent extras. format ("1", "2" or "") picks the list a row is shown in; it only comes from the
 * reply.
 */
public class CommonBean implements Serializable {
    private String name;
    private String title;
    private String info;
    private String format;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getFormat() {
        return format;
    }
}
