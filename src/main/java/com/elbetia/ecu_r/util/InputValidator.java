package com.elbetia.ecu_r.util;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Classifies 12-character device ids by their leading digits and checks that a new id fits the
 * kind already in a system.
 */
public class InputValidator {

    private static String idPatternType13="^[13][0-9]{11}$";
    private static String idPatternType403="^40[345][0-9]{9}$";
    private static String idPatternType5="^5[0-9]{11}$";
    private static String idPatternType6="^6[0-9]{11}$";
    private static String idPatternType406789="^40[6789][0-9]{9}$";
    private static String idPatternType8="^8[0-9]{11}$";
    private static String idPatternType2="^[2]{1}[0-9]{11}$";

    public static String  nameRegex = "^[a-zA-Z0-9@_.\\s]{1,30}$";
    public static String  passwordRegex = "^.{6,75}$";
    public static String  textRegex = "^.{1,50}$";
    public static String  emailRegex = "^[0-9a-zA-Z][_.0-9a-zA-Z-]{0,31}@([0-9a-zA-Z][0-9a-zA-Z-]{0,30}\\.){1,4}[a-zA-Z]{2,8}$";
    public static String  phoneRegex = "^[0-9-+()\\s]{3,20}$";
    public static String  shortTextRegex = "^.{1,32}$";
    public static String  alphanumericRegex = "^[a-zA-Z0-9]{1,30}$";
    public static String  portRegex = "^([2-9]\\d\\d|200|1000)$";
    public static String  urlRegex = "^(https?:\\/\\/)?([\\da-z\\.-]+)\\.([a-z\\.]{2,6})([\\/\\w \\.-]*)*\\/?$";


    /**
     * check if device mismatch
     * @param devid the devid need to validate
     * @param ynaInverterInfoList the devid in system
     * @return  resultCode:0:succeed 1:classic device mismatch 2:type 4 device mismatch 3:QT1 device mismatch
     */
    public static int checkInverterMismatch(String devid, List<YNAInverterInfo> ynaInverterInfoList){
        int resultCode=0;
        int typeOfSystem=0;
        int typeOfDevice=0;

        // An empty system accepts any device.
        if(ynaInverterInfoList.size()==0){return 0;}

        // The system type comes from the first id that classifies above 0; ids of the wrong length
        // (-1) or unknown (0) are skipped.
        for(YNAInverterInfo infor:ynaInverterInfoList){
                typeOfSystem = classifyDeviceId(infor.getInverterdevid());
            if(typeOfSystem>0){break;}
        }
        typeOfDevice = classifyDeviceId(devid);

        // A type 6 system, or one with no classified ids (0), accepts any device. Types 1 and 2
        // accept each other, and so do 7 and 8.
        switch(typeOfSystem){
            case 1: case 2: if(typeOfDevice != 1 && typeOfDevice != 2 ){resultCode=1;} break;
            case 4: if(typeOfDevice != 4) {resultCode=2;} break;
            case 6: break;
            case 7: case 8:if(typeOfDevice != 7 && typeOfDevice != 8) {resultCode=3;}break;
        }
        return resultCode;
    }

    /**
     * get type of devid, such as classic, new, qt1 gateway
     * @param devid the devid need to classify
     * @return the type of devid: 1:classic inverter 2:classic gateway 4:new gateway
     *                               6:new inverter 7:qt1 inverter 8:qt1 gateway
     */
    public static int classifyDeviceId(String devid){

        // The length check comes first: a null devid throws, a wrong length gives -1, and an
        // unmatched 12-character id gives 0.
        if(devid.length() != 12){
            return -1;
        }

        //QT1 gateway
        if (Pattern.matches(idPatternType8, devid)) { return 8; }

        //QT1 inverter
        if (Pattern.matches(idPatternType406789, devid)) { return 7; }

        //new inverter
        if (Pattern.matches(idPatternType6, devid)) { return 6; }

        // new gateway
        if (Pattern.matches(idPatternType5, devid)) { return 4; }

        // classic gateway
        if (Pattern.matches(idPatternType403, devid)) { return 2; }

        // classic inverter
        if (Pattern.matches(idPatternType13, devid)) { return 1; }

        return 0;
    }


    /*
    Return a key value for update system:
    2 for device types 2, 6 and 7, otherwise 4
     */
    public static int getCompatibleCode(String devId){

        int type = classifyDeviceId(devId);
        if (type == 2) return 2;
        if (type == 4) return type;
        if (type == 6 || type == 7) return 2;
        return 4;
    }

    /**
     * detect the device type of the system from the first classified device
     * @param ynaInverterInfoList system device list
     * @return resultCode:  1:type 4/7/8 device     2:new inverter    3:classic device    0:none found
     */
    private static int detectInverterType(List<YNAInverterInfo> ynaInverterInfoList){
        // Uses its own numbering, not classifyDeviceId's. The first id with a known type decides,
        // and -1 and 0 are skipped.
        for (YNAInverterInfo infor: ynaInverterInfoList) {
            int devicetype = classifyDeviceId(infor.getInverterdevid());
            if (devicetype == 4 || devicetype == 7 || devicetype == 8 ){ return 1;}
            if (devicetype == 6 ){ return 2;}
            if (devicetype == 1 || devicetype == 2 ){ return 3;}
        }
        return 0;
    }


    /**
     * check if the device id matches the type two pattern
     * @param deviceId input devid
     * @return isValid: true: typeTwo false: not typeTwo
     */
    public static boolean isValidIdTypeTwo(String deviceId){
        // "2" then 11 digits, an id that classifyDeviceId returns 0 for.
        return Pattern.matches(idPatternType2, deviceId);
    }


    /**
     * check if device type(updated/not updated) mismatch
     * @param devid  input devid
     * @param ynaInverterInfoList system device list
     * @return resultCode:0: matched else mismatch
     */
    public static int checkIdCompatibility(String devid, List<YNAInverterInfo> ynaInverterInfoList ){

        int resultCode=0;
        int typeOfSystem = detectInverterType(ynaInverterInfoList);
        int typeOfDevice = classifyDeviceId(devid);

        // System type 0 (empty list or nothing classified) accepts any device.
        switch(typeOfSystem){
            case 1:  if(typeOfDevice != 4 && typeOfDevice != 7 && typeOfDevice != 8) {resultCode=1;} break;
            case 2:  if(typeOfDevice != 6) {resultCode=2;} break;
            case 3: if(typeOfDevice != 1 && typeOfDevice != 2 ) {resultCode=3;}break;
        }
        return resultCode;
    }

}
