package com.melriza.sxszgjj.Bean;

/**
 * Declared as a field type only; nothing fills or reads it.
 */
public class ChgjjdkTqBean {
}
