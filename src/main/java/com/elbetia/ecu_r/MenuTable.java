/*
 * Gives each hidden menu screen the same layout. initTable must run first, since it sets the
 * content view that later bind lookups need, and it is given the flag file its close button
 * resets. bind then makes one button visible and links it to a screen, so a subclass shows only
 * the buttons it binds.
 */
package com.elbetia.ecu_r;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.StorageHelper;

import java.io.IOException;

/**
 * 隐藏菜单（安装人员/高级/调试模式）的共同部分：标题栏、打开各功能界面的按钮，
 * 以及关闭按钮（把标志文件写为 "0"，回到设置页）。
 */
public abstract class MenuTable extends BaseActivity {

    protected void initTable(int titleRes, int closeId, final String flagFile) {
        setContentView(R.layout.activity_menu_table);
        initToolbar(titleRes);
        View close = findViewById(closeId);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failed write is ignored, so the menu still closes and MainActivity opens
                    // even if the flag file is not updated.
                    new StorageHelper().writeFile(MenuTable.this, "0", flagFile);
                } catch (IOException ignored) {
                }
                finish();
                Intent intent = new Intent(MenuTable.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task, so Back from MainActivity does not
                // return to this menu.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // 回到设置页
                intent.putExtra("fragment_flag", 2);
                startActivity(intent);
            }
        });
    }

    /** Shows the button and opens the screen on a click. */
    protected void bind(int buttonId, final Class<?> screen) {
        View button = findViewById(buttonId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivityWithFlag(screen);
            }
        });
    }
}
