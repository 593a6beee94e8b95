/*
 * Reads the connected unit's version text from ComApplication, sorts it into a numeric type with
 * getEcuType, and strips it to a dotted number with getVersionNumber. The compatibility and
 * firmware checks split that number on dots and compare its parts field by field, or, in
 * needsUpdate, through isVersionAtLeast, which builds on AssetJsonUtils.padString. No state is
 * kept, so each call reflects whatever version ComApplication holds at that moment.
 */
package com.elbetia.ecu_r.BasePackage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.R;

import java.util.List;

public class EcuDeviceInfo {
    public static boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager)ComApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        System.out.println("activeNetwork"+activeNetwork);
        if(activeNetwork!=null) {
              if(activeNetwork.getType() == ConnectivityManager.TYPE_VPN) {
                  System.out.println("activeNetwork。getType"+activeNetwork.getType());
                  return activeNetwork.isConnected();
              }
        }
        return false;
    }
    /**
     * The type-7 unit gets one fixed name with no number; any other type gets the inverter label
     * followed by a space and displayNumber.
     */
    public static String getDisplayName(Context cnt, int displayNumber) {
        String displayName;
        if(7 == getEcuType()){
            displayName = cnt.getResources().getString(R.string.ecu_b);
        } else {
            displayName = cnt.getResources().getString(R.string.inverter) + " " + displayNumber;
        }
        return displayName;
    }
    public static int getMinVersionCode(){

        String[] versionString;
        // For types 0 and 1 this returns 120 up to 1.2.4 and 130 above it: "1.2.4" gives 120,
        // "1.2.5" gives 130, "1.1.9" gives 120 because minor ≤ 1, and "2.0.0" gives 130 because
        // major > 1.
        if(0 == getEcuType() || 1 == getEcuType()){
            versionString = getVersionNumber().split("\\.");
            if(Integer.parseInt(versionString[0])<=1
                    &&Integer.parseInt(versionString[1])<=2
                    &&(Integer.parseInt(versionString[1])<=1
                    ||Integer.parseInt(versionString[2])<=4)){
                return 120;
            }else {
                return 130;
            }
        }else if (6 == getEcuType()){
            return 130;
        }
        return 999;
    }
    /**
     * Mirrors getMinVersionCode for types 0, 1 and 6.
     */
    public static int getCompatCode(List<String> uidList){

        String[] versionString;
        if(0 == getEcuType() || 1 == getEcuType()){
            versionString = getVersionNumber().split("\\.");
            if(Integer.parseInt(versionString[0])<=1
                    &&Integer.parseInt(versionString[1])<=2
                    &&(Integer.parseInt(versionString[1])<=1
                    ||Integer.parseInt(versionString[2])<=4)){
                return 120;
            }else {
                return 130;
            }
        }else if (6 == getEcuType()){
            return 130;
        } else if(7 == getEcuType()){
            // For type 7 the first uid not starting with "4" returns 1; if every uid starts with
            // "4", or the list is empty, the result is 2.
            for (String uid:uidList){
                if(!uid.startsWith("4")){
                    return 1;
                }
            }
            return 2;
        }
        return 999;
    }

    // Type codes: 0 ECU_R, 1 ECU_R_RS, 2 ECU_C, 3 ECU-C-Z (WiFi), 4 ECU-C-Z_ (BT), 5 ECU-3, 6 ECU_R_PRO, 7 ECU_B, -1 unknown
    public static int getEcuType() {
        String ecuVersion = ComApplication.getEcuVersion();
        // Order matters, because "ECU_R_RS_" and "ECU_R_PRO_" both contain "ECU_R_", and
        // "ECU-C-Z_" contains "ECU-C-Z", so the longer markers must be tested first.
        if (ecuVersion.contains("ECU_R_RS_")) {
            return 1;
        } else if (ecuVersion.contains("ECU_R_PRO_")) {
            return 6;
        } else if (ecuVersion.contains("ECU_R_")) {
            return 0;
        } else if (ecuVersion.contains("ECU-C-Z_")){
            return 4;
        } else if (ecuVersion.contains("ECU-C-Z")){
            return 3;
        } else if(ecuVersion.contains("ECU-3")){
            return 5;
        } else if(ecuVersion.contains("ECU_B_")){
            return 7;
        }
        else if (ecuVersion.contains("C") || ComApplication.getEcuId().startsWith("215")) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Strips the type prefix but keeps any letter suffix, so "ECU_R_1.2.9B12" yields "1.2.9B12";
     * type 2 keeps the full text, and an unknown type yields an empty string.
     */
    public static String getVersionString() {
        String vStr = ComApplication.getEcuVersion();
        if (vStr.isEmpty())
            return "";
        switch (getEcuType()) {
            case 0:
                vStr = vStr.replace("ECU_R_", "");
                break;
            case 1:
                vStr = vStr.replace("ECU_R_RS_", "");
                break;
            case 2:
                break;
            case 4:
                vStr = vStr.replace("ECU-C-Z_", "");
                break;
            case 3:
                // The type-3 prefix is removed together with its trailing space, unlike the
                // underscore-joined prefixes.
                vStr = vStr.replace("ECU-C-Z ", "");
                break;
            case 6:
                vStr = vStr.replace("ECU_R_PRO_", "");
                break;
            case 5:
                vStr = vStr.replace("ECU-3Z ", "");
                break;
            case 7:
                vStr = vStr.replace("ECU_B_", "");
                break;
            default:
                vStr = "";
        }
        // A bare two-part "1.1" is widened to three parts.
        if ("1.1".equals(vStr))
            vStr = "1.1.0";
        return vStr;
    }

    public static String getVersionNumber() {
        String vStr = ComApplication.getEcuVersion();
        switch (getEcuType()) {
            case 0:
                vStr = vStr.replace("ECU_R_", "") + "A";
                break;
            case 1:
                vStr = vStr.replace("ECU_R_RS_", "") + "A";
                break;
            case 2:
                // For type 2 every "C" in the text is removed, not only a leading one.
                vStr = vStr.replace("C", "") + "A";
                break;
            case 3:
                vStr = vStr.replace("ECU-C-Z C", "") + "A";
                break;
            case 4:
                vStr = vStr.replace("ECU-C-Z_C", "") + "A";
                break;
            case 6:
                vStr = vStr.replace("ECU_R_PRO_", "") + "A";
                break;
            case 5:
                vStr = vStr.replace("ECU-3Z W", "") + "A";
                break;
            case 7:
                vStr = vStr.replace("ECU_B_", "") + "A";
                break;
            default:
                // Unknown types fall back to "1.1.0A", which the loop below cuts to "1.1.0".
                vStr = "1.1.0A";
        }
        if ("1.1A".equals(vStr))
            return "1.1.0";
            // Cuts at the first letter, so the "A" appended above ends the number when nothing
            // else does; e.g. "1.2.9B12A" gives "1.2.9".
            for (int j = 0; j < vStr.length(); j++) {
                char ch = vStr.charAt(j);
                if (Character.isLetter(ch)) {
                    return vStr.substring(0, j);
                }
            }
        return "1.0.0";
    }

    public static boolean isNewFirmware() {
        String[] vStr = getVersionNumber().split("\\.");
        boolean isNewFirmware = false;
        int type = getEcuType();
        // The && binds tighter than ||, so the test means a version above 1.1.2 for types 2, 3 and
        // 4: "1.1.3" is new and "1.1.2" is not.
        if (2 == type || 3 == type || 4 == type) {
            if (Integer.parseInt(vStr[0]) > 1 || Integer.parseInt(vStr[1]) > 1 || Integer.parseInt(vStr[1]) > 0 && Integer.parseInt(vStr[2]) > 2)
                isNewFirmware = true;
        }
        return isNewFirmware;
    }

    public static boolean isCompatible() {
        String[] vStr = getVersionNumber().split("\\.");
        int type = getEcuType();
        // Unknown type is never compatible; types other than 0 and 1 always are.
        if (-1 == type)
            return false;
        if (0 != type) {
            if (type == 1) {
                // Type 1 needs a version above 1.2.5: "1.2.6" passes, "1.2.5" fails.
                if (Integer.parseInt(vStr[0]) > 1
                        || Integer.parseInt(vStr[1]) > 2
                        || Integer.parseInt(vStr[1]) > 1 && Integer.parseInt(vStr[2]) > 5) {
                    return true;
                }
                return false;
            }
            return true;
        }

        // Type 0 below 1.2: "1.0.x" fails, and "1.1.x" passes only when the patch exceeds 7, so
        // "1.1.8" passes and "1.1.7" fails.
        if (Integer.parseInt(vStr[0]) < 2 && Integer.parseInt(vStr[1]) < 2) {
            if (Integer.parseInt(vStr[1]) < 1 || Integer.parseInt(vStr[2]) <= 7)
                return false;
        } else if (Integer.parseInt(vStr[0]) <= 1
                && Integer.parseInt(vStr[1]) <= 2
                && (Integer.parseInt(vStr[1]) <= 1 || Integer.parseInt(vStr[2]) <= 6)) {
            // Type 0 from 1.2.0 to 1.2.6 fails; "1.2.7" and any 1.3 or 2.x pass.
            return false;
        }
        return true;
    }

    /**
     * Returns true once the version reaches the threshold for its type; any type not named here
     * (including -1, 1, 6 and 7) takes the final else and returns true.
     */
    public static boolean needsUpdate() {
        String vStr = getVersionNumber();
        int type = getEcuType();
        if (type == 0) {
            // "1.2.12" becomes 1002012, so "1.2.12" and above qualify while "1.2.9" (1002009) does
            // not.
            if (isVersionAtLeast(vStr, "1.2.12"))
                return true;
        } else if (2 == type || 3 == type || 4 == type) {
            if (isVersionAtLeast(vStr, "1.1.5")) {
                return true;
            }
        }
        else if (type == 5){
            if(isVersionAtLeast(vStr,"2.1.6")){
                return true;
            }
        }
        else
            return true;

        return false;
    }

    public static boolean isRecentFirmware() {
        String[] vStr = getVersionNumber().split("\\.");
        boolean isRecentFirmware = false;
        int type = getEcuType();
        if (type == 0) {
            // The one lettered build "1.2.9B12" counts as recent even though its number "1.2.9" is
            // below the type-0 bound of 1.2.11; the comparison ignores case.
            if (("1.2.9B12").equalsIgnoreCase(getVersionString())) {
                isRecentFirmware = true;
            } else if (Integer.parseInt(vStr[0]) > 1 || Integer.parseInt(vStr[1]) > 2 || Integer.parseInt(vStr[1]) > 1 && Integer.parseInt(vStr[2]) > 11)
                isRecentFirmware = true;
        } else if (2 == type || 3 == type || 4 == type) {
            // For types 2, 3 and 4 the bound is above 1.1.4: "1.1.5" is recent, "1.1.4" is not.
            if (Integer.parseInt(vStr[0]) > 1 || Integer.parseInt(vStr[1]) > 1 || Integer.parseInt(vStr[1]) > 0 && Integer.parseInt(vStr[2]) > 4) {
                isRecentFirmware = true;
            }
        } else if (type == 1) {
            isRecentFirmware = false;
        } else if(type == 5){
            // For type 5, "2.1.9" is recent and "2.1.8" is not; a minor part above 1 is recent on
            // its own.
            if (Integer.parseInt(vStr[0]) > 2 || Integer.parseInt(vStr[1]) > 1 || Integer.parseInt(vStr[1]) > 0 && Integer.parseInt(vStr[2]) > 8) {
                isRecentFirmware = true;
            }
        }

        else {
            // Types 6, 7 and -1 are always recent; type 1 never is.
            isRecentFirmware = true;
        }
        return isRecentFirmware;
    }

    // Checks 12-character ids; any id starting with "2" fails
    public static boolean isAllChunksValid(String uids) {
        // A length that is not a whole number of 12-character ids is rejected before any id is
        // checked.
        if (uids.length() % 12 != 0) {
            return false;
        }

        int i = 0;
        while (i < uids.length() / 12) {
            int position = i * 12;
            final String id = uids.substring(position, position + 12);
            if (id.startsWith("2"))
                return false;
            i++;
        }
        return true;
    }


    /**
     * Left-pads each dotted part to three digits and joins them into one number, so "1.2.9"
     * becomes 1002009 and "1.1.5" becomes 1001005, then compares numerically; parts longer than
     * three digits are kept whole, not trimmed.
     */
    private static boolean isVersionAtLeast(String version, String compareVersion) {
        boolean isAtLeast = false;
        StringBuilder verStr = new StringBuilder();
        StringBuilder compStr = new StringBuilder();

        String vStr[] = version.split("\\.");
        for (int i = 0; i < vStr.length; i++) {
            verStr.append(AssetJsonUtils.padString(true, vStr[i], 3));
        }
        double verInt = Double.parseDouble(verStr.toString());

        String cStr[] = compareVersion.split("\\.");
        for (int i = 0; i < cStr.length; i++) {
            compStr.append(AssetJsonUtils.padString(true, cStr[i], 3));
        }
        double compInt = Double.parseDouble(compStr.toString());
        if (verInt >= compInt) {
            isAtLeast = true;
        }
        return isAtLeast;
    }
}
