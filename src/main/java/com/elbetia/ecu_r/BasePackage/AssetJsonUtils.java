package com.elbetia.ecu_r.BasePackage;

import android.content.res.AssetManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONReader;
import com.elbetia.ecu_r.ComApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssetJsonUtils {
    private static String logTag = "Resolve" ;
    public static String padString(boolean leading, String itemStr, int length){
        int itemLen = itemStr.length();
        while (itemLen < length) {
            StringBuffer sBuffer = new StringBuffer();
            if (leading) {
                sBuffer.append("0").append(itemStr);
            } else {
                sBuffer.append(itemStr).append("\u0000");
            }
            itemStr = sBuffer.toString();
            itemLen = itemStr.length();
        }
        return itemStr;
    }

    public static String readAssetFile(String fileName) {
        String Result = "";
        try {
            String line;
            StringBuilder sb = new StringBuilder();
            AssetManager assetManager = ComApplication.getInstance().getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName), StandardCharsets.UTF_8));
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
            Result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    public static String readAssetValue(String fileName,String key){
        String Result = "";
        StringBuilder sb = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = ComApplication.getInstance().getAssets();
            bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName), StandardCharsets.UTF_8));
            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
            //从文件中读取的数据
            String content = sb.toString();
            try {
                JSONReader jp = new JSONReader(new StringReader(content));
                String k;
                String value;
                jp.startArray();
                while (jp.hasNext()){
                    jp.startObject();
                    while (jp.hasNext()){
                        k = jp.readString();
                        value = jp.readObject().toString();
                        if(key.equals(k)){
                            Result = value;
                        }
                    }
                    jp.endObject();
                }
                jp.endArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.toString());
        } finally {
            try {
                if (bf != null) bf.close();
            } catch (Exception e2) {
                Log.e(logTag, e2.getMessage());
            }
        }
        return Result;
    }

    public static String[] parseJsonArray(String str){
        String[] items = new String[0];
        try {
            JSONArray array = JSON.parseArray(str);
            items = new String[array.size()];
            for (int i = 0; i < array.size(); i++){
                items[i] = array.get(i).toString();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return items;
    }
    
    public static List<Map<String, String>> parseJsonList(String str){
        List<Map<String, String>> list = new ArrayList<>();
        str = (null == str) ? "" : str.startsWith("\n") ? str.replace("\n", "") : str;
        if (!str.startsWith("[") && !str.endsWith("]")) {
            str = "[" + str + "]";
        }
        try {
            JSONReader jp = new JSONReader(new StringReader(str));
            jp.startArray();
            while (jp.hasNext()){
                jp.startObject();
                Map<String, String> map = new HashMap<>();
                while (jp.hasNext()){
                    String k = jp.readString();
                    Object value = jp.readObject();
                    map.put(k, value.toString());
                }
                list.add(map);
                jp.endObject();
            }
            jp.endArray();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return list;
    }

    public static void sortByNumericKey(List<Map<String, String>> list, final String key){
        Collections.sort(list, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> m1, Map<String, String> m2) {
                return Long.valueOf(m1.get(key)).compareTo(Long.valueOf(m2.get(key)));
            }
        });
    }
    public static void sortByKey(List<Map<String, String>> list, final String key){
        Collections.sort(list, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> m1, Map<String, String> m2) {
                return m1.get(key).compareTo(m2.get(key));
            }
        });
    }

    public static void sortStrings(List<String> list) {
        Collections.sort(list, new Comparator<String>() {
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });
    }

    public static List<Map<String,String>> groupByKey(List<Map<String,String>> list, String key){
        List<Map<String,String>> result = new ArrayList<>();
        Map<String, Map<String,String>> tmpMap = new LinkedHashMap<>();

        for(int i=0;i<list.size();i++){
            Map<String,String> item = list.get(i);
            String gKey = item.get(key);
            tmpMap.put(gKey, item);
        }

        for(String gKey : tmpMap.keySet()){
            Map<String,String> item = tmpMap.get(gKey);
            item.put(key,gKey);
            result.add(item);
        }
        return result;
    }
}
