// Stand-in for the account web server that util/EmaApiClient calls: a small HTTP server on localhost keeping accounts and registrations in memory.
package com.elbetia.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints (POST, under any path prefix):
 * checkUserInfoNew (username, password) -> {"resultcode":"0",username,truename,timeZone,country} or {"resultcode":"1"};
 * saveInfoNew (data = {creater:{creater,password}, userinfo:{...}, eculist:[...], ...}) -> {"resultcode":"0"},
 * "4" wrong installer account, "101" username taken, "100" ECU already registered;
 * checkSystemInfoValid?username=&ecu=&code=&country=&state= -> {"code":"1","data":[{usernamecode,ecucode,countrycode,companycode,companymatchcode,msg}]},
 * each "1" or "0"; a non-empty company code must be one of the known companies.
 * A saved registration is an end user: its username is taken and its ECUs are registered,
 * but it is no installer account, so checkUserInfoNew refuses it and it cannot be an upload's creater.
 */
public class AccountWebServer {

    /** installer accounts: username -> {password, truename, timeZone, country "id/cn/en"} */
    public final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    /** every accepted saveInfoNew payload, as parsed JSON */
    public final List<JSONObject> registrations = new ArrayList<>();
    /** the end users' usernames that registrations took */
    private final List<String> users = new ArrayList<>();
    /** ECU ids already registered */
    public final List<String> ecus = new ArrayList<>();
    /** the installer company codes the server knows; a form may leave the code empty */
    private final List<String> companies = Arrays.asList("DEMO01");
    /** when set, every request is answered with this text instead, as a server answering something other than records */
    public String fixedReply;

    private HttpServer server;

    public synchronized void addAccount(String username, String password, String truename, String timeZone, String country) {
        Map<String, String> account = new HashMap<>();
        account.put("password", password);
        account.put("truename", truename);
        account.put("timeZone", timeZone);
        account.put("country", country);
        accounts.put(username, account);
    }

    /** Starts on 127.0.0.1 at the given port (0 = any free port); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        if (query != null) {
            form.putAll(parseForm(query));
        }
        String reply;
        if (fixedReply != null) {
            reply = fixedReply;
        } else if (path.endsWith("/checkUserInfoNew")) {
            reply = checkUser(form.get("username"), form.get("password"));
        } else if (path.endsWith("/saveInfoNew")) {
            reply = saveInfo(form.get("data"));
        } else if (path.endsWith("/checkSystemInfoValid")) {
            reply = checkSystemInfo(form);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    synchronized String checkUser(String username, String password) {
        Map<String, String> account = username == null ? null : accounts.get(username);
        JSONObject reply = new JSONObject(true);
        if (account == null || !account.get("password").equals(password)) {
            reply.put("resultcode", "1");
        } else {
            reply.put("resultcode", "0");
            reply.put("username", username);
            reply.put("truename", account.get("truename"));
            reply.put("timeZone", account.get("timeZone"));
            reply.put("country", account.get("country"));
        }
        return reply.toJSONString();
    }

    synchronized String saveInfo(String data) {
        JSONObject reply = new JSONObject(true);
        JSONObject info;
        try {
            info = JSON.parseObject(data);
        } catch (Exception e) {
            info = null;
        }
        if (info == null || info.getJSONObject("userinfo") == null) {
            reply.put("resultcode", "2");
            reply.put("resultstring", "bad data");
            return reply.toJSONString();
        }
        JSONObject creater = info.getJSONObject("creater");
        JSONObject user = info.getJSONObject("userinfo");
        JSONArray ecuList = info.getJSONArray("eculist") == null ? new JSONArray() : info.getJSONArray("eculist");
        String username = user.getString("username");
        if (creater != null && (!accounts.containsKey(creater.getString("creater"))
                || !accounts.get(creater.getString("creater")).get("password").equals(creater.getString("password")))) {
            reply.put("resultcode", "4");
            reply.put("resultstring", "wrong installer account");
            return reply.toJSONString();
        }
        if (username == null || taken(username)) {
            reply.put("resultcode", "101");
            reply.put("resultstring", "username exists");
            return reply.toJSONString();
        }
        for (int i = 0; i < ecuList.size(); i++) {
            if (ecus.contains(ecuList.getJSONObject(i).getString("ecudevid"))) {
                reply.put("resultcode", "100");
                reply.put("resultstring", "ecu exists");
                return reply.toJSONString();
            }
        }
        for (int i = 0; i < ecuList.size(); i++) {
            ecus.add(ecuList.getJSONObject(i).getString("ecudevid"));
        }
        users.add(username);
        registrations.add(info);
        reply.put("resultcode", "0");
        return reply.toJSONString();
    }

    /** an installer account's or an end user's username */
    private boolean taken(String username) {
        return accounts.containsKey(username) || users.contains(username);
    }

    synchronized String checkSystemInfo(Map<String, String> form) {
        String username = form.get("username");
        String ecu = form.get("ecu");
        JSONObject codes = new JSONObject(true);
        codes.put("usernamecode", username == null || username.isEmpty() || taken(username) ? "0" : "1");
        codes.put("ecucode", ecu == null || !ecu.matches("[0-9]{12}") || ecus.contains(ecu) ? "0" : "1");
        codes.put("countrycode", form.get("country") == null || form.get("country").isEmpty() ? "0" : "1");
        String company = form.get("code");
        // the app shows one message for both: an unknown code neither exists nor matches
        String known = company == null || company.isEmpty() || companies.contains(company) ? "1" : "0";
        codes.put("companycode", known);
        codes.put("companymatchcode", known);
        codes.put("msg", "");
        JSONArray data = new JSONArray();
        data.add(codes);
        JSONObject reply = new JSONObject(true);
        reply.put("code", "1");
        reply.put("data", data);
        return reply.toJSONString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** Usage: AccountWebServer [port] (default 8073, EmaApiClient's default); seeds the installer account installer / installer1. */
    public static void main(String[] args) throws IOException {
        AccountWebServer web = new AccountWebServer();
        web.addAccount("installer", "installer1", "Demo Installer", "500/Africa/Abidjan", "1/中国/China");
        int port = web.start(args.length > 0 ? Integer.parseInt(args[0]) : 8073);
        System.out.println("Account web stand-in on 127.0.0.1:" + port);
    }
}
