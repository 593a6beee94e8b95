/*
 * Sends configuration requests to a module's built-in web server and returns each reply to one
 * ResponseListener. Each public request method builds a URL from the host and model, plus a form
 * body when saving, and starts an HttpTask. The task does the HTTP exchange on a background thread
 * and passes an HttpResult tagged with the command code to the listener on the main thread.
 * parseScanResults separately turns a scan page into SSID names and fills rssiValues, which
 * getRssiValues exposes.
 */
package com.nornetix.iotsdk;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WebConfigClient {
    /**
     * The code travels with each request and comes back in HttpResult.command so the listener can
     * tell replies apart.
     */
    public static int SAVE_OP = 1;
    public static int RESET_OP = 2;
    public static int CERTIFICATE_OP = 3;
    public static int GET_PARAMS_OP = 4;
    public static int GET_VERSION_OP = 5;
    public static int SET_PARAMS_OP = 6;
    public static int FACTORY_RESET_OP = 7;
    public static int SEARCH_OP = 0;

    private String host = "";
    private String username = "admin";
    private String password = "admin";
    private String model = "";
    private ResponseListener listener;
    private ArrayList<String> rssiValues = new ArrayList<String>();

    /**
     * An empty pwd keeps the default password; username is never reassigned.
     */
    public WebConfigClient(String ip, String pwd, String md) {
        host = ip;
        if (!pwd.matches("")) {
            password = pwd;
        }
        model = md;
    }

    class HttpTask extends AsyncTask<String, Void, HttpResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HttpResult doInBackground(String... params) {
            // params are the URL, the body and the command code as text, in the order sendRequest
            // passes them.
            String url = params[0];
            String httpBody = params[1];
            int op = Integer.parseInt(params[2]);
            HttpResult result = new HttpResult();
            String httpMethod;
            result.command = op;
            // A non-empty body makes the request a POST; an empty body, including saveWifiConfig's
            // for an unknown model, goes out as GET.
            if (!httpBody.equals("")) {
                httpMethod = "POST";
            } else {
                httpMethod = "GET";
            }
            try {
                HttpURLConnection httpCon = (HttpURLConnection) new URL(url).openConnection();
                byte[] body = httpBody.getBytes();
                // Basic authentication of username and password, Base64-encoded without line
                // breaks, is sent with every request.
                String raw = username + ":" + password;
                String base64 = Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP);
                httpCon.setDoInput(true);
                httpCon.setRequestProperty("Accept", "*/*");
                httpCon.setRequestProperty("connection", "close");
                httpCon.setRequestProperty("Authorization", "Basic " + base64);
                if (httpMethod.equals("POST")) {
                    httpCon.setDoOutput(true);
                    httpCon.setRequestProperty("Content-Length", String.valueOf(body.length));
                } else {
                    httpCon.setDoOutput(false);
                }
                httpCon.setRequestMethod(httpMethod);
                httpCon.setConnectTimeout(5000);
                httpCon.setReadTimeout(15000);
                httpCon.connect();
                if (httpMethod.equals("POST")) {
                    OutputStream os = httpCon.getOutputStream();
                    os.write(body);
                    os.flush();
                    os.close();
                }
                // getInputStream comes before getResponseCode, and HttpURLConnection throws there
                // for error statuses; statusCode then stays 0 and the catch returns the partly
                // filled result.
                InputStream is = httpCon.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                result.statusCode = httpCon.getResponseCode();
                String str;
                // Lines are joined without separators, so the reply's line breaks are lost.
                while ((str = rd.readLine()) != null) {
                    result.body += str;
                }
                // The body may carry passwords and keys, so only its size is logged
                Log.d("body", "length " + result.body.length());
                return result;
            } catch (Exception e) {
                Log.e("error", e.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResult response) {
            listener.onResponse(response);
        }
    }

    /**
     * The defaults of status 0 and an empty body are what a failed request delivers.
     */
    public class HttpResult {
        public int statusCode = 0;
        public String body = "";
        public int command;
    }

    private void sendRequest(String url, String body, int cmd) {
        new HttpTask().execute(url, body, Integer.toString(cmd));
    }

    public void saveWifiConfig(String ssid, String pwd) {
        int dhcpMode = 1;
        // pwdString keeps the unencoded password so the emptiness test below sees the value as
        // given.
        String pwdString = pwd;
        String body = "";
        try {
            // The body is a form, so its values are URL-encoded.
            ssid = URLEncoder.encode(ssid, "UTF-8");
            pwd = URLEncoder.encode(pwd, "UTF-8");
        } catch (UnsupportedEncodingException e) {}
        // An empty password selects a body without a key, with security mode 0 where the format
        // has that field; each model family uses its own field names and order, and any other
        // model leaves the body empty.
        if (pwdString.equals("")) {
            if (model.equals("RAK475") || model.equals("RAK477")) {
                body = "wlan_mode=0&sta_ssid=" + ssid + "&sta_sec_mode=0&sta_dhcp=" + dhcpMode;
            } else if (model.equals("RAK473") || model.equals("RAK476")) {
                body = "net_type=STA&ssid=" + ssid + "&sec_mode=0&dhcp_mode=" +  dhcpMode;
            } else if (model.equals("RAK415") || model.equals("RAK425")) {
                body = "wifi_mode=STA&sta_ssid=" + ssid;
            } else if (model.equals("RAK413") || model.equals("RAK423")) {
                body = "net_type=STA&sec_mode=0&dhcp_mode=" +  dhcpMode + "&ssid=" + ssid;
            }
        } else {
            if (model.equals("RAK475") || model.equals("RAK477")) {
                body = "wlan_mode=0&sta_ssid=" + ssid + "&sta_sec_mode=1&sta_psk=" + pwd + "&sta_dhcp=" +  dhcpMode;
            } else if (model.equals("RAK473") || model.equals("RAK476")) {
                body = "net_type=STA&ssid=" + ssid + "&sec_mode=1&psk=" + pwd + "&dhcp_mode=" +  dhcpMode;
            } else if (model.equals("RAK415") || model.equals("RAK425")) {
                body = "wifi_mode=STA&sta_ssid=" + ssid + "&sta_psk="+ pwd;
            } else if (model.equals("RAK413") || model.equals("RAK423")) {
                body = "net_type=STA&sec_mode=1&dhcp_mode=" +  dhcpMode + "&ssid=" + ssid + "&psk=" + pwd;
            }
        }
        // The HTTP family posts to parameter.cgi, and every other model to save_success.html.
        if (model.equals("RAK473") || model.equals("RAK475") || model.equals("RAK476") || model.equals("RAK477")) {
            String url = "http://" + host + "/parameter.cgi";
            sendRequest(url, body, SAVE_OP);
        } else {
            String url = "http://" + host + "/save_success.html";
            sendRequest(url, body, SAVE_OP);
        }
    }

    /**
     * Splits the page on a per-model marker, then reads the SSID between two delimiters and the
     * RSSI between two more. A piece missing any delimiter is skipped, so both lists stay
     * index-aligned. Example: the piece "Home" ,"rssi":-52} gives SSID Home and RSSI -52.
     */
    public ArrayList<String> parseScanResults(String html) {
        ArrayList<String> ssidValues = new ArrayList<String>();
        String splitStr = "";
        String subSplitStr1 = "";
        String subSplitStr2 = "";
        String subSplitStr3 = "";
        String subSplitStr4 = "";
        // Cleared first, so the list holds only the latest parse.
        rssiValues.clear();
        if (model.equals("RAK473") || model.equals("RAK475") || model.equals("RAK476") || model.equals("RAK477")) {
            splitStr = "\"ssid\":";
            subSplitStr1 = "\"";
            subSplitStr2 = "\" ,";
            subSplitStr3 = "\"rssi\":";
            subSplitStr4 = "}";
        } else {
            splitStr = "selectedSSIDChange";
            subSplitStr1 = "'";
            subSplitStr2 = "'";
            subSplitStr3 = "<td class=\"tab_r tab_b\">-";
            subSplitStr4 = "</td>";
        }
        String[] strs = html.split(splitStr);
        for (int i = 0; i < strs.length; i++) {
            int index1 = strs[i].indexOf(subSplitStr1, 0);
            if (index1 == -1) {
                continue;
            }
            index1 += subSplitStr1.length();
            int index2 = strs[i].indexOf(subSplitStr2, index1);
            if (index2 == -1) {
                continue;
            }
            index2 += subSplitStr2.length();
            int index3 = strs[i].indexOf(subSplitStr3, index2);
            if (index3 == -1) {
                continue;
            }
            index3 += subSplitStr3.length();
            int index4 = strs[i].indexOf(subSplitStr4, index3);
            if (index4 == -1) {
                continue;
            }
            ssidValues.add(strs[i].substring(index1, index2 - subSplitStr2.length()));
            String rssi = strs[i].substring(index3, index4);
            // The HTML pattern consumes the minus before the digits, so it is added back here and
            // every stored RSSI starts with "-".
            if (rssi.startsWith("-")) {
                rssiValues.add(rssi);
            } else {
                rssiValues.add("-" + rssi);
            }
        }
        return ssidValues;
    }

    /**
     * Only the HTTP family sends a request; for other models nothing is sent and no response
     * follows.
     */
    public void getParameters() {
        if (model.equals("RAK473") || model.equals("RAK475") || model.equals("RAK476") || model.equals("RAK477")) {
            String url = "http://" + host + "/parameter.cgi";
            sendRequest(url, "", GET_PARAMS_OP);
        }
        else if (model.equals("RAK415") || model.equals("RAK425")) {

        }
        else if (model.equals("RAK413") || model.equals("RAK423")) {

        }
    }

    /**
     * Returns the live list, which the next parseScanResults call clears and refills.
     */
    public ArrayList<String> getRssiValues() {
        return rssiValues;
    }

    /**
     * The empty body makes this a GET; the HTTP family reads scanlist.cgi and other models
     * sta_search.html.
     */
    public void searchNetworks() {
        if (model.equals("RAK473") || model.equals("RAK475") || model.equals("RAK476") || model.equals("RAK477")) {
            String url = "http://" + host + "/scanlist.cgi";
            sendRequest(url, "", SEARCH_OP);
        } else {
            String url = "http://" + host + "/sta_search.html";
            sendRequest(url, "", SEARCH_OP);
        }
    }

    public interface ResponseListener {
        void onResponse(HttpResult result);
    }

    public void setListener(ResponseListener l) {
        listener = l;
    }
}
