/*
 * Opens the installer menu: MenuTable builds the shared screen and the close button that resets
 * installerflag.conf, and five buttons are shown, each opening its screen.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;

import com.elbetia.ecu_r.InstallerPackage.MaxPower;

/** 安装人员菜单 */
public class InstallerTable extends MenuTable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTable(R.string.title_installer_table, R.id.btn_close_installermode, "installerflag.conf");
        bind(R.id.btn_maxpower, MaxPower.class);
        bind(R.id.btn_inverter_channel, InverterChannel.class);
        bind(R.id.btn_rsd_shutdown, RSDShutDown.class);
        bind(R.id.btn_gfdi, Gfdi_State.class);
        bind(R.id.btn_ird, Ird.class);
    }
}
