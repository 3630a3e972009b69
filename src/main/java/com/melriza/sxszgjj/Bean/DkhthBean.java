/*
 * Holds only the contract number jkhtbh, readable through its getter but with no setter.
 */
package com.melriza.sxszgjj.Bean;

/**
 * One loan contract of the contract list (A2009, code 5071).
 */
public class DkhthBean {
    private String jkhtbh;

    public String getJkhtbh() {
        return jkhtbh;
    }
}
