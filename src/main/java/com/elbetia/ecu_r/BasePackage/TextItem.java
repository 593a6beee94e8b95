/*
 * Holds one string for ItemArrayAdapter, which has no setter after construction.
 */
package com.elbetia.ecu_r.BasePackage;

public class TextItem {
    private String text;

    public TextItem(String t) {
        text = t;
    }

    public String getText()
    {
        return text;
    }
}
