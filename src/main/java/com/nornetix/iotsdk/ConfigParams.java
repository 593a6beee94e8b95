/*
 * Parses a device configuration reply made of key=value pairs joined by "&" into static string
 * fields. parseResponse ends the body with an extra "&" and then looks up each key through
 * extractValue, which returns the text between a key and the next "&". Several settings accept
 * either of two key spellings, which are tried in a fixed order, and a few numeric codes are
 * turned into readable names. The results live in static fields shared by every caller, and each
 * parseResponse call overwrites them, so a reader sees the values of the latest parse.
 */
package com.nornetix.iotsdk;

public class ConfigParams {
    /**
     * Each key includes its trailing "=", so extractValue's offset of key position plus key length
     * lands on the first character of the value.
     */
    public static String WLAN_MODE_KEY = "wlan_mode=";
    public static String WIFI_MODE_KEY = "wifi_mode=";
    public static String POWER_MODE_KEY = "power_mode=";
    public static String AP_SSID_KEY = "ap_ssid=";
    public static String AP_BDCAST_KEY = "ap_bdcast=";
    public static String AP_BDCAST_EN_KEY = "ap_bdcast_en=";
    public static String AP_MAX_CLTS_KEY = "ap_max_clts=";
    public static String AP_CHANNEL_KEY = "ap_channel=";
    public static String AP_SEC_MODE_KEY = "ap_sec_mode=";
    public static String AP_SECU_EN_KEY = "ap_secu_en=";
    public static String AP_PSK_KEY = "ap_psk=";
    public static String AP_IP_KEY = "ap_ip=";
    public static String AP_IPADDR_KEY = "ap_ipaddr=";
    public static String AP_NETMASK_KEY = "ap_netmask=";
    public static String STA_SSID_KEY = "sta_ssid=";
    public static String STA_SEC_MODE_KEY = "sta_sec_mode=";
    public static String STA_SECU_EN_KEY = "sta_secu_en=";
    public static String STA_PSK_KEY = "sta_psk=";
    public static String STA_DHCP_KEY = "sta_dhcp=";
    public static String STA_DHCP_EN_KEY = "sta_dhcp_en=";
    public static String STA_IP_KEY = "sta_ip=";
    public static String STA_IPADDR_KEY = "sta_ipaddr=";
    public static String STA_NETMASK_KEY = "sta_netmask=";
    public static String STA_GATEWAY_KEY = "sta_gateway=";
    public static String STA_DNS1_KEY = "sta_dns1=";
    public static String STA_DNSSEVER1_KEY = "sta_dnssever1=";
    public static String STA_DNS2_KEY = "sta_dns2=";
    public static String STA_DNSSEVER2_KEY = "sta_dnssever2=";
    public static String UART_BAUDRATE_KEY = "uart_baudrate=";
    public static String UART_DATALEN_KEY = "uart_datalen=";
    public static String UART_PARITY_EN_KEY = "uart_parity_en=";
    public static String UART_STOPLEN_KEY = "uart_stoplen=";
    public static String UART_RTSCTS_EN_KEY = "uart_rtscts_en=";
    public static String UART_TIMEOUT_KEY = "uart_timeout=";
    public static String UART_RECVLENOUT_KEY = "uart_recvlenout=";
    public static String SOCKET_MULTI_EN_KEY = "socket_multi_en=";
    public static String SOCKET_A_TYPE_KEY = "socketA_type=";
    public static String SOCKET_A_MAX_CLTS_KEY = "socketA_max_clts=";
    public static String SOCKET_A_DESTIP_KEY = "socketA_destip=";
    public static String SOCKET_A_DESTPORT_KEY = "socketA_destport=";
    public static String SOCKET_A_LOCALPORT_KEY = "socketA_localport=";
    public static String SOCKET_A_TCP_TIMEOUT_KEY = "socketA_tcp_timeout=";
    public static String SOCKET_A_TCP_RECONVAL_KEY = "socketA_tcp_reconval=";
    public static String SOCKET_B_TYPE_KEY = "socketB_type=";
    public static String SOCKET_B_MAX_CLTS_KEY = "socketB_max_clts=";
    public static String SOCKET_B_DESTIP_KEY = "socketB_destip=";
    public static String SOCKET_B_DESTPORT_KEY = "socketB_destport=";
    public static String SOCKET_B_LOCALPORT_KEY = "socketB_localport=";
    public static String SOCKET_B_TCP_TIMEOUT_KEY = "socketB_tcp_timeout=";
    public static String SOCKET_B_TCP_RECONVAL_KEY = "socketB_tcp_reconval=";
    public static String USER_NAME_KEY = "user_name=";
    public static String USER_PASSWORD_KEY = "user_password=";
    public static String MODULE_NAME_KEY = "module_name=";
    public static String MODULE_GROUP_KEY = "module_group=";

