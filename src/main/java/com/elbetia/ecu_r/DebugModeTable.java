/*
 * Builds the debug-mode menu: it calls initTable with "debugmodeflag.conf", then binds the memory
 * and protection buttons to their screens.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;

/** 调试模式菜单 */
public class DebugModeTable extends MenuTable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTable(R.string.title_debug_table, R.id.btn_close_debugmode, "debugmodeflag.conf");
        bind(R.id.btn_memory, QueryMemory.class);
        bind(R.id.btn_protection60all, Protection60AllData.class);
    }
}
