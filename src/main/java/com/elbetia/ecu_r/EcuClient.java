package com.elbetia.ecu_r;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Talks to the ECU over TCP. Each call opens one connection, sends one JSON line
 * {"APS":"ASK","VERSION":"1.1","Command_Id":…,"Command":…,<params>,"items":[…],"ECU_ID":…} and reads one
 * JSON line {"APS":"ANS",…,"error":"0|1|2|3","data":[{…}]} back (0 OK, 1 refused, 2 ECU timeout,
 * 3 wrong ECU id). Every method blocks, so screens call it from worker threads.
 */
public class EcuClient {

    /** The ECU's address: system properties ecu.host and ecu.port, default 127.0.0.1:8899. */
    public static String host = System.getProperty("ecu.host", "127.0.0.1");
    /**
     * host and port are read on every send, so a change applies from the next call on. Both
     * timeouts are in milliseconds.
     */
    public static int port = Integer.getInteger("ecu.port", 8899);
    public static int connectTimeout = 5000;
    public static int readTimeout = 15000;

    // ECU id learned by loadSettings and sent with every request.
    private static volatile String ecuId = "";

    /**
     * loadSettings maps the ECU's "language" number to a name by index: "0" is English, "1"
     * Simplified Chinese, and so on up to "4".
     */
    private static final String[] LANGUAGES = {"English", "Simplified Chinese", "Spanish", "French", "Traditional Chinese"};
    /**
     * Marks a failed connection or an unreadable answer, kept apart from the ECU's own codes
     * "0".."3".
     */
    private static final String NO_REPLY = "io";

    private static class Reply {
        /**
         * Stays NO_REPLY when the connection closes before a line arrives.
         */
        String error = NO_REPLY;
        List<Map<String, Object>> data = new ArrayList<>();

        boolean ok() {
            return "0".equals(error);
        }
    }

    public EcuClient() {
    }

