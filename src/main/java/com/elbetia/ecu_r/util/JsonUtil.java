/*
 * Static helpers that use fastjson to turn reply text into Java values, plus a regex email check.
 * parseRecordList reads a JSON array of objects with a streaming reader. Each value becomes a
 * string, and nested values keep their JSON text, so a caller can parse a nested field again with
 * the same method.
 */
package com.elbetia.ecu_r.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Json工具类
 *
 */
public class JsonUtil {
    /**
     * 验证Email
     *
     * @param email
     *            email地址
     * @return 验证成功返回true，验证失败返回false
     */
    public static boolean isValidEmail(String email) {
        // Each part must be word characters, optionally joined by '-', '+' or '.', and the domain
        // needs at least one dot.
        String check = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    /**
     * 解析字符串数组，需要json格式，如：["str1","str2","str3"]
     *
     * @param jsonStr
     *            已读取的json字符串
     *
     */
    public static String[] parseStringArray(String jsonStr,String wrongInfo) {
        String[] resultArray = new String[0];
        try {
            List list = JSON.parseArray(jsonStr, String.class);
            // The array is sized only after parsing succeeds, so if parsing fails the empty array
            // is returned.
            resultArray = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i)==null){
                    // JSON null elements are replaced by wrongInfo, so the result holds no nulls.
                    resultArray[i] = wrongInfo;
                }else {
                    resultArray[i] = (String)list.get(i);
                }

            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return resultArray;
    }

    /**
     * 解析records结构数据，需要json格式，如：
     * [{"name":"12345","type":133},{"name":"12345","type":133}]
     *
     * @param jsonStr
     *            已读取的json字符串
     *
     */
    public static List<Map<String,String>> parseRecordList(String jsonStr) {
        List<Map<String,String>> list = new ArrayList<>();
        if (jsonStr != null){
            // Only a leading newline triggers this, but every newline in the text is then removed.
            if(jsonStr.startsWith("\n")){
                jsonStr=jsonStr.replace("\n","");
            }
        }else {
            jsonStr = "";
        }
        // A single object is wrapped into a one-element array: {"code":"1"} becomes
        // [{"code":"1"}]. Null input becomes "[]" and gives an empty list.
        if((!jsonStr.startsWith("["))&&(!jsonStr.endsWith("]"))){
            jsonStr = "[" + jsonStr +"]";
        }
        try {
            JSONReader jr = new JSONReader(new StringReader(jsonStr));
            jr.startArray();
            while(jr.hasNext()){
                jr.startObject();
                Map<String, String> map=new HashMap<String, String>();
                while(jr.hasNext()){
                    String name=jr.readString();
                    String value="";
                    Object object=jr.readObject();
                    // JSON null becomes "", and numbers, booleans and nested values become their
                    // text.
                    if (object!=null){
                       value=object.toString();
                    }
                    // A repeated key keeps the later value.
                    map.put(name, value);
                }
                list.add(map);
                jr.endObject();
            }
            jr.endArray();
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return list;
    }
}
