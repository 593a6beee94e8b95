/*
 * Sends form-encoded POST requests with OkHttp to a server chosen by useProductionServer, then
 * turns the JSON replies into lists of string maps through JsonUtil.parseRecordList. Each public
 * check method calls sendRequest. sendRequest builds a new client for every call, puts together
 * the URL from protocol, host, port, path and endpoint, and returns the body text, or "" when the
 * request fails. Each caller returns an empty list when it gets an empty reply. serverHost,
 * protocol and apiPath are static, so every call rewrites values that all instances share.
 */
package com.elbetia.ecu_r.util;

import android.util.Log;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.elbetia.ecu_r.BasePackage.EcuDeviceInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class EmaApiClient {
	private int port=80;
	private static boolean useProductionServer = true;
	private static String serverHost = "0.0.0.0";
	private static String protocol="https://";
	private static String apiPath="apsema/ajax/mobile/";
	private static String httpScheme=System.getProperty("ema.scheme", "https") + "://";
	// Server address is a setting (system properties ema.scheme / ema.host / ema.port), by default the production server over https
	public static String productionHost = System.getProperty("ema.host", "api.monitor.example");
	public static int productionPort = Integer.getInteger("ema.port", 8073);
	private static String productionPath = "apsema/ajax/mobile/";
	private static String testHost = "203.0.113.236";
	private static int testPort = 8083;
	private static String testPath = "ema/ajax/mobile/";
	// 校验系统信息
	public List<Map<String, String>> checkSystemInfo(String systemInfo) {
		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// systemInfo is added to the endpoint as the query string exactly as given, so the caller
		// must encode it first; the form body is empty.
		String result = sendRequest("", "checkSystemInfoValid?" + systemInfo);
		if (result != null && !result.isEmpty()) {
			list = JsonUtil.parseRecordList(result);
			if (list.isEmpty()) {
				return resultList;
			}
			// Code "1" adds the data records: for each record, the first key other than msg whose
			// value is "0" adds {error: key, msg: that record's msg}. Keys are checked in the
			// map's iteration order. Example: data [{"ecu":"1","inverter":"0","msg":"m"}] gives
			// [{code:1},{error:inverter,msg:m}].
			if ("1".equals(list.get(0).get("code"))) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("code", list.get(0).get("code"));

				resultList.add(0,map);
				List<Map<String, String>> mlist = JsonUtil.parseRecordList(list.get(0).get("data"));
				for(Map<String, String> map2:mlist){
					Set<String> keys = map2.keySet();
					for(String key:keys){
						map=new HashMap<String, String>();
						if(!"msg".equals(key)){
							if("0".equals(map2.get(key))){
								map.put("error", key);
								map.put("msg", map2.get("msg"));
								resultList.add(map);
								break;
							}
						}
					}
				}
			} else {
				// Any other code returns only that code, with no error entries.
				Map<String, String> map = new HashMap<String, String>();
				map.put("code", list.get(0).get("code"));
				resultList.add(map);

			}
		}
		return resultList;
	}


	public String sendRequest(String params,String url) {
		if (EcuDeviceInfo.isNetworkConnected()) {
			return "";
		}
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Timeouts are 5 s to connect, 10 s to read and 6 s to write.
		builder.connectTimeout(5000L,TimeUnit.MILLISECONDS);
		builder.readTimeout(10L,TimeUnit.SECONDS);
		builder.writeTimeout(6000L,TimeUnit.MILLISECONDS);
		// Connects directly and ignores any proxy configured on the device.
		builder.proxy(Proxy.NO_PROXY);
		OkHttpClient client =builder.build();
		String serverURL="";
		if (useProductionServer) {
			serverHost = productionHost;
			this.port = productionPort;
			protocol=httpScheme;
			apiPath = productionPath;
		} else {
			serverHost = testHost;
			this.port = testPort;
			protocol=httpScheme;
			apiPath = testPath;
		}
		serverURL = protocol + serverHost + ":" + this.port + "/" + apiPath + url;
		// params is sent as is, so callers build it from values already passed through encode().
		RequestBody body=RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),params);
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.addHeader("X-Requested-With", getPackageName());
		requestBuilder.url(serverURL);
		requestBuilder.post(body);
		Call call = client.newCall(requestBuilder.build());
		Response response=null;
		String res="";
		try {
			 response = call.execute();
			if (response.isSuccessful()){
				// The body stream can be read only once, so the text is kept in res.
				res=response.body().string();//获取响应的字符串
			}else{
				Log.i("Communication","execute isFailed");
			}
		} catch (IOException e) {
			// Network failures such as timeouts are only printed, and the method returns "" as it
			// does for non-2xx replies.
			e.printStackTrace();
		}
		return res;
	}

	//产品包名
	private static String getPackageName(){

		// This constant is sent as the X-Requested-With header on every request.
		return "src.arrayapp";
	}

	// 表单参数值编码
	public static String encode(String value) {
		try {
			// Spaces become '+' and reserved characters are percent-encoded, so "a b&c" becomes
			// "a+b%26c".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The platform always supports UTF-8, so this only turns the checked exception into an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}

	// 获取用户信息
	public List<Map<String, String>> checkUserLogin(String userName,String password) {
		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Both values are encoded before being joined, so an '&' or '=' in a password cannot split
		// the form fields.
		String result = sendRequest("username=" + encode(userName)+"&password="+encode(password), "checkUserInfoNew");
		if (!result.isEmpty()) {
			list = JsonUtil.parseRecordList(result);
			// A non-"0" resultcode returns only that code; "0" also copies username, truename,
			// timeZone and country.
			if((list.size()==0)||(!list.get(0).get("resultcode").equals("0"))){
				if(list.size()!=0){
					Map<String, String> map = new HashMap<String, String>();
					map.put("resultcode", list.get(0).get("resultcode"));
					resultList.add(map);
				}
			}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put("resultcode", list.get(0).get("resultcode"));
				map.put("username", list.get(0).get("username"));
				map.put("truename", list.get(0).get("truename"));
				map.put("timeZone", list.get(0).get("timeZone"));
				map.put("country", list.get(0).get("country"));

				resultList.add(map);

			}
		}
		return resultList;
	}

	// 用户注册
	public List<Map<String, String>> saveInfo(String registerInfo) {
		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String result = sendRequest("data=" + encode(registerInfo), "saveInfoNew");
		if (!result.isEmpty()) {
			list = JsonUtil.parseRecordList(result);
			// On failure the result also carries resultstring for display; on success only
			// resultcode is returned.
			if((list.size()==0)||(!list.get(0).get("resultcode").equals("0"))){
				if(list.size()!=0){
					Map<String, String> map = new HashMap<String, String>();
					map.put("resultcode", list.get(0).get("resultcode"));
					map.put("resultstring", list.get(0).get("resultstring"));
					resultList.add(map);
				}
			}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put("resultcode", list.get(0).get("resultcode"));
				resultList.add(map);
			}
		}
		return resultList;
	}
}