    /**
     * One request and one answer per connection; the socket is closed on every path.
     */
    private Reply send(String line) {
        Reply reply = new Reply();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), connectTimeout);
            // The read timeout bounds each read, not the whole exchange, so a slowly trickling
            // answer can take longer than 15 s.
            socket.setSoTimeout(readTimeout);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            out.write(line + "\n");
            out.flush();
            // Only the first line is read; anything after it is dropped with the socket.
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
            if (answer != null) {
                JSONObject json = new JSONObject(answer);
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject o = data.getJSONObject(i);
                    Map<String, Object> row = new HashMap<>();
                    for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Every value becomes a string: numbers as their digits, nested objects or
                        // arrays as their JSON text. rows() relies on this when it hands out
                        // Map<String, String>.
                        row.put(key, o.get(key).toString());
                    }
                    reply.data.add(row);
                }
                // A reply without "error" counts as "0". A malformed data row throws before this
                // point, and the whole reply becomes NO_REPLY.
                reply.error = json.optString("error", "0");
            }
        } catch (SocketTimeoutException e) {
            // A read timeout after connecting counts as an ECU timeout ("2"). A connect timeout
            // leaves the socket unconnected and counts as no reply.
            reply.error = socket.isConnected() ? "2" : NO_REPLY;
            // Rows parsed before the failure are dropped, so callers never get half an answer.
            reply.data.clear();
        } catch (IOException | JSONException e) {
            reply.error = NO_REPLY;
            reply.data.clear();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        return reply;
    }

    /** params are name/value pairs; a null value is sent as "". */
    private Reply exchange(String type, String code, List<? extends Map<String, ?>> items, String... params) {
        JSONObject request = new JSONObject();
        try {
            request.put("APS", "ASK");
            request.put("VERSION", "1.1");
            request.put("Command_Id", type);
            request.put("Command", code);
            // An odd trailing name is ignored. A param can overwrite a fixed key above if it uses
            // the same name.
            for (int i = 0; i + 1 < params.length; i += 2) {
                request.put(params[i], params[i + 1] == null ? "" : params[i + 1]);
            }
            if (items != null) {
                JSONArray array = new JSONArray();
                for (Map<String, ?> item : items) {
                    JSONObject o = new JSONObject();
                    for (Map.Entry<String, ?> e : item.entrySet()) {
                        o.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                    }
                    array.put(o);
                }
                request.put("items", array);
            }
            // Put last, so a param named ECU_ID is always replaced.
            request.put("ECU_ID", ecuId);
        } catch (JSONException e) {
        }
        return send(request.toString());
    }

    @SuppressWarnings("unchecked")
    private static <V> List<Map<String, V>> rows(Reply reply) {
        List<Map<String, V>> list = new ArrayList<>();
        for (Map<String, Object> row : reply.data) {
            // Each row is copied, so callers can change it without touching reply.data. The cast
            // holds because send stores only strings.
            list.add((Map<String, V>) (Map<String, ?>) new HashMap<>(row));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <V> List<Map<String, V>> one(String... pairs) {
        Map<String, Object> row = new HashMap<>();
        // An odd trailing key is ignored.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        List<Map<String, V>> list = new ArrayList<>();
        list.add((Map<String, V>) (Map<String, ?>) row);
        return list;
    }

    private static String first(Reply reply, String key) {
        // Returns "" when there is no row or the key is missing, never null.
        if (reply.data.isEmpty() || reply.data.get(0).get(key) == null) {
            return "";
        }
        return reply.data.get(0).get(key).toString();
    }

    /** The reply's first row; an empty map when the call failed or brought no row. */
    private static Map<String, Object> firstOrEmpty(Reply reply) {
        Map<String, Object> row = new HashMap<>();
        if (reply.ok() && !reply.data.isEmpty()) {
            row.putAll(reply.data.get(0));
        }
        return row;
    }

    private static Boolean result(Reply reply) {
        // true means accepted; false means refused or wrong ECU id; null means an ECU timeout or
        // no reply. Callers that unbox it must check for null first.
        if (reply.ok()) {
            return true;
        }
        return "1".equals(reply.error) || "3".equals(reply.error) ? Boolean.FALSE : null;
    }

    /** The caller's rows for a read, {uid:set_success} for an accepted write, {uid:error_ecuid}, or null. */
    private static List<Map<String, Object>> uidMarked(Reply reply, boolean read) {
        if (reply.ok()) {
            return read ? EcuClient.<Object>rows(reply) : EcuClient.<Object>one("uid", "set_success");
        }
        return "3".equals(reply.error) ? EcuClient.<Object>one("uid", "error_ecuid") : null;
    }

    // ---- start-up and language ----

    /** ECU id, firmware, model, grid standard and language ("ecu_language" as a name); empty when the ECU does not answer. */
    public Map<String, Object> loadSettings() {
        Reply reply = exchange("settings", "", null);
        Map<String, Object> settings = new HashMap<>();
        if (!reply.ok() || reply.data.isEmpty()) {
            return settings;
        }
        settings.putAll(reply.data.get(0));
        // The id is replaced only on a full reply, so after a failed call later requests keep the
        // previous id.
        ecuId = first(reply, "ecu_id");
        ComApplication.setEcuId(ecuId);
        ComApplication.setEcuVersion(first(reply, "ecu_version"));
        ComApplication.setEcuModel(first(reply, "ecu_model"));
        ComApplication.setGridStandard(first(reply, "grid_standard"));
        try {
            // For example, "1" gives "Simplified Chinese". A missing, non-numeric or out-of-range
            // value leaves ecu_language out, and the raw "language" stays.
            settings.put("ecu_language", LANGUAGES[Integer.parseInt(first(reply, "language"))]);
        } catch (RuntimeException e) {
        }
        return settings;
    }

    public Boolean setLanguage(String code) {
        return result(exchange("language", code, null));
    }

    // ---- Home, Data tab, system check ----

    /** {ecu_id, lifetime_energy, today_energy, last_system_power, inverter_number, inverter_number_online, date_time, timezone, grid_standard, ecu_version, ecu_model}; null when no reply. */
    public Map<String, Object> getHomeInfo() {
        Reply reply = exchange("home", "", null);
        return reply.ok() && !reply.data.isEmpty() ? reply.data.get(0) : null;
    }

    public List<Map<String, Object>> getInverterData() {
        Reply reply = exchange("inverters", "", null);
        if (!reply.ok()) {
            return null;
        }
        List<Map<String, Object>> list = rows(reply);
        for (Map<String, Object> row : list) {
            // Rows lacking power_3 or power_4 get "-", so every row has both keys.
            for (String key : new String[]{"power_3", "power_4"}) {
                if (!row.containsKey(key)) {
                    row.put(key, "-");
                }
            }
        }
        return list;
    }

    public List<Map<String, Object>> getPowerData(String date) {
        Reply reply = exchange("power", "", null, "date", date);
        return reply.ok() ? sorted(EcuClient.<Object>rows(reply), "time") : null;
    }

    public List<Map<String, Object>> getEnergyData(String period) {
        Reply reply = exchange("energy", period, null);
        return reply.ok() ? sorted(EcuClient.<Object>rows(reply), "date") : null;
    }

    private static <V> List<Map<String, V>> sorted(List<Map<String, V>> list, final String key) {
        Collections.sort(list, new Comparator<Map<String, V>>() {
            @Override
            public int compare(Map<String, V> a, Map<String, V> b) {
                // Plain string order, which is correct only for fixed-width, zero-padded values:
                // "09:00" sorts before "10:00", but "9:00" sorts after it. A missing key compares
                // as "null".
                return String.valueOf(a.get(key)).compareTo(String.valueOf(b.get(key)));
            }
        });
        return list;
    }

    /** The inverter rows for the panel check: "-" values become "0", a "-" machine_code is left out. [] on failure. */
    public List<Map<String, Object>> getMatchData() {
        Reply reply = exchange("inverters", "", null);
        List<Map<String, Object>> list = new ArrayList<>();
        if (!reply.ok()) {
            return list;
        }
        list = rows(reply);
        for (Map<String, Object> row : list) {
            for (Map.Entry<String, Object> e : row.entrySet()) {
                if ("-".equals(e.getValue()) && (e.getKey().startsWith("power_") || e.getKey().startsWith("grid_voltage_"))) {
                    e.setValue("0");
                }
            }
            // Removed only after the entry loop ends; removing while iterating entrySet would
            // throw ConcurrentModificationException.
            if ("-".equals(row.get("machine_code"))) {
                row.remove("machine_code");
            }
        }
        return list;
    }

    /** {inverter_number, inverter_number_online}; empty on failure. */
    public Map<String, Object> getEcuInfo() {
        return firstOrEmpty(exchange("ecu_info", "", null));
    }

    public Map<String, Object> getSystemInfo() {
        return getEcuInfo();
    }

    /** Flag 1 is the GPRS switch ("0" unsupported, "1" off, "2" on), flag 2 the ECU health ("1" good). "" for a wrong ECU id, null when no reply. */
    private String flag(int n) {
        Reply reply = exchange("flag", String.valueOf(n), null);
        if (reply.ok()) {
            return first(reply, "value");
        }
        return "3".equals(reply.error) ? "" : null;
    }

    public String getEcuFlag(int n) {
        return flag(n);
    }

    public String getEcuStatus(int n) {
        return flag(n);
    }

    public String getSwitchState(int n) {
        return flag(n);
    }

    /** Row 0 {result, inverterWarningIdNum, ecuWarningInfo}, then {inverterWarningId, inverterWarningInfo}; [] on failure. */
    public List<Map<String, String>> getDeviceStatus() {
        Reply reply = exchange("device_status", "", null);
        return reply.ok() ? EcuClient.<String>rows(reply) : new ArrayList<Map<String, String>>();
    }

    // ---- GPRS ----

    public List<Map<String, Object>> getGprsInfo() {
        Reply reply = exchange("gprs_info", "", null);
        if (reply.ok()) {
            return rows(reply);
        }
        // A wrong ECU id gives []; refused, timed out or no reply give null.
        return "3".equals(reply.error) ? new ArrayList<Map<String, Object>>() : null;
    }

    public Boolean setGprsSwitch(String value) {
        return result(exchange("gprs_switch", value, null));
    }

    // ---- servers, IEEE, security ----

    /** Read codes 01/02/03/09 and write codes 04/05/06/10: row 0 {domain, ip, port1, port2, port3}; [] for a wrong ECU id; null otherwise. */
    public List<Map<String, String>> sendServerCommand(String code, String domain, String ip, String port1, String port2, String port3, String extra) {
        Reply reply = exchange("server", code, null, "domain", domain, "ip", ip, "port1", port1, "port2", port2, "port3", port3, "extra", extra);
        if (reply.ok()) {
            return rows(reply);
        }
        return "3".equals(reply.error) ? new ArrayList<Map<String, String>>() : null;
    }

    /** IEEE server: "15" reads (dotted IP, decimal port), "16" writes the IP as 8 hex digits and the port as 4, as the ECU takes them. Row 0 {command, result, domain, ip, port1}. */
    public List<Map<String, String>> queryServer(String code, String domain, String ip, String port1, String port2, String port3, String extra) {
        return commandResult(code, exchange("server", code, null, "domain", domain, "ip", ip, "port1", port1, "port2", port2, "port3", port3, "extra", extra));
    }

    /** Row 0 {command, result "0"|"1"|"-1", …}; [] for a wrong ECU id, null when no reply. */
    private static List<Map<String, String>> commandResult(String code, Reply reply) {
        if (reply.ok()) {
            List<Map<String, String>> list = rows(reply);
            if (list.isEmpty()) {
                // An accepted reply with no rows still gets a row 0, so command and result can be
                // set.
                list.add(new HashMap<String, String>());
            }
            list.get(0).put("command", code);
            list.get(0).put("result", "0");
            return list;
        }
        // An ECU timeout gives "-1", refused gives "1", a wrong ECU id gives [], and no reply
        // gives null.
        if ("2".equals(reply.error)) {
            return one("command", code, "result", "-1");
        }
        if ("1".equals(reply.error)) {
            return one("command", code, "result", "1");
        }
        return "3".equals(reply.error) ? new ArrayList<Map<String, String>>() : null;
    }

    /** "01" reads {lfdi, sfdi, pin} (pin "000000"), "02" writes the pin. Row 0 {command, result}. */
    public List<Map<String, String>> queryParameters(String code, String pin) {
        return commandResult(code, exchange("ieee_param", code, null, "pin", pin));
    }

    /** "01" logs in, "02" changes the account: "0" OK, "1" wrong or refused, "-1" timeout, null when no reply. */
    public String submitAccountRequest(String code, String account, String password, String newAccount, String newPassword) {
        Reply reply = exchange("account", code, null, "account", account, "password", password, "new_account", newAccount, "new_password", newPassword);
        if (reply.ok()) {
            return "0";
        }
        if ("2".equals(reply.error)) {
            return "-1";
        }
        // A wrong ECU id also gives "1".
        return NO_REPLY.equals(reply.error) ? null : "1";
    }

    /** "01" reads {result, encry_status, passwd_status, encry_timeout}; "02" saves the code, "03" code and timeout. Row 0 result "0"|"1"|"-1". */
    public List<Map<String, String>> fetchSecurityStatus(String code, String encCode, String timeout) {
        Reply reply = exchange("security", code, null, "code", encCode, "timeout", timeout);
        if (reply.ok()) {
            List<Map<String, String>> list = rows(reply);
            if (list.isEmpty()) {
                list.add(new HashMap<String, String>());
            }
            list.get(0).put("result", "0");
            return list;
        }
        if ("1".equals(reply.error)) {
            return one("result", "1");
        }
        // Unlike commandResult, no reply gives result "-1", the same as an ECU timeout.
        return "3".equals(reply.error) ? new ArrayList<Map<String, String>>() : EcuClient.<String>one("result", "-1");
    }

    // ---- third-party devices, max power, protection ----

    /** Third-party device IDs (IDThird): "02" reads {uid, factory, type, address, rate, visible, ecu_id}, "01" writes the list. */
    public List<Map<String, Object>> sendCommand(String code, List<Map<String, Object>> items) {
        Reply reply = exchange("third_id", code, items);
        if ("3".equals(reply.error)) {
            // Every key is present but empty, so lists get a complete row.
            return one("uid", "error_ecuid", "factory", "", "type", "", "address", "", "rate", "", "visible", "", "ecu_id", "");
        }
        if (!reply.ok()) {
            return null;
        }
        return "01".equals(code) ? EcuClient.<Object>one("uid", "set_success") : EcuClient.<Object>rows(reply);
    }

    /** Third-party Modbus devices: "01" reads (rows carry projectID, gatewayID, password and the device keys), "02" writes. Row 0 result "0" or "-1". */
    public List<Map<String, String>> sendModbusThirdCommand(String code, List<Map<String, String>> items) {
        Reply reply = exchange("modbus_third", code, items);
        if ("2".equals(reply.error)) {
            return one("result", "-1");
        }
        // Refused, wrong ECU id and no reply all give null.
        if (!reply.ok()) {
            return null;
        }
        List<Map<String, String>> list = rows(reply);
        if (list.isEmpty()) {
            list.add(new HashMap<String, String>());
        }
        for (Map<String, String> row : list) {
            row.put("result", "0");
        }
        return list;
    }

    /** Max power: "01" reads {uid, power_real, power_set}, "02" one value for all, "03" per uid, "04" clears. Rows carry command and result; [] when no reply. */
    public List<Map<String, String>> sendMaxPowerCommand(String code, List<Map<String, String>> items) {
        List<Map<String, String>> sent = new ArrayList<>();
        for (Map<String, String> item : items) {
            Map<String, String> row = new HashMap<>(item);
            // Sent as an integer, so "300.5" goes out as "300". The caller's maps are copied and
            // left unchanged.
            if (row.get("power_set") != null && row.get("power_set").contains(".")) {
                row.put("power_set", row.get("power_set").substring(0, row.get("power_set").indexOf(".")));
            }
            sent.add(row);
        }
        List<Map<String, String>> list = commandResult(code, exchange("max_power", code, sent));
        if (list == null) {
            return new ArrayList<>();
        }
        // The list is empty only for a wrong ECU id, which is reported as result "1".
        if (list.isEmpty()) {
            return one("command", code, "result", "1");
        }
        for (Map<String, String> row : list) {
            row.put("command", code);
            // Every row carries row 0's result.
            row.put("result", list.get(0).get("result"));
        }
        return list;
    }

    /** Grid protection of the ECU: "03" reads [{ty, code:value…}], "02" writes the rows as profile gridCode. Row 0 ty is the profile, "set_success" or "error_ecuid". */
    public List<Map<String, Object>> sendCommand(String code, int n, List<Map<String, Object>> items, String target, String gridCode) {
        Reply reply = exchange("protection", code, items, "n", String.valueOf(n), "target", target, "grid", gridCode);
        if ("3".equals(reply.error)) {
            return one("ty", "error_ecuid");
        }
        if (!reply.ok()) {
            return null;
        }
        return "02".equals(code) ? EcuClient.<Object>one("ty", "set_success") : EcuClient.<Object>rows(reply);
    }

    /** Inverters' protection: "01" reads a page of 10 {uid, allnum, ty, code:value…}, "05" pushes the ECU's profile to every inverter. */
    public List<Map<String, Object>> requestProtectionParams(String code, int page, List<Map<String, Object>> uids, String ecuid, String uid) {
        Reply reply = exchange("protection_inv", code, uids, "page", String.valueOf(page), "ecuid", ecuid, "uid", uid);
        if ("3".equals(reply.error)) {
            return one("uid", "error_ecuid", "ty", "error_ecuid");
        }
        if (!reply.ok()) {
            return null;
        }
        return "05".equals(code) ? EcuClient.<Object>one("uid", "set_success", "ty", "set_success") : EcuClient.<Object>rows(reply);
    }

    // ---- clock, memory ----

    /** Sets the ECU clock (local time yyyyMMddHHmmss): 1 OK, 2 wrong ECU id, 0 failure. */
    public int syncTime(String time) {
        Reply reply = exchange("time", "", null, "time", time);
        // A refused set also gives 0.
        return reply.ok() ? 1 : "3".equals(reply.error) ? 2 : 0;
    }

    /** {date_time (yyyyMMddHHmmss), timezone}; null when no reply. */
    public Map<String, Object> getDateTime() {
        Reply reply = exchange("date_time", "", null);
        return reply.ok() && !reply.data.isEmpty() ? reply.data.get(0) : null;
    }

    public Boolean setTimeZone(String timezone) {
        return result(exchange("timezone", "", null, "timezone", timezone));
    }

    /** KB used; -1 failure, -2 wrong ECU id. */
    public int queryMemorySize() {
        Reply reply = exchange("memory", "", null);
        if (reply.ok()) {
            try {
                // A missing size_kb reads as "", fails the parse, and gives -1.
                return Integer.parseInt(first(reply, "size_kb"));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return "3".equals(reply.error) ? -2 : -1;
    }

    // ---- inverter control lists ----

    public List<Map<String, Object>> sendIrdCommand(String code, List<Map<String, Object>> rows) {
        return uidMarked(exchange("ird", code, rows), "01".equals(code));
    }

    public List<Map<String, Object>> gfdiRequest(String code, List<Map<String, Object>> rows) {
        return uidMarked(exchange("gfdi", code, rows), "01".equals(code));
    }

    public List<Map<String, Object>> sendSwitchCommand(String code, List<Map<String, Object>> rows) {
        return uidMarked(exchange("remote_switch", code, rows), "01".equals(code));
    }

    /** RSD: "3" reads {uid, status} ({uid:nouid} when there is none); "0"/"1"/"2" reply {uid:success} or {uid:fail}. */
    public List<Map<String, Object>> sendRsdCommand(String code, List<Map<String, Object>> rows) {
        Reply reply = exchange("rsd", code, rows);
        boolean read = "3".equals(code);
        if (reply.ok()) {
            if (!read) {
                return one("uid", "success");
            }
            return reply.data.isEmpty() ? EcuClient.<Object>one("uid", "nouid", "status", "") : EcuClient.<Object>rows(reply);
        }
        // A wrong ECU id gives [] on a read and null on a write. A refused call, read or write,
        // gives {uid:fail}.
        if ("3".equals(reply.error)) {
            return read ? new ArrayList<Map<String, Object>>() : null;
        }
        return "1".equals(reply.error) ? EcuClient.<Object>one("uid", "fail") : null;
    }

    /** Row 0 status "1"/"0" with addr and rate (decimal 1..12) on a read, "set_success" after a write, "fail" if refused. The baud code is sent in hex. */
    public List<Map<String, Object>> modbusSetting(String op, String enable, String baudCode, String addr) {
        String rate = baudCode;
        try {
            // baudCode is read as hex and sent as its decimal value: "0A" becomes "10" and "0C"
            // becomes "12". Text that is not hex goes out unchanged.
            rate = String.valueOf(Integer.parseInt(baudCode, 16));
        } catch (RuntimeException e) {
        }
        Reply reply = exchange("modbus", op, null, "enable", enable, "rate", rate, "addr", addr);
        if (reply.ok()) {
            return "01".equals(op) ? EcuClient.<Object>rows(reply) : EcuClient.<Object>one("status", "set_success");
        }
        if ("1".equals(reply.error)) {
            return one("status", "fail");
        }
        return "3".equals(reply.error) ? new ArrayList<Map<String, Object>>() : null;
    }

    /** {uid, level}; {uid:error_ecuid} for a wrong ECU id, null when no reply. */
    public List<Map<String, Object>> fetchSignalLevels() {
        return uidMarked(exchange("signal_level", "", null), true);
    }

    /** {uid, short_address}, row 0 also network_progress (0..100); each call lets the ECU give out the next address. */
    public List<Map<String, Object>> fetchRows() {
        Reply reply = exchange("short_address", "", null);
        if (reply.ok()) {
            return rows(reply);
        }
        return "3".equals(reply.error) ? new ArrayList<Map<String, Object>>() : null;
    }

    /** {signal_channel} (hex "0B".."1A"); empty on failure. */
    public Map<String, Object> fetchSignalInfo() {
        return firstOrEmpty(exchange("channel", "01", null));
    }

    public Boolean setChannelForAll(String currentChannel, String newChannel) {
        return result(exchange("channel", "02", null, "cur", currentChannel, "new", newChannel));
    }

    public Boolean setChannelForUids(String currentChannel, String newChannel, String uids) {
        return result(exchange("channel", "03", null, "cur", currentChannel, "new", newChannel, "uids", uids));
    }

    /** "0"/"1" set, "2" reads: row 0 {command, serviceMode}; [] on failure. */
    public List<Map<String, String>> setServiceMode(String mode) {
        Reply reply = exchange("service_mode", mode, null);
        if (!reply.ok() || reply.data.isEmpty()) {
            return new ArrayList<>();
        }
        List<Map<String, String>> list = rows(reply);
        // The reply has at least one row here, so row 0 exists.
        list.get(0).put("command", mode);
        return list;
    }

    // ---- inverter UID list (ID management) ----

    /** {uid} rows as the ECU holds them; {uid:error_ecuid} for a wrong ECU id, null when no reply. */
    public List<Map<String, Object>> getUidList() {
        return uidMarked(exchange("uid_list", "01", null), true);
    }

    /** Replaces the ECU's UID list. */
    public Boolean setUidList(List<String> uids) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (String uid : uids) {
            Map<String, Object> item = new HashMap<>();
            item.put("uid", uid);
            items.add(item);
        }
        // Each uid becomes one {uid} item, in the order given.
        return result(exchange("uid_list", "02", items));
    }

    // ---- network, meter ----

    /** {dhcp "1"/"0", ip, mask, gateway, dns1, dns2, mac}; null when no reply. */
    public Map<String, Object> getNetworkInfo() {
        Reply reply = exchange("network", "01", null);
        return reply.ok() && !reply.data.isEmpty() ? reply.data.get(0) : null;
    }

    public Boolean setNetwork(String dhcp, String ip, String mask, String gateway, String dns1, String dns2) {
        return result(exchange("network", "02", null, "dhcp", dhcp, "ip", ip, "mask", mask, "gateway", gateway, "dns1", dns1, "dns2", dns2));
    }

    /** {meter_enable, zero_export, zero_export_power, redundant_energy, redundant_energy_value, meter_type, phase_a, phase_b, phase_c (UIDs joined by ",")}; null when no reply. */
    public Map<String, Object> getMeterSettings() {
        Reply reply = exchange("meter", "01", null);
        return reply.ok() && !reply.data.isEmpty() ? reply.data.get(0) : null;
    }

    /** Writes the given keys of getMeterSettings. */
    public Boolean setMeterSettings(Map<String, String> settings) {
        List<Map<String, String>> items = new ArrayList<>();
        // The whole map goes out as the single item.
        items.add(settings);
        return result(exchange("meter", "02", items));
    }

    /** The meter charts' request: the caller's unterminated JSON object, completed with the ECU id. */
    public List<Map<String, String>> sendRequest(String partialJson) {
        // partialJson must be an open object ready for one more member, for example ending in a
        // comma after its last pair. quote() escapes the id.
        Reply reply = send(partialJson + "\"ECU_ID\":" + JSONObject.quote(ecuId) + "}");
        if (reply.ok()) {
            // An accepted empty reply and an ECU timeout both return an emptyData row, told apart
            // by "error"; other failures give [].
            return reply.data.isEmpty() ? EcuClient.<String>one("emptyData", "0", "error", "0") : EcuClient.<String>rows(reply);
        }
        return "2".equals(reply.error) ? EcuClient.<String>one("emptyData", "0", "error", "2") : new ArrayList<Map<String, String>>();
    }

    // ---- Wi-Fi ----

    /** "00" phone Wi-Fi, "01" module web setup, "02" through the ECU; "fail" if refused, null when no reply. */
    public String getConnectionMode() {
        Reply reply = exchange("wifi_mode", "", null);
        if (reply.ok()) {
            return first(reply, "mode");
        }
        return NO_REPLY.equals(reply.error) ? null : "fail";
    }

    /** The network the ECU has joined, "" if none, null when no reply. */
    public String getDeviceSsid() {
        Reply reply = exchange("sta_ssid", "", null);
        return reply.ok() ? first(reply, "ssid") : null;
    }

    /** {ssid, level, encrymode} rows the ECU sees; null when no reply. */
    public List<Map<String, Object>> getDeviceWifiList() {
        Reply reply = exchange("sta_scan", "", null);
        return reply.ok() ? EcuClient.<Object>rows(reply) : null;
    }

    /** Lets the ECU join ssid; returns the SSID it is joined to afterwards ("" if none), null when no reply. */
    public String sendConnectCommand(String encrymode, String ssid, String password) {
        Reply reply = exchange("sta_connect", "", null, "encrymode", encrymode, "ssid", ssid, "password", password);
        return reply.ok() ? first(reply, "ssid") : null;
    }

    /** "00" OK, "01" communication error, "02" bad password, null when no reply. */
    public String setAccessPoint(String ssid, String password) {
        Reply reply = exchange("ap_set", "", null, "ssid", ssid, "password", password);
        if (reply.ok()) {
            return "00";
        }
        if ("1".equals(reply.error)) {
            // A refused request is reported as a bad password.
            return "02";
        }
        return NO_REPLY.equals(reply.error) ? null : "01";
    }

    public List<Map<String, Object>> fetchWlanDetails() {
        Reply reply = exchange("wlan_detail", "", null);
        if (reply.ok()) {
            return rows(reply);
        }
        if ("1".equals(reply.error) || "2".equals(reply.error)) {
            // Refused or timed out gives one row with apmac "wlanerror" and every other key empty.
            return one("apmac", "wlanerror", "apip", "", "apnetmask", "", "apgateway", "", "stamac", "", "staip", "", "stanetmask", "", "stagateway", "");
        }
        return "3".equals(reply.error) ? new ArrayList<Map<String, Object>>() : null;
    }

    /** The phone's own Wi-Fi (mode "00"). */
    public String getConnectedSsid(WifiManager wifiManager) {
        WifiInfo info = wifiManager.getConnectionInfo();
        // Android reports "<unknown ssid>" or network id -1 when the phone is not connected or the
        // SSID may not be read.
        if (info == null || info.getSSID() == null || info.getNetworkId() == -1 || "<unknown ssid>".equals(info.getSSID())) {
            return "Disconnected";
        }
        // SSIDs that decode as UTF-8 come back in double quotes, which are stripped here.
        return info.getSSID().replace("\"", "");
    }

    public List<Map<String, Object>> scanWifi(WifiManager wifiManager) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<ScanResult> results = wifiManager.getScanResults();
        for (int i = 0; results != null && i < results.size(); i++) {
            ScanResult result = results.get(i);
            String caps = result.capabilities == null ? "" : result.capabilities;
            Map<String, Object> item = new HashMap<>();
            item.put("ssid", result.SSID);
            // Shifts dBm onto a positive scale: -60 dBm becomes 65.
            item.put("level", result.level + 125);
            // WPA2 is tested before WPA because "WPA2" also contains "WPA". For example,
            // "[WPA2-PSK-CCMP][ESS]" gives "03".
            item.put("encrymode", caps.contains("WPA2") ? "03" : caps.contains("WPA") ? "02" : caps.contains("WEP") ? "01" : "00");
            list.add(item);
        }
        return list;
    }

    public boolean connectWifiNetwork(WifiManager wifiManager, String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration needs text SSIDs and passphrases in double quotes; without a password
        // the network is set up as open.
        config.SSID = "\"" + ssid + "\"";
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure. Passing true to enableNetwork disables the other
        // networks so that this one is joined.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }
}
