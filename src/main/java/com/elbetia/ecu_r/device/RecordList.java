/*
 * Serializable holder for a list of records, each a map from field name to string value, with a
 * plain getter and setter.
 */
package com.elbetia.ecu_r.device;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * For ECU response message
 */
public class RecordList implements Serializable {
    //records
    private List<Map<String,String>> records;

    public List<Map<String,String>> getRecords() {
        return records;
    }

    public void setRecords(List<Map<String,String>> records) {
        this.records = records;
    }
}
