// Stand-in for the ECU device: a small TCP server on localhost that answers EcuClient's JSON lines from in-memory ECU state.
package com.elbetia.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * One request per connection: a JSON line {"Command_Id","Command",params…,"items":[…],"ECU_ID"} in, one line
 * {"APS":"ANS","Command_Id","Command","error":"0|1|2|3","data":[…]} out (0 OK, 1 refused, 3 ECU_ID not this ECU's).
 * Every value is a String. Writes change the state, and reads are computed from it: an inverter is online when it is
 * on, not shut down by RSD, its GFDI flag is "1" and its channel is the ECU's; its panel power follows the sun of the
 * ECU clock, capped by its max power.
 */
public class EcuStandIn {

    public String ecuId = "216000012345";
    public String version = "ECU-C-Z C1.2.9";
    public String model = "ECU-C-Z";
    public String gridStandard = "IEEE 1547";
    public String language = "00";
    public String timezone = TimeZone.getDefault().getID();
    public long clockOffset = 0;
    /** when the ECU started storing data (memory grows by 12 KB a day from then) */
    public long installed = System.currentTimeMillis() - 400 * 86400000L;
    public String wifiMode = "02";
    public String gprsSwitch = "1";
    public final Map<String, String[]> servers = new LinkedHashMap<>();
    public String lfdi = "3E4F45AB31EDFE5B67E343E5E4562E31984E23E5";
    public String pin = "111115";
    public String account = "admin";
    public String password = "admin123";
    public String encryStatus = "1", passwdStatus = "1", encryCode = "12345678", encryTimeout = "240";
    public String modbusStatus = "1", modbusRate = "8", modbusAddr = "4";
    public String serviceMode = "0";
    public String apSsid = "ECU-WIFI_012345", apPassword = "88888888";
    public String staSsid = "";
    /** networks the ECU can see: ssid -> {key, encrymode, level} */
    public final Map<String, String[]> networks = new LinkedHashMap<>();
    public String channel = "10";
    public final List<Map<String, String>> thirdIds = new ArrayList<>();
    public final Map<String, String> modbusCredentials = new LinkedHashMap<>();
    public final List<Map<String, String>> modbusDevices = new ArrayList<>();
    public String protectionTy = "0";
    public final Map<String, String> protection = new LinkedHashMap<>();
    public final Map<String, String> network = new LinkedHashMap<>();
    public final Map<String, String> meter = new LinkedHashMap<>();
    public final List<Inverter> inverters = new ArrayList<>();
    /** warning bits the ECU reports in the system check: 12 hex digits, byte j (from the left) bit i = warning j_i */
    public String ecuWarningInfo = "000000000000";
    /** the ECU utility's health (flag 2) and the device-status result: "1" normal, anything else abnormal */
    public String health = "1", deviceStatusResult = "1";
    /** false: the ECU info answer carries no inverter counts */
    public boolean inverterCounts = true;

    public static class Inverter {
        public String uid, type;
        public boolean on = true;
        public String rsd = "00", gfdi = "1", ird = "255", irdResult = "1", channel, protectionTy = "0";
        public int maxPower = 65535, shortAddress = 0, level;
        /** the inverter's warning bits, coded like ecuWarningInfo */
        public String warning = "000000000000";
        public final Map<String, String> protection = new LinkedHashMap<>();

        int panels() {
            return "02".equals(type) || "03".equals(type) ? 4 : "00".equals(type) ? 1 : 2;
        }
    }

    private ServerSocket server;

    public EcuStandIn() {
        servers.put("update", new String[]{"update.example.com", "127.0.0.1", "9219", "9219", "9219"});
        servers.put("data", new String[]{"data.example.com", "127.0.0.1", "8995", "8996", "8997"});
        servers.put("remote", new String[]{"remote.example.com", "127.0.0.1", "8997", "8997", "8997"});
        servers.put("wireless", new String[]{"wireless.example.com", "127.0.0.1", "9220", "9220", "9220"});
        servers.put("ieee", new String[]{"ieee.example.com", "192.168.0.1", "8080", "0", "0"});
        networks.put("HomeNet", new String[]{"home1234", "03", "80"});
        networks.put("Office", new String[]{"office12", "02", "55"});
        networks.put("OpenCafe", new String[]{"", "00", "30"});
        modbusCredentials.put("projectID", "1001");
        modbusCredentials.put("gatewayID", "21");
        modbusCredentials.put("password", "123456");
        network.put("dhcp", "1");
        network.put("ip", "192.168.1.100");
        network.put("mask", "255.255.255.0");
        network.put("gateway", "192.168.1.1");
        network.put("dns1", "192.168.1.1");
        network.put("dns2", "8.8.8.8");
        network.put("mac", "80:97:1B:01:23:45");
        meter.put("meter_enable", "0");
        meter.put("zero_export", "0");
        meter.put("zero_export_power", "0");
        meter.put("redundant_energy", "0");
        meter.put("redundant_energy_value", "0");
        meter.put("meter_type", "1");
        meter.put("phase_a", "");
        meter.put("phase_b", "");
        meter.put("phase_c", "");
        for (int i = 1; i <= 6; i++) {
            addInverter("80600001234" + i, i % 2 == 1 ? "01" : "02");
        }
    }

    public synchronized Inverter addInverter(String uid, String type) {
        Inverter inverter = new Inverter();
        inverter.uid = uid;
        inverter.type = type;
        inverter.channel = channel;
        inverter.level = 170 + 8 * (inverters.size() % 6);
        inverters.add(inverter);
        return inverter;
    }

    /** Starts on 127.0.0.1 at the given port (0 = any free port); returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        if (server.isClosed()) {
                            break; // accepted while stop() closed the socket: dropped unanswered
                        }
                        socket.setSoTimeout(15000);
                        String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                        if (line == null) {
                            continue;
                        }
                        Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                        out.write(answer(line) + "\n");
                        out.flush();
                    } catch (IOException e) {
                    }
                }
            }
        }, "ecu-stand-in");
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
        }
    }

    synchronized String answer(String line) {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(line);
            String type = request.optString("Command_Id");
            String code = request.optString("Command");
            reply.put("APS", "ANS");
            reply.put("Command_Id", type);
            reply.put("Command", code);
            List<Map<String, String>> items = new ArrayList<>();
            JSONArray array = request.optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(map(array.getJSONObject(i)));
            }
            List<Map<String, String>> data = new ArrayList<>();
            String id = request.optString("ECU_ID");
            String error;
            if (!id.isEmpty() && !id.equals(ecuId) && !"settings".equals(type)) {
                error = "3";
            } else {
                error = handle(type, code, map(request), items, data) ? "0" : "1";
            }
            reply.put("error", error);
            JSONArray rows = new JSONArray();
            for (Map<String, String> row : data) {
                rows.put(new JSONObject(row));
            }
            reply.put("data", rows);
        } catch (JSONException e) {
            return "{\"APS\":\"ANS\",\"error\":\"1\",\"data\":[]}";
        }
        return reply.toString();
    }

    private static Map<String, String> map(JSONObject o) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!(o.opt(key) instanceof JSONArray)) {
                map.put(key, o.optString(key));
            }
        }
        return map;
    }

    private static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }

    private Inverter inverter(String uid) {
        for (Inverter inverter : inverters) {
            if (inverter.uid.equals(uid)) {
                return inverter;
            }
        }
        return null;
    }

    /** Fills data for one request; false refuses it. */
    private boolean handle(String type, String code, Map<String, String> p, List<Map<String, String>> items, List<Map<String, String>> data) {
        long now = now();
        switch (type) {
            case "settings":
                data.add(row("ecu_id", ecuId, "ecu_version", version, "ecu_model", model, "grid_standard", gridStandard, "language", language));
                return true;
            case "language":
                if (!code.matches("0[0-4]")) {
                    return false;
                }
                language = code;
                return true;
            case "home":
                data.add(row("ecu_id", ecuId, "lifetime_energy", format(lifetimeEnergy(now)), "today_energy", format(dayEnergy(now, now)),
                        "last_system_power", String.valueOf(systemPower(now)), "inverter_number", String.valueOf(inverters.size()),
                        "inverter_number_online", String.valueOf(onlineCount()), "date_time", stamp(now, "yyyyMMddHHmmss"),
                        "timezone", timezone, "grid_standard", gridStandard, "ecu_version", version, "ecu_model", model));
                return true;
            case "inverters":
                for (Inverter inverter : inverters) {
                    data.add(inverterRow(inverter, now));
                }
                return true;
            case "power":
                long day = parse(p.get("date"), "yyyyMMdd");
                for (long t = day; t < day + 86400000L && t <= now; t += 300000L) {
                    data.add(row("time", stamp(t, "HHmm"), "power", String.valueOf(systemPower(t))));
                }
                return true;
            case "energy":
                if ("02".equals(code)) {
                    Calendar month = calendar(now);
                    month.set(Calendar.DAY_OF_MONTH, 1);
                    month.add(Calendar.MONTH, -11);
                    for (int m = 0; m < 12; m++, month.add(Calendar.MONTH, 1)) {
                        data.add(row("date", stamp(month.getTimeInMillis(), "yyyyMM01"), "energy", format(monthEnergy(month.getTimeInMillis(), now))));
                    }
                } else {
                    int days = "01".equals(code) ? 31 : 7;
                    for (int d = days - 1; d >= 0; d--) {
                        long t = now - d * 86400000L;
                        data.add(row("date", stamp(t, "yyyyMMdd"), "energy", format(dayEnergy(t, now))));
                    }
                }
                return true;
            case "53":
                return meterData(code, p, now, data);
            case "ecu_info":
                data.add(inverterCounts ? row("inverter_number", String.valueOf(inverters.size()), "inverter_number_online", String.valueOf(onlineCount())) : row("ecu_id", ecuId));
                return true;
            case "flag":
                data.add(row("value", "1".equals(code) ? gprsSwitch : health));
                return true;
            case "gprs_switch":
                if ("0".equals(gprsSwitch) || !code.matches("[12]")) {
                    return false;
                }
                gprsSwitch = code;
                return true;
            case "gprs_info":
                data.add("2".equals(gprsSwitch) ? row("flag", "1", "ip", "10.64.12.7", "dns1", "10.64.0.1", "dns2", "8.8.8.8") : row("flag", "0"));
                return true;
            case "device_status":
                data.add(row("result", deviceStatusResult, "inverterWarningIdNum", "0", "ecuWarningInfo", ecuWarningInfo));
                for (Inverter inverter : inverters) {
                    if (!"000000000000".equals(inverter.warning)) {
                        data.add(row("inverterWarningId", inverter.uid, "inverterWarningInfo", inverter.warning));
                    }
                }
                data.get(0).put("inverterWarningIdNum", String.valueOf(data.size() - 1));
                return true;
            case "server":
                return server(code, p, data);
            case "ieee_param":
                if ("02".equals(code)) {
                    if (!validPin(p.get("pin"))) {
                        return false;
                    }
                    pin = p.get("pin");
                }
                data.add(row("lfdi", lfdi, "sfdi", sfdi(), "pin", pin));
                return true;
            case "account":
                if (!account.equals(p.get("account")) || !password.equals(p.get("password"))) {
                    return false;
                }
                if ("02".equals(code)) {
                    String newAccount = p.get("new_account"), newPassword = p.get("new_password");
                    if (newAccount.length() < 4 || newAccount.length() > 18 || newPassword.length() < 5 || newPassword.length() > 18) {
                        return false;
                    }
                    account = newAccount;
                    password = newPassword;
                }
                return true;
            case "security":
                if ("02".equals(code) || "03".equals(code)) {
                    if (p.get("code").length() != 8) {
                        return false;
                    }
                    if ("03".equals(code)) {
                        if (!p.get("timeout").matches("\\d{2,3}") || Integer.parseInt(p.get("timeout")) < 10 || Integer.parseInt(p.get("timeout")) > 600) {
                            return false;
                        }
                        encryTimeout = p.get("timeout");
                    }
                    encryCode = p.get("code");
                    return true;
                }
                data.add(row("encry_status", encryStatus, "passwd_status", passwdStatus, "encry_timeout", encryTimeout));
                return true;
            case "third_id":
                if ("01".equals(code)) {
                    thirdIds.clear();
                    for (Map<String, String> item : items) {
                        thirdIds.add(row("uid", item.get("uid"), "factory", item.get("factory"), "type", item.get("type"),
                                "address", item.get("address"), "rate", item.get("rate"), "visible", "1", "ecu_id", ecuId));
                    }
                    return true;
                }
                for (Map<String, String> device : thirdIds) {
                    data.add(new LinkedHashMap<>(device));
                }
                return true;
            case "modbus_third":
                if ("02".equals(code)) {
                    if (!items.isEmpty() && items.get(0).containsKey("projectID")) {
                        for (String key : new String[]{"projectID", "gatewayID", "password"}) {
                            modbusCredentials.put(key, items.get(0).get(key));
                        }
                    }
                    modbusDevices.clear();
                    for (Map<String, String> item : items) {
                        if (item.containsKey("deviceModel")) {
                            Map<String, String> device = new LinkedHashMap<>(item);
                            device.keySet().removeAll(modbusCredentials.keySet());
                            device.put("visible", "1");
                            modbusDevices.add(device);
                        }
                    }
                    return true;
                }
                for (Map<String, String> device : modbusDevices) {
                    Map<String, String> r = new LinkedHashMap<>(device);
                    r.putAll(modbusCredentials);
                    data.add(r);
                }
                if (data.isEmpty()) {
                    data.add(new LinkedHashMap<>(modbusCredentials));
                }
                return true;
            case "max_power":
                return maxPower(code, items, now, data);
            case "protection":
                if ("02".equals(code)) {
                    if (!String.valueOf(p.get("grid")).equals(protectionTy)) {
                        protection.clear(); // another grid profile replaces the old one's values
                    }
                    protectionTy = p.get("grid");
                    for (Map<String, String> item : items) {
                        protection.put(item.get("code"), item.get("value"));
                    }
                    return true;
                }
                Map<String, String> profile = row("ty", protectionTy);
                profile.putAll(protection);
                data.add(profile);
                return true;
            case "protection_inv":
                if ("05".equals(code)) {
                    for (Inverter inverter : inverters) {
                        inverter.protectionTy = protectionTy;
                        inverter.protection.clear();
                        inverter.protection.putAll(protection);
                    }
                    return true;
                }
                int page = Math.max(1, Integer.parseInt(p.get("page")));
                for (int i = (page - 1) * 10; i < Math.min(page * 10, inverters.size()); i++) {
                    Inverter inverter = inverters.get(i);
                    Map<String, String> r = row("uid", inverter.uid, "allnum", String.valueOf(inverters.size()), "ty", inverter.protectionTy);
                    r.putAll(inverter.protection);
                    data.add(r);
                }
                return true;
            case "time":
                long set = parse(p.get("time"), "yyyyMMddHHmmss");
                if (set == 0) {
                    return false;
                }
                clockOffset = set - System.currentTimeMillis();
                return true;
            case "date_time":
                data.add(row("date_time", stamp(now, "yyyyMMddHHmmss"), "timezone", timezone));
                return true;
            case "timezone":
                if (!TimeZone.getTimeZone(p.get("timezone")).getID().equals(p.get("timezone"))) {
                    return false;
                }
                timezone = p.get("timezone");
                return true;
            case "memory":
                data.add(row("size_kb", String.valueOf(512 + 12 * (int) ((now - installed) / 86400000L) + inverters.size() * 40)));
                return true;
            case "wifi_mode":
                data.add(row("mode", wifiMode));
                return true;
            case "sta_ssid":
                data.add(row("ssid", staSsid));
                return true;
            case "sta_scan":
                for (Map.Entry<String, String[]> e : networks.entrySet()) {
                    data.add(row("ssid", e.getKey(), "level", e.getValue()[2], "encrymode", e.getValue()[1]));
                }
                return true;
            case "sta_connect":
                String[] net = networks.get(p.get("ssid"));
                staSsid = net != null && (net[0].isEmpty() || net[0].equals(p.get("password"))) ? p.get("ssid") : "";
                data.add(row("ssid", staSsid));
                return true;
            case "ap_set":
                if (!p.get("password").matches("[\\x20-\\x7e]{8,63}") || p.get("ssid").isEmpty()) {
                    return false;
                }
                apSsid = p.get("ssid");
                apPassword = p.get("password");
                return true;
            case "wlan_detail":
                boolean joined = !staSsid.isEmpty();
                data.add(row("apmac", "80:97:1B:01:23:46", "apip", "10.10.0.1", "apnetmask", "255.255.255.0", "apgateway", "10.10.0.1",
                        "stamac", "80:97:1B:01:23:47", "staip", joined ? "192.168.1.101" : "0.0.0.0",
                        "stanetmask", joined ? "255.255.255.0" : "0.0.0.0", "stagateway", joined ? "192.168.1.1" : "0.0.0.0"));
                return true;
            case "rsd":
                if ("3".equals(code)) {
                    for (Inverter inverter : inverters) {
                        data.add(row("uid", inverter.uid, "status", inverter.channel.equals(channel) ? inverter.rsd : "02"));
                    }
                    return true;
                }
                for (Inverter inverter : inverters) {
                    if ("0".equals(code) || "1".equals(code)) {
                        inverter.rsd = "1".equals(code) ? "01" : "00";
                    }
                }
                for (Map<String, String> item : items) {
                    Inverter inverter = inverter(item.get("uid"));
                    if ("2".equals(code) && inverter != null) {
                        inverter.rsd = item.get("status");
                    }
                }
                return true;
            case "gfdi":
                for (Map<String, String> item : items) {
                    Inverter inverter = inverter(item.get("uid"));
                    if ("02".equals(code) && inverter != null) {
                        inverter.gfdi = "1";
                    }
                }
                for (Inverter inverter : inverters) {
                    if ("01".equals(code)) {
                        data.add(row("uid", inverter.uid, "gfdi_flag", inverter.gfdi));
                    }
                }
                return true;
            case "remote_switch":
                for (Map<String, String> item : items) {
                    Inverter inverter = inverter(item.get("uid"));
                    if (!"01".equals(code) && inverter != null) {
                        inverter.on = "0".equals(item.get("status"));
                    }
                }
                for (Inverter inverter : inverters) {
                    if ("01".equals(code)) {
                        data.add(row("uid", inverter.uid, "status", !inverter.channel.equals(channel) ? "2" : inverter.on ? "0" : "1"));
                    }
                }
                return true;
            case "ird":
                for (Map<String, String> item : items) {
                    Inverter inverter = inverter(item.get("uid"));
                    if (inverter != null && ("02".equals(code) || "03".equals(code))) {
                        inverter.ird = item.get("setvalue");
                        inverter.irdResult = item.get("setvalue");
                    } else if (inverter != null && "04".equals(code)) {
                        inverter.ird = "255";
                    }
                }
                for (Inverter inverter : inverters) {
                    if ("01".equals(code)) {
                        data.add(row("uid", inverter.uid, "setvalue", inverter.ird, "result", inverter.irdResult));
                    }
                }
                return true;
            case "modbus":
                if ("02".equals(code)) {
                    modbusStatus = p.get("enable");
                    if ("1".equals(modbusStatus)) {
                        modbusRate = p.get("rate");
                        modbusAddr = p.get("addr");
                    }
                    return true;
                }
                data.add(row("status", modbusStatus, "addr", modbusAddr, "rate", modbusRate));
                return true;
            case "signal_level":
                for (Inverter inverter : inverters) {
                    data.add(row("uid", inverter.uid, "level", String.valueOf(inverter.channel.equals(channel) ? inverter.level : 0)));
                }
                return true;
            case "short_address":
                int assigned = 0;
                for (Inverter inverter : inverters) {
                    if (inverter.shortAddress == 0 && assigned == 0) {
                        assigned = 1;
                        int next = 1;
                        for (Inverter other : inverters) {
                            next = Math.max(next, other.shortAddress + 1);
                        }
                        inverter.shortAddress = next;
                    }
                }
                int done = 0;
                for (Inverter inverter : inverters) {
                    done += inverter.shortAddress > 0 ? 1 : 0;
                    data.add(row("uid", inverter.uid, "short_address", String.valueOf(inverter.shortAddress)));
                }
                if (!data.isEmpty()) {
                    data.get(0).put("network_progress", String.valueOf(done * 100 / inverters.size()));
                }
                return true;
            case "channel":
                if ("01".equals(code)) {
                    data.add(row("signal_channel", channel));
                    return true;
                }
                String newChannel = p.get("new");
                if (!newChannel.matches("(?i)00|0B|0C|0D|0E|0F|1[0-9A]")) {
                    return false;
                }
                if ("02".equals(code)) {
                    channel = newChannel.toUpperCase();
                }
                String uids = p.get("uids") == null ? "" : p.get("uids");
                for (Inverter inverter : inverters) {
                    if ("02".equals(code) || uids.contains(inverter.uid)) {
                        inverter.channel = newChannel.toUpperCase();
                    }
                }
                return true;
            case "service_mode":
                if ("0".equals(code) || "1".equals(code)) {
                    serviceMode = code;
                }
                data.add(row("serviceMode", serviceMode));
                return true;
            case "uid_list":
                if ("02".equals(code)) {
                    List<Inverter> kept = new ArrayList<>();
                    for (Map<String, String> item : items) {
                        Inverter inverter = inverter(item.get("uid"));
                        if (inverter == null) {
                            inverter = addInverter(item.get("uid"), "01");
                        }
                        kept.add(inverter);
                    }
                    inverters.clear();
                    inverters.addAll(kept);
                    return true;
                }
                for (Inverter inverter : inverters) {
                    data.add(row("uid", inverter.uid));
                }
                return true;
            case "network":
                if ("02".equals(code)) {
                    for (String key : new String[]{"dhcp", "ip", "mask", "gateway", "dns1", "dns2"}) {
                        network.put(key, p.get(key));
                    }
                    return true;
                }
                data.add(new LinkedHashMap<>(network));
                return true;
            case "meter":
                if ("02".equals(code)) {
                    for (Map<String, String> item : items) {
                        for (Map.Entry<String, String> e : item.entrySet()) {
                            if (meter.containsKey(e.getKey())) {
                                meter.put(e.getKey(), e.getValue());
                            }
                        }
                    }
                    return true;
                }
                data.add(new LinkedHashMap<>(meter));
                return true;
            default:
                return false;
        }
    }

    private boolean server(String code, Map<String, String> p, List<Map<String, String>> data) {
        String[] slots = {"01update", "02data", "03remote", "09wireless", "15ieee", "04update", "05data", "06remote", "10wireless", "16ieee"};
        String slot = null;
        boolean write = false;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].startsWith(code)) {
                slot = slots[i].substring(2);
                write = i >= 5;
            }
        }
        if (slot == null) {
            return false;
        }
        if (write && "16".equals(code)) {
            // the IEEE server comes in hex (IP 8 digits, port 4) and is read back dotted/decimal
            String ip = p.get("ip"), port = p.get("port1");
            if (!ip.matches("[0-9a-fA-F]{8}") || !port.matches("[0-9a-fA-F]{4}")) {
                return false;
            }
            servers.put(slot, new String[]{p.get("domain"), Integer.parseInt(ip.substring(0, 2), 16) + "." + Integer.parseInt(ip.substring(2, 4), 16)
                    + "." + Integer.parseInt(ip.substring(4, 6), 16) + "." + Integer.parseInt(ip.substring(6, 8), 16),
                    String.valueOf(Integer.parseInt(port, 16)), p.get("port2"), p.get("port3")});
        } else if (write) {
            servers.put(slot, new String[]{p.get("domain"), p.get("ip"), p.get("port1"), p.get("port2"), p.get("port3")});
        }
        String[] s = servers.get(slot);
        data.add(row("domain", s[0], "ip", s[1], "port1", s[2], "port2", s[3], "port3", s[4]));
        return true;
    }

    private boolean maxPower(String code, List<Map<String, String>> items, long now, List<Map<String, String>> data) {
        try {
            if ("02".equals(code)) {
                int value = Integer.parseInt(items.get(0).get("power_set"));
                for (Inverter inverter : inverters) {
                    inverter.maxPower = value;
                }
            } else if ("03".equals(code)) {
                for (Map<String, String> item : items) {
                    Inverter inverter = inverter(item.get("uid"));
                    if (inverter != null) {
                        inverter.maxPower = Integer.parseInt(item.get("power_set"));
                    }
                }
            } else if ("04".equals(code)) {
                for (Inverter inverter : inverters) {
                    boolean listed = items.isEmpty();
                    for (Map<String, String> item : items) {
                        listed |= item.get("uid") == null || inverter.uid.equals(item.get("uid"));
                    }
                    if (listed) {
                        inverter.maxPower = 65535;
                    }
                }
            } else {
                for (Inverter inverter : inverters) {
                    data.add(row("uid", inverter.uid, "power_real", String.valueOf(inverterPower(inverter, now)), "power_set", String.valueOf(inverter.maxPower)));
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private boolean meterData(String code, Map<String, String> p, long now, List<Map<String, String>> data) {
        long day = parse(p.get("date_time"), "yyyy-MM-dd");
        if ("1".equals(code)) {
            for (long t = day; t < day + 86400000L && t <= now; t += 300000L) {
                double pv = systemPower(t) / 3.0, load = 300 + 200 * Math.sin(Math.PI * hour(t) / 24);
                data.add(row("time", stamp(t, "yyyyMMddHHmm"), "power1A", format(load), "power1B", format(load * 0.8), "power1C", format(load * 0.6),
                        "power2A", format(pv), "power2B", format(pv), "power2C", format(pv)));
            }
            return true;
        }
        String period = p.get("period");
        Calendar c = calendar(day);
        int count = "yearly".equals(period) ? 12 : "monthly".equals(period) ? 30 : 7;
        c.add("yearly".equals(period) ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1 - count);
        for (int i = 0; i < count; i++) {
            long t = c.getTimeInMillis();
            double pv = "yearly".equals(period) ? monthEnergy(t, now) : dayEnergy(t, now);
            if (t <= now) {
                data.add(row("date", stamp(t, "yearly".equals(period) ? "yyyyMM" : "yyyyMMdd"), "energy1", format(7.2 * ("yearly".equals(period) ? 30 : 1)), "energy2", format(pv)));
            }
            c.add("yearly".equals(period) ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
        }
        return true;
    }

    private Map<String, String> inverterRow(Inverter inverter, long now) {
        boolean online = online(inverter);
        Map<String, String> r = new LinkedHashMap<>();
        for (String key : new String[]{"grid_frequency", "temperature", "grid_voltage_1", "grid_voltage_2", "grid_voltage_3",
                "pv1_voltage", "pv2_voltage", "pv1_electricity", "pv2_electricity", "pv_output_voltage", "pv_output_electricity",
                "pv_output_power", "pv1_energy", "pv2_energy", "pv_output_energy", "machine_code", "temperature_rs"}) {
            r.put(key, "-");
        }
        r.put("match_status", "0");
        r.put("date_time", stamp(now, "yyyyMMddHHmmss"));
        r.put("ecu_model", "01");
        r.put("inverter_id", inverter.uid);
        r.put("inverter_type", inverter.type);
        for (int i = 1; i <= inverter.panels(); i++) {
            r.put("power_" + i, online ? String.valueOf(panelPower(inverter, now)) : "-");
        }
        if (online) {
            r.put("grid_frequency", "50.0");
            r.put("temperature", "35");
            r.put("grid_voltage_1", "230");
        }
        r.put("equipment_status", online ? "1" : "0");
        r.put("rapid_shutdown_status", inverter.rsd);
        r.put("rssi", String.valueOf(inverter.channel.equals(channel) ? inverter.level : 0));
        for (String key : new String[]{"mos_status", "pv1_status", "pv2_status", "off_times", "shutdown_num", "mos_close_num"}) {
            r.put(key, "0");
        }
        r.put("version", "1");
        return r;
    }

    private boolean online(Inverter inverter) {
        return inverter.on && "00".equals(inverter.rsd) && "1".equals(inverter.gfdi) && inverter.channel.equals(channel);
    }

    private int onlineCount() {
        int n = 0;
        for (Inverter inverter : inverters) {
            n += online(inverter) ? 1 : 0;
        }
        return n;
    }

    /** Watts of one panel at time t: 300 W rated, the sun of the ECU's local hour, a per-day weather and a per-uid factor. */
    private int panelPower(Inverter inverter, long t) {
        double sun = Math.max(0, Math.sin(Math.PI * (hour(t) - 6) / 12));
        long day = (t + TimeZone.getTimeZone(timezone).getOffset(t)) / 86400000L;
        double weather = 0.6 + 0.4 * (day * 7919 % 100) / 100.0;
        double w = 300 * sun * weather * (0.9 + Math.abs(inverter.uid.hashCode()) % 10 / 100.0);
        return (int) Math.min(w, inverter.maxPower / (double) inverter.panels());
    }

    private int inverterPower(Inverter inverter, long t) {
        return online(inverter) ? panelPower(inverter, t) * inverter.panels() : 0;
    }

    private int systemPower(long t) {
        int sum = 0;
        for (Inverter inverter : inverters) {
            sum += inverterPower(inverter, t);
        }
        return sum;
    }

    /** kWh of the day holding t, up to now. */
    private double dayEnergy(long t, long now) {
        Calendar c = calendar(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        double wh = 0;
        for (long s = c.getTimeInMillis(); s < c.getTimeInMillis() + 86400000L && s <= now; s += 300000L) {
            wh += systemPower(s) / 12.0;
        }
        return wh / 1000;
    }

    private double monthEnergy(long t, long now) {
        Calendar c = calendar(t);
        c.set(Calendar.DAY_OF_MONTH, 1);
        int month = c.get(Calendar.MONTH);
        double kwh = 0;
        for (; c.get(Calendar.MONTH) == month && c.getTimeInMillis() <= now; c.add(Calendar.DAY_OF_MONTH, 1)) {
            kwh += dayEnergy(c.getTimeInMillis(), now);
        }
        return kwh;
    }

    private double lifetimeEnergy(long now) {
        return 3650.0 + monthEnergy(now, now);
    }

    private String sfdi() {
        String s = String.valueOf(Long.parseLong(lfdi.substring(0, 9), 16));
        int sum = 0;
        for (char ch : s.toCharArray()) {
            sum += ch - '0';
        }
        return s + (10 - sum % 10) % 10;
    }

    private static boolean validPin(String pin) {
        if (pin == null || !pin.matches("\\d{6}")) {
            return false;
        }
        int sum = 0;
        for (char ch : pin.toCharArray()) {
            sum += ch - '0';
        }
        return sum != 0 && sum % 10 == 0;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private Calendar calendar(long t) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        c.setTimeInMillis(t);
        return c;
    }

    private double hour(long t) {
        return (t + TimeZone.getTimeZone(timezone).getOffset(t)) % 86400000L / 3600000.0;
    }

    private String stamp(long t, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(timezone));
        return format.format(t);
    }

    private long parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(timezone));
        try {
            return format.parse(text).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    private static String format(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    /** Usage: EcuStandIn [port] (default 8899, EcuClient's default). */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = new EcuStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
        System.out.println("ECU stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
