/*
 * Sends configuration requests to a module over one of two channels chosen from the model name: an
 * HTTP client for RAK475/477/473/476 and a framed TCP link for RAK415/425/413/423. Callers set a
 * ResultListener and then call a request method such as getParameters, which records the operation
 * in currentOp and sends it. Replies, errors and timeouts come back through onResult as a status,
 * a text and an operation code. On the TCP path each frame starts a 5-second timer that a reply
 * cancels; if the timer fires first, the failure is reported for currentOp.
 */
package com.nornetix.iotsdk;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class RakModuleConnection {
    /**
     * status is one of the STATUS_ values and operationType one of the OP_ values, or currentOp
     * when a reply cannot be tied to an operation.
     */
    public static interface ResultListener {
        public void onResult(int status, String result, int operationType);
    }

    public static int STATUS_SUCCESS = 200;
    public static int STATUS_FAILURE = 0;
    public static int STATUS_CONNECT_ERROR = -1;

    /**
     * These codes differ from WebConfigClient's command numbers (OP_GET_PARAMS is 2, GET_PARAMS_OP
     * is 4), so the HTTP listener below translates one into the other.
     */
    public static int OP_SEARCH = 6;
    public static int OP_GET_PARAMS = 2;
    public static int OP_SET_PARAMS = 3;
    public static int OP_RESET = 4;
    public static int OP_CERTIFICATE = 0;
    public static int OP_FACTORY_RESET = 5;
    public static int OP_GET_VERSION = 1;

    private String host;
    private String model;
    private int commandPort = 55555;
    private int dataPort = 55556;
    private TcpSocketClient transport = null;
    private WebConfigClient httpClient = null;
    private String password = "admin";
    /**
     * Set by each request method before sending; the timeout task and unmatched replies report
     * under this value.
     */
    private int currentOp;
    /**
     * Empty payload for the get-parameters frame, so that frame is only header plus checksum.
     */
    private byte[] pendingData = new byte[0];
    private ResultListener listener = null;
    private long timeoutMillis = 5000;
    private Timer timer = null;
    private TimerTask timeoutTask = null;

    /**
     * A model outside both lists gets neither client, so its requests send nothing and no callback
     * arrives. For socket models connect() is called here, before setListener can run.
     */
    public RakModuleConnection(String ip, String md) {
        host = ip;
        model = md;
        if (model.equals("RAK475") || model.equals("RAK477") || model.equals("RAK473") || model.equals("RAK476")) {
            initHttpClient();
        }
        else if (model.equals("RAK415") || model.equals("RAK425") || model.equals("RAK413") || model.equals("RAK423")) {
            initSocketTransport();
        }
    }


    public void setListener(ResultListener l) {
        listener = l;
    }

    /**
     * Created once, with this object's password field; the listener turns each HttpResult into
     * exactly one onResult call.
     */
    private void initHttpClient() {
        if (httpClient == null) {
            httpClient = new WebConfigClient(host, password, model);
            httpClient.setListener(new WebConfigClient.ResponseListener() {
                @Override
                public void onResponse(WebConfigClient.HttpResult response) {
                    String str = "";
                    // WebConfigClient leaves statusCode at 0 when the request throws, so network
                    // errors land in the else branch.
                    if (response.statusCode == 200) {
                        if (response.command == WebConfigClient.CERTIFICATE_OP) {
                            listener.onResult(STATUS_SUCCESS, "Certificate success", OP_CERTIFICATE);
                        } else if (response.command == WebConfigClient.GET_VERSION_OP) {
                            // The version is the text between "module_version=" (15 characters,
                            // hence the offset) and the next "&"; if either is missing, success is
                            // still reported with an empty string.
                            int start = response.body.indexOf("module_version=", 0);
                            if (start != -1) {
                                int end = response.body.indexOf("&", start + 15);
                                if (end != -1) {
                                    str = response.body.substring(start + 15, end);
                                }
                            }
                            listener.onResult(STATUS_SUCCESS, str, OP_GET_VERSION);
                        } else if (response.command == WebConfigClient.GET_PARAMS_OP) {
                            listener.onResult(STATUS_SUCCESS, response.body, OP_GET_PARAMS);
                        } else if (response.command == WebConfigClient.SET_PARAMS_OP) {
                            // Only a body exactly equal to result="0" counts as applied; the
                            // status is STATUS_SUCCESS in both branches and only the text differs.
                            if (response.body.equals("result=\"0\"")) {
                                listener.onResult(STATUS_SUCCESS, "Set parameters success, be valid after reset module", OP_SET_PARAMS);
                            } else {
                                listener.onResult(STATUS_SUCCESS, "Set parameters failed", OP_SET_PARAMS);
                            }
                        } else if (response.command == WebConfigClient.RESET_OP) {
                            listener.onResult(STATUS_SUCCESS, "Reset success", OP_RESET);
                        } else if (response.command == WebConfigClient.FACTORY_RESET_OP) {
                            listener.onResult(STATUS_SUCCESS, "Factory reset success", OP_FACTORY_RESET);
                        } else if (response.command == WebConfigClient.SEARCH_OP) {
                            listener.onResult(STATUS_SUCCESS, response.body, OP_SEARCH);
                        } else {
                            listener.onResult(STATUS_FAILURE, "Unknown receive data", currentOp);
                        }
                    } else {
                        if (response.command == WebConfigClient.CERTIFICATE_OP) {
                            listener.onResult(STATUS_FAILURE, "Certificate failed", OP_CERTIFICATE);
                        } else if (response.command == WebConfigClient.GET_VERSION_OP) {
                            listener.onResult(STATUS_FAILURE, "Get version failed", OP_GET_VERSION);
                        } else if (response.command == WebConfigClient.GET_PARAMS_OP) {
                            listener.onResult(STATUS_FAILURE, "Get parameters failed", OP_GET_PARAMS);
                        } else if (response.command == WebConfigClient.SET_PARAMS_OP) {
                            listener.onResult(STATUS_FAILURE, "Set parameters failed", OP_SET_PARAMS);
                        } else if (response.command == WebConfigClient.RESET_OP) {
                            listener.onResult(STATUS_FAILURE, "Reset failed", OP_RESET);
                        } else if (response.command == WebConfigClient.FACTORY_RESET_OP) {
                            listener.onResult(STATUS_FAILURE, "Factory reset failed", OP_FACTORY_RESET);
                        } else if (response.command == WebConfigClient.SEARCH_OP) {
                            listener.onResult(STATUS_SUCCESS, "Search network failed", OP_SEARCH);
                        } else {
                            listener.onResult(STATUS_FAILURE, "Unknown receive data", currentOp);
                        }
                    }
                }
            });
        }
    }

    // Frame layout: command, 0, payload length (low byte, high byte), 0, 0, payload, XOR checksum
    private void sendFrame(byte cmd, byte[] data) {
        if (transport != null) {
            transport.reset();
        }
        // startTimeout cancels any timer left from an earlier frame, so only one timeout is
        // pending.
        startTimeout();
        // The frame is 6 header bytes, the payload and 1 checksum byte. For getParameters' empty
        // payload the bytes are 3, 0, 0, 0, 0, 0 and the checksum 3, which is the XOR of the first
        // six.
        int len = data.length + 6 + 1;
        byte[] sendData = new byte[len];
        sendData[0] = cmd;
        sendData[1] = 0;
        // The length is stored little-endian in two bytes, so only lengths up to 65535 fit; 300
        // gives 0x2C then 0x01.
        sendData[2] = (byte)(data.length & 0xFF);
        sendData[3] = (byte)(data.length >> 8 & 0xFF);
        sendData[4] = 0;
        sendData[5] = 0;
        for (int i = 0; i < data.length; i++) {
            sendData[i + 6] = data[i];
        }
        sendData[data.length + 6] = computeChecksum(sendData, len);
        transport.send(sendData, 0, len);
    }

    private void initSocketTransport() {
        if (transport == null) {
            transport = new TcpSocketClient(host, commandPort, dataPort, TcpSocketClient.DEFAULT_MODE);
            transport.setConnectListener(new TcpSocketClient.ConnectListener() {
                @Override
                public void onConnect(boolean connected) {
                    if (!connected) {
                        listener.onResult(STATUS_CONNECT_ERROR, "Connect error", currentOp);
                    }
                }
            });
            transport.setDataListener(new TcpSocketClient.DataListener() {

                @Override
                public void onDataReceived(byte[] buf, int len) {
                    // Any received data ends the pending request: the timer is cancelled before
                    // the bytes are checked, so a malformed reply is not also reported as a
                    // timeout.
                    if (transport != null) {
                        transport.reset();
                    }
                    cancelTimeout();
                    if (listener != null) {
                        if (len > 0) {
                            // A checksum mismatch, or a len that overruns buf, reports "Check sum
                            // error" under currentOp.
                            if (verifyChecksum(buf, len)) {
                                // Byte 0 is the reply command: 0xF certificate, 0x6 version, 0x3
                                // parameters, 0x5 set, 0x1 reset and 0x2 factory reset; any other
                                // value produces no callback.
                                if (buf[0] == 0xF) {
                                    if (buf[4] == 0) {
                                        listener.onResult(STATUS_SUCCESS, "Certificate success", OP_CERTIFICATE);
                                    } else {
                                        listener.onResult(STATUS_FAILURE, "Certificate failed", OP_CERTIFICATE);
                                    }
                                }
                                else if (buf[0] == 0x6) {
                                    if (len < 7) {
                                        listener.onResult(STATUS_FAILURE, "Get version failed", OP_GET_VERSION);
                                        return;
                                    }
                                    // The version text starts at offset 21, which is 15 bytes into
                                    // the payload that begins at 6, so its length is the payload
                                    // length minus 15. Example: bytes 2 and 3 of 25 and 0 give 10
                                    // characters at offsets 21 to 30. The check accepts this only
                                    // when len is at least 32, leaving the last byte for the
                                    // checksum.
                                    int contentLen = (buf[3] & 0xFF) * 256 + (buf[2] & 0xFF) - 15;
                                    if (contentLen < 0 || 21 + contentLen > len - 1) {
                                        listener.onResult(STATUS_FAILURE, "Get version failed", OP_GET_VERSION);
                                        return;
                                    }
                                    byte[] versionData = new byte[contentLen];
                                    for (int i = 0; i < contentLen; i++) {
                                        versionData[i] = buf[i + 21];
                                    }
                                    String str = new String(versionData);
                                    listener.onResult(STATUS_SUCCESS, str, OP_GET_VERSION);
                                }
                                else if (buf[0] == 0x3) {
                                    if (len < 7) {
                                        listener.onResult(STATUS_FAILURE, "Get parameters failed", OP_GET_PARAMS);
                                        return;
                                    }
                                    // The parameter text is everything between the 6-byte header
                                    // and the checksum byte (len minus 7 bytes), decoded as
                                    // GB2312; the length field is not consulted.
                                    byte[] paramData = new byte[len - 7];
                                    System.arraycopy(buf, 6, paramData, 0, len - 7);
                                    try {
                                        String str = new String(paramData, "gb2312");
                                        listener.onResult(STATUS_SUCCESS, str, OP_GET_PARAMS);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        listener.onResult(STATUS_FAILURE, "Get parameters failed", OP_GET_PARAMS);
                                    }
                                }
                                else if (buf[0] == 0x5) {
                                    listener.onResult(STATUS_SUCCESS, "Set parameters success, be valid after reset module", OP_SET_PARAMS);
                                }
                                else if (buf[0] == 0x1) {
                                    listener.onResult(STATUS_SUCCESS, "Reset success", OP_RESET);
                                }
                                else if (buf[0] == 0x2) {
                                    listener.onResult(STATUS_SUCCESS, "Factory reset success", OP_FACTORY_RESET);
                                }
                            } else {
                                listener.onResult(STATUS_FAILURE, "Check sum error", currentOp);
                            }
                        } else {
                            listener.onResult(STATUS_FAILURE, "Unknown receive data", currentOp);
                        }
                    } else {
                        return;
                    }
                }
            });
            transport.connect();
        }
    }

    /**
     * java.util.Timer runs the task on its own background thread, so a timeout's onResult arrives
     * on that thread.
     */
    private void startTimeout() {
        cancelTimeout();
        timer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (transport != null) {
                    transport.reset();
                }
                // The failure text is chosen from currentOp; the task then cancels its own timer,
                // which ends that Timer's thread.
                if (currentOp == OP_CERTIFICATE) {
                    listener.onResult(STATUS_FAILURE, "Certificate failed", OP_CERTIFICATE);
                }
                else if (currentOp == OP_GET_VERSION) {
                    listener.onResult(STATUS_FAILURE, "Get version failed", OP_GET_VERSION);
                }
                else if (currentOp == OP_GET_PARAMS) {
                    listener.onResult(STATUS_FAILURE, "Get parameters failed", OP_GET_PARAMS);
                }
                else if (currentOp == OP_SET_PARAMS) {
                    listener.onResult(STATUS_FAILURE, "Set parameters failed", OP_SET_PARAMS);
                }
                else if (currentOp == OP_RESET) {
                    listener.onResult(STATUS_FAILURE, "Reset failed", OP_RESET);
                }
                else if (currentOp == OP_FACTORY_RESET) {
                    listener.onResult(STATUS_FAILURE, "Factory reset failed", OP_FACTORY_RESET);
                }
                else if (currentOp == WebConfigClient.SEARCH_OP) {
                    listener.onResult(STATUS_SUCCESS, "Search network failed", OP_SEARCH);
                } else {
                    listener.onResult(STATUS_FAILURE, "Unknown receive data", currentOp);
                }
                cancelTimeout();
            }
        };
        timer.schedule(timeoutTask, timeoutMillis);
    }

    /**
     * Both fields are cleared together, so a call with no timer pending does nothing.
     */
    private void cancelTimeout() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * XORs bytes 0 to len-2 and compares the result with byte len-1. The bytes are sign-extended,
     * but an XOR of sign-extended bytes is itself sign-extended, so the comparison matches the
     * 8-bit XOR. Any exception yields false.
     */
    private boolean verifyChecksum(byte[] buf, int len) {
        int check = 0;
        boolean result = false;
        try {
            for (int i = 0; i < len - 1; i++) {
                check ^= buf[i];
            }
            if (check == buf[len - 1]) {
                result = true;
            }
        }catch(Exception e){}
        return result;
    }

    private byte computeChecksum(byte[] buf, int len) {
        int check = 0;
        for (int i = 0; i < len - 1; i++) {
            check ^= buf[i];
        }
        return (byte)check;
    }

    /**
     * Socket models send frame command 3, HTTP models delegate to WebConfigClient, and other
     * models send nothing.
     */
    public void getParameters() {
        currentOp = OP_GET_PARAMS;
        if (model.equals("RAK475") || model.equals("RAK477") || model.equals("RAK473") || model.equals("RAK476")) {
            if (httpClient != null) {
                httpClient.getParameters();
            }
        }
        else if (model.equals("RAK415") || model.equals("RAK425") || model.equals("RAK413") || model.equals("RAK423")) {
            sendFrame((byte)3, pendingData);
        }
    }
}
