/*
 * Four read-only strings with no setters; WdcxListAdapter reads all four and puts a label before
 * every field except the name.
 */
package com.melriza.sxszgjj.Bean;

/**
 * One service outlet of the outlet query (A1106, code 5531): name, address, phone and opening hours.
 */
public class WdcxBean {
    private String name;
    private String address;
    private String phone;
    private String worktime;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getWorktime() {
        return worktime;
    }
}
