/*
 * Serializable paging record that keeps the total as a String; the total is the only value it
 * exposes.
 */
package com.raltalin.lamusica.models;

import java.io.Serializable;

public class Pagination implements Serializable {

    private String total;

    private String page;
    private String count;

    public String getTotal() {
        return total;
    }
}
