/*
 * Holds a device's uid and name as read-only strings that default to empty; its text form is the
 * uid alone.
 */
package com.elbetia.ecu_r;

import androidx.annotation.NonNull;

public class EcuDevice {
    private String uid = "";
    private String name = "";

    public EcuDevice() {
        this.uid = "";
        this.name = "";
    }

    public EcuDevice(String uid, String name, String dcPower, String acPower, String kwh, String gfdi_status) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String toString() {
        return uid;
    }
}
