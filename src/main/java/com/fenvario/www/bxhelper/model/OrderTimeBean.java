/*
 * Pairs a display name with a date string; both are set only in the constructor and have no
 * setters.
 */
package com.fenvario.www.bxhelper.model;

public class OrderTimeBean {
    private String name;
    private String date;

    public OrderTimeBean(String name, String date) {
        this.name = name;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }
}
