/*
 * String storage helpers: whole-file reads and writes in the app's private files directory, and
 * string values kept in named private SharedPreferences files opened through the application
 * instance.
 */
package com.elbetia.ecu_r.BasePackage;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbetia.ecu_r.ComApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageHelper {

    public String readFile(Context context, String fileName) throws IOException {
        String res = "";

        // A missing file throws FileNotFoundException from here, before the try block.
        FileInputStream fis = context.openFileInput(fileName);

        try {
            // Sizes the buffer from available() and decodes it as UTF-8; if reading fails, the
            // trace is printed and the empty string is returned.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            res = new String(buffer, "UTF-8");
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fis.close();
        }

        return res;
    }

    /**
     * Returns the empty string when the key is absent or the lookup fails, so callers cannot tell
     * those cases from a stored empty value.
     */
    public String getPref(String key, String prefKey) {
        String value = "";

        try {
            SharedPreferences prefs = ComApplication.getInstance().getSharedPreferences(prefKey, Context.MODE_PRIVATE);
            value = prefs.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * The argument order is key, value, then preferences file name; apply() writes to disk
     * asynchronously.
     */
    public void putPref(String prefKey, String value, String fileKey) {
        try {
            SharedPreferences prefs = ComApplication.getInstance().getSharedPreferences(fileKey, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(prefKey, value);
            editor.apply();
            editor.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeFile(Context context, String content, String fileName) throws IOException {
        // MODE_PRIVATE replaces any existing content. getBytes() uses the platform default
        // charset, which on Android is UTF-8, the same charset readFile decodes with.
        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            fos.write(content.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            fos.close();
        }
    }
}
