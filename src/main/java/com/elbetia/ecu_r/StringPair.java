/*
 * A pair of strings whose toString returns only the second, so any place that renders the object
 * as text shows the second value.
 */
package com.elbetia.ecu_r;

public class StringPair {
    private String first = "";
    private String second = "";

    public StringPair() {
        first = "";
        second = "";
    }

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {return  first;};

    public String getSecond() {return  second;};

    public String toString() { return  second;};

}
