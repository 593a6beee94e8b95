/*
 * Loads time-zone and country/state lists from bundled JSON assets through AssetJsonUtils. Most
 * loaders read a file, take the string stored under one key of its first element, and parse that
 * string again into a list of string maps. Failures while reading or parsing are caught and
 * printed, and the loader then returns an empty list.
 */
package com.elbetia.ecu_r.BasePackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeZoneData {
    public static List<Map<String, String>> getTimezoneAreas() {
        List<Map<String, String>> data = new ArrayList<>();

        try {
            String arrayContent = AssetJsonUtils.readAssetFile("timezonearray.json");
            List<Map<String, String>> array = AssetJsonUtils.parseJsonList(arrayContent);
            // On an empty top-level list, get(0) throws; the catch turns that into an empty
            // result.
            String timezones = array.get(0).get("areas");
            data = AssetJsonUtils.parseJsonList(timezones);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * isCN selects the Chinese or the English asset; both are read through the RECORDS key.
     */
    public static List<Map<String, String>> getCountryStates(boolean isCN) {
        List<Map<String, String>> data = new ArrayList<>();

        String assetFile = "";

        try {
            if (isCN) {
                assetFile = "country_state_cn.json";
            } else {
                assetFile = "country_state_en.json";
            }

            String arrayContent = AssetJsonUtils.readAssetFile(assetFile);
            List<Map<String, String>> array = AssetJsonUtils.parseJsonList(arrayContent);
            String records = array.get(0).get("RECORDS");
            data = AssetJsonUtils.parseJsonList(records);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reads the same assets in the same way as getCountryStates.
     */
    public static List<Map<String, String>> getCountryStatesLegacy(boolean isCN) {
        List<Map<String, String>> data = new ArrayList<>();

        String assetFile = "";

        try {
            if (isCN) {
                assetFile = "country_state_cn.json";
            } else {
                assetFile = "country_state_en.json";
            }

            String arrayContent = AssetJsonUtils.readAssetFile(assetFile);
            List<Map<String, String>> array = AssetJsonUtils.parseJsonList(arrayContent);
            String records = array.get(0).get("RECORDS");
            data = AssetJsonUtils.parseJsonList(records);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static List<Map<String, String>> getTimezones() {
        List<Map<String, String>> data = new ArrayList<>();

        try {
            String arrayContent = AssetJsonUtils.readAssetFile("timezonearray.json");
            List<Map<String, String>> array = AssetJsonUtils.parseJsonList(arrayContent);
            // Reads the same asset as getTimezoneAreas, but under the timezone key.
            String timezones = array.get(0).get("timezone");
            data = AssetJsonUtils.parseJsonList(timezones);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Splits each identifier at its first slash into an area and the rest, e.g.
     * America/Argentina/Salta gives area America and timezone Argentina/Salta. An entry with no
     * slash, such as UTC, is used for both fields. The list is then ordered by area.
     */
    public static List<Map<String, String>> getSortedTimezones() {
        List<Map<String, String>> data = new ArrayList<>();
        String[] timezones = new String[0];

        try {
            String jsonContent = AssetJsonUtils.readAssetValue("timezone.json", "timezone");
            timezones = AssetJsonUtils.parseJsonArray(jsonContent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (String timezone : timezones) {
            Map<String, String> map = new HashMap<>();
            if (!timezone.contains("/")) {
                map.put("area", timezone);
                map.put("timezone", timezone);
            } else {
                String area = timezone.substring(0, timezone.indexOf("/"));
                String zone = timezone.substring(timezone.indexOf("/") + 1);

                map.put("area", area);
                map.put("timezone", zone);
            }

            data.add(map);
        }

        AssetJsonUtils.sortByKey(data, "area");
        return data;
    }
}
