/*
 * Builds the advanced menu screen. After the base MenuTable setup it calls initTable with this
 * screen's title, close button and "advancedflag.conf", then passes each of eight button ids with
 * an activity class to bind.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;

/** 高级菜单 */
public class AdvancedTable extends MenuTable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTable(R.string.title_advanced_table, R.id.btn_close_advanced, "advancedflag.conf");
        bind(R.id.btn_remote_server, RemoteServer.class);
        bind(R.id.btn_security, SecurityLoginActivity.class);
        bind(R.id.btn_modbus, Modbus.class);
        bind(R.id.btn_modbus_third, ModbusThirdActivity.class);
        bind(R.id.btn_idthird, IDThird.class);
        bind(R.id.btn_gprsstatus, GprsActivity.class);
        bind(R.id.btn_gprsswitch, GprsSwitch.class);
        bind(R.id.btn_wlandetail, WlanDetail.class);
    }
}
