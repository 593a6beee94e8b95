package com.nornetix.iotsdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP link to a RAK module's command port. Connecting and sending run in order on one worker
 * thread; a reader thread collects the bytes received since the last reset() and hands them to
 * the DataListener after each read. In DEFAULT_MODE commands and replies share the command port;
 * the data port is the module's transparent-data port and is not opened.
 */
public class TcpSocketClient {
    public static interface ConnectListener {
        public void onConnect(boolean connected);
    }

    public static interface DataListener {
        public void onDataReceived(byte[] buf, int len);
    }

    public static int DEFAULT_MODE = 0;

    private String host;
    private int commandPort;
    /**
     * Connect timeout in milliseconds.
     */
    private int connectTimeout = 5000;
    private Socket socket = null;
    private ConnectListener connectListener = null;
    private DataListener dataListener = null;
    private ExecutorService worker = Executors.newSingleThreadExecutor();
    private byte[] received = new byte[0];

    public TcpSocketClient(String host, int commandPort, int dataPort, int mode) {
        this.host = host;
        this.commandPort = commandPort;
    }

    public void setConnectListener(ConnectListener l) {
        connectListener = l;
    }

    public void setDataListener(DataListener l) {
        dataListener = l;
    }

    /**
     * Connecting and sending share one worker, so a send made right after connect() runs after the
     * attempt. If the attempt fails, the socket stays null and those sends are dropped.
     */
    public void connect() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(host, commandPort), connectTimeout);
                    // Assigned only after a successful connect, so send() never writes to an
                    // unconnected socket.
                    socket = s;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connectListener != null) {
                    // The listener runs on the worker thread, not the UI thread.
                    connectListener.onConnect(socket != null);
                }
                if (socket != null) {
                    startReader(socket);
                }
            }
        });
    }

    private void startReader(final Socket s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[1024];
                try {
                    InputStream in = s.getInputStream();
                    int n;
                    // read returns -1 at end of stream. The loop then ends quietly, as it does on
                    // an error, with no callback.
                    while ((n = in.read(buf)) > 0) {
                        byte[] data;
                        // Shares the lock with reset(), so clearing and appending do not
                        // interleave. Each callback gets everything since the last reset: reads of
                        // 10 then 6 bytes give callbacks of 10 then 16.
                        synchronized (TcpSocketClient.this) {
                            data = Arrays.copyOf(received, received.length + n);
                            System.arraycopy(buf, 0, data, received.length, n);
                            received = data;
                        }
                        if (dataListener != null) {
                            // Called outside the lock on the reader thread. data is never changed
                            // afterwards, since received is replaced rather than modified.
                            dataListener.onDataReceived(data, data.length);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Forgets the bytes received so far; the next reply starts a new buffer. */
    public synchronized void reset() {
        received = new byte[0];
    }

    public void send(byte[] buf, int off, int len) {
        // Copied at call time, so the caller may reuse buf before the write runs.
        final byte[] data = Arrays.copyOfRange(buf, off, off + len);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (socket == null) {
                    return;
                }
                try {
                    socket.getOutputStream().write(data);
                    socket.getOutputStream().flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