    /**
     * The parsed fields start empty and hold "" when neither accepted key is present; mapped
     * fields get a name only for the listed codes, and any other code is kept as its raw text.
     */
    public static String parsedWlanMode = "";
    public static String parsedPowerMode = "";
    public static String parsedApBdcast = "";
    public static String parsedApSecMode = "";
    public static String parsedApIpaddr = "";
    public static String parsedStaSecMode = "";
    public static String parsedStaDhcp = "";
    public static String parsedStaDns1 = "";
    public static String parsedStaDns2 = "";
    public static String parsedSocketMulti = "";
    public static String parsedSocketAType = "";
    public static String parsedSocketBType = "";
    public static String parsedStaIpAddr = "";

    /**
     * A null responseBody becomes "null&" by string concatenation, so every lookup misses and each
     * field assigned unconditionally becomes "".
     */
    public static void parseResponse(String responseBody) {
        // The appended "&" terminates the last pair; without it extractValue finds no "&" after
        // the final key and returns "". Example: "power_mode=1" becomes "power_mode=1&", parses as
        // "1" and maps to "save".
        String body = (responseBody + "&");
        parsedWlanMode = extractValue(body, WLAN_MODE_KEY, 0);
        // wlan_mode is tried first; only when it is missing or empty is wifi_mode read, and that
        // value is kept as sent, without the 0/1/2 mapping below.
        if (parsedWlanMode.equals("")) {
            parsedWlanMode = extractValue(body, WIFI_MODE_KEY, 0);
        } else if (parsedWlanMode.equals("0")) {
            parsedWlanMode = "STA";
        } else if (parsedWlanMode.equals("1")) {
            parsedWlanMode = "AP";
        } else if (parsedWlanMode.equals("2")) {
            parsedWlanMode = "AP+STA";
        }
        parsedPowerMode = extractValue(body, POWER_MODE_KEY, 0);
        // Power code 0 becomes "full" and 1 becomes "save"; other values stay raw.
        if (parsedPowerMode.equals("0")) {
            parsedPowerMode = "full";
        } else if (parsedPowerMode.equals("1")) {
            parsedPowerMode = "save";
        }
        extractValue(body, AP_SSID_KEY, 0);
        parsedApBdcast = extractValue(body, AP_BDCAST_KEY, 0);
        // As in the other fallbacks, the first key wins and the alternate spelling is read only
        // when the first yields "", whether because it is missing or its value is empty.
        if (parsedApBdcast.equals("")) {
            parsedApBdcast = extractValue(body, AP_BDCAST_EN_KEY, 0);
        }
        extractValue(body, AP_MAX_CLTS_KEY, 0);
        extractValue(body, AP_CHANNEL_KEY, 0);
        parsedApSecMode = extractValue(body, AP_SEC_MODE_KEY, 0);
        if (parsedApSecMode.equals("")) {
            parsedApSecMode = extractValue(body, AP_SECU_EN_KEY, 0);
        }
        extractValue(body, AP_PSK_KEY, 0);
        parsedApIpaddr = extractValue(body, AP_IP_KEY, 0);
        if (parsedApIpaddr.equals("")) {
            parsedApIpaddr = extractValue(body, AP_IPADDR_KEY, 0);
        }
        extractValue(body, AP_NETMASK_KEY, 0);
        extractValue(body, STA_SSID_KEY, 0);
        parsedStaSecMode = extractValue(body, STA_SEC_MODE_KEY, 0);
        if (parsedStaSecMode.equals("")) {
            parsedStaSecMode = extractValue(body, STA_SECU_EN_KEY, 0);
        }
        extractValue(body, STA_PSK_KEY, 0);
        parsedStaDhcp = extractValue(body, STA_DHCP_KEY, 0);
        if (parsedStaDhcp.equals("")) {
            parsedStaDhcp = extractValue(body, STA_DHCP_EN_KEY, 0);
        }
        parsedStaIpAddr = extractValue(body, STA_IP_KEY, 0);
        if (parsedStaIpAddr.equals("")) {
            parsedStaIpAddr = extractValue(body, STA_IPADDR_KEY, 0);
        }
        extractValue(body, STA_NETMASK_KEY, 0);
        extractValue(body, STA_GATEWAY_KEY, 0);
        parsedStaDns1 = extractValue(body, STA_DNS1_KEY, 0);
        if (parsedStaDns1.equals("")) {
            parsedStaDns1 = extractValue(body, STA_DNSSEVER1_KEY, 0);
        }
        parsedStaDns2 = extractValue(body, STA_DNS2_KEY, 0);
        if (parsedStaDns2.equals("")) {
            parsedStaDns2 = extractValue(body, STA_DNSSEVER2_KEY, 0);
        }
        extractValue(body, UART_BAUDRATE_KEY, 0);
        extractValue(body, UART_DATALEN_KEY, 0);
        extractValue(body, UART_PARITY_EN_KEY, 0);
        extractValue(body, UART_STOPLEN_KEY, 0);
        extractValue(body, UART_RTSCTS_EN_KEY, 0);
        extractValue(body, UART_TIMEOUT_KEY, 0);
        extractValue(body, UART_RECVLENOUT_KEY, 0);
        parsedSocketMulti = extractValue(body, SOCKET_MULTI_EN_KEY, 0);
        parsedSocketAType = extractValue(body, SOCKET_A_TYPE_KEY, 0);
        // Socket type codes 0 to 3 map to tcp, ltcp, udp and ludp.
        if (parsedSocketAType.equals("0")) {
            parsedSocketAType = "tcp";
        } else if (parsedSocketAType.equals("1")) {
            parsedSocketAType = "ltcp";
        } else if (parsedSocketAType.equals("2")) {
            parsedSocketAType = "udp";
        } else if (parsedSocketAType.equals("3")) {
            parsedSocketAType = "ludp";
        }
        extractValue(body, SOCKET_A_MAX_CLTS_KEY, 0);
        extractValue(body, SOCKET_A_DESTIP_KEY, 0);
        extractValue(body, SOCKET_A_DESTPORT_KEY, 0);
        extractValue(body, SOCKET_A_LOCALPORT_KEY, 0);
        extractValue(body, SOCKET_A_TCP_TIMEOUT_KEY, 0);
        extractValue(body, SOCKET_A_TCP_RECONVAL_KEY, 0);
        // Socket B is read only when socket_multi_en is exactly "1"; otherwise parsedSocketBType
        // is left untouched and keeps whatever an earlier parse stored.
        if (parsedSocketMulti.equals("1")) {
            parsedSocketBType = extractValue(body, SOCKET_B_TYPE_KEY, 0);
            if (parsedSocketBType.equals("0")) {
                parsedSocketBType = "tcp";
            } else if (parsedSocketBType.equals("1")) {
                parsedSocketBType = "ltcp";
            } else if (parsedSocketBType.equals("2")) {
                parsedSocketBType = "udp";
            } else if (parsedSocketBType.equals("3")) {
                parsedSocketBType = "ludp";
            }
            extractValue(body, SOCKET_B_MAX_CLTS_KEY, 0);
            extractValue(body, SOCKET_B_DESTIP_KEY, 0);
            extractValue(body, SOCKET_B_DESTPORT_KEY, 0);
            extractValue(body, SOCKET_B_LOCALPORT_KEY, 0);
            extractValue(body, SOCKET_B_TCP_TIMEOUT_KEY, 0);
            extractValue(body, SOCKET_B_TCP_RECONVAL_KEY, 0);
        }
        extractValue(body, USER_NAME_KEY, 0);
        extractValue(body, USER_PASSWORD_KEY, 0);
        extractValue(body, MODULE_NAME_KEY, 0);
        extractValue(body, MODULE_GROUP_KEY, 0);
    }

    /**
     * Finds the first occurrence of key at or after start and the first "&" after that key, and
     * returns the text between them. It returns "" when either is missing, which callers cannot
     * tell apart from an empty value. Example: raw "a=1&wlan_mode=2&" with key "wlan_mode=" finds
     * the key at 4, so the value starts at 14; the "&" is at 15, giving "2".
     */
    public static String extractValue(String raw, String key, int start) {
        // The search is plain substring matching, so the key text is matched wherever it occurs,
        // not only right after an "&".
        int start1 = raw.indexOf(key, start);
        if (start1 != -1) {
            int end = raw.indexOf("&", start1 + key.length());
            if (end != -1) {
                return raw.substring(start1 + key.length(), end);
            }
        }
        return "";
    }
}
