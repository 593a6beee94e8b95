// Stand-in for the Wi-Fi module's web setup pages (model RAK475) that com.nornetix.iotsdk.WebConfigClient calls: a small HTTP server on localhost answering from in-memory module state.
package com.elbetia.standin;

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
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pages, all behind HTTP basic auth (user:password):
 * GET /scanlist.cgi -> [{"ssid":"…" ,"rssi":-45},…] the networks the module sees;
 * GET /parameter.cgi -> wlan_mode=0&sta_ssid=…&sta_sec_mode=…&… the module's settings;
 * POST /parameter.cgi (a form, wlan_mode=0&sta_ssid=…&sta_sec_mode=0|1&sta_psk=…&sta_dhcp=1) -> result="0", stores the station settings.
 */
public class WifiModuleStandIn {

    public String user = "admin";
    public String password = "admin";
    /** networks the module can see: ssid -> rssi in dBm */
    public final Map<String, Integer> networks = new LinkedHashMap<>();
    public String staSsid = "";
    public String staPsk = "";
    public String staSecMode = "0";

    private HttpServer server;

    public WifiModuleStandIn() {
        networks.put("HomeNet", -45);
        networks.put("Office", -70);
        networks.put("OpenCafe", -95);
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

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        String body = readAll(exchange.getRequestBody());
        int status = 200;
        StringBuilder reply = new StringBuilder();
        if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if (path.equals("/scanlist.cgi")) {
            reply.append("[");
            for (Map.Entry<String, Integer> e : networks.entrySet()) {
                reply.append(reply.length() > 1 ? "," : "").append("{\"ssid\":\"").append(e.getKey()).append("\" ,\"rssi\":").append(e.getValue()).append("}");
            }
            reply.append("]");
        } else if (path.equals("/parameter.cgi") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            staSsid = form.containsKey("sta_ssid") ? form.get("sta_ssid") : staSsid;
            staSecMode = form.containsKey("sta_sec_mode") ? form.get("sta_sec_mode") : staSecMode;
            staPsk = "0".equals(staSecMode) ? "" : form.containsKey("sta_psk") ? form.get("sta_psk") : staPsk;
            reply.append("result=\"0\"");
        } else if (path.equals("/parameter.cgi")) {
            reply.append("wlan_mode=0&power_mode=0&ap_ssid=RAK475_Module&sta_ssid=").append(staSsid)
                    .append("&sta_sec_mode=").append(staSecMode).append("&sta_dhcp=1&user_name=").append(user).append("&");
        } else {
            status = 404;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = new WifiModuleStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8898);
        System.out.println("Wi-Fi module stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
