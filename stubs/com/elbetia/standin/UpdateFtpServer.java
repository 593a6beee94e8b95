// Stand-in for the app-update FTP host: starts Apache FtpServer on localhost, serving one folder.
package com.elbetia.standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.Collections;

/**
 * Serves a folder that holds APP/ECUAPP/version.json ({verCode, verName, apkaddr, apkname}) and the
 * APK it names, to the user UpdateChecker logs in as. Usage: UpdateFtpServer FOLDER [PORT].
 */
public class UpdateFtpServer {
    private FtpServer server;

    /** Starts serving root on port (0 picks a free one) and returns the port. */
    public int start(String root, int port) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        if (port == 0) {
            java.net.ServerSocket s = new java.net.ServerSocket(0);
            port = s.getLocalPort();
            s.close();
        }
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("FTP_USERNAME");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(root);
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        return port;
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        int port = new UpdateFtpServer().start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 9219);
        System.out.println("Update FTP stand-in serving " + args[0] + " on 127.0.0.1:" + port);
    }
}
