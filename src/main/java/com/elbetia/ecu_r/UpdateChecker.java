/*
 * Checks an FTP server for a newer app build and downloads and installs it. fetchVersionInfo
 * connects, reads a JSON version file and stores its code, name, path and APK name. checkUpdate or
 * promptUpdateIfNewer then compares the stored code with the installed versionCode and offers the
 * update in a dialog. Accepting opens a progress dialog and starts a worker thread that downloads
 * the APK to external storage. The worker reports back through the handler with what=0 (chmod and
 * launch the installer), what=1 (failure toast) or what=2 (progress). One FTPClient is shared by
 * every network method, and the worker writes the progress fields that the handler later reads.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elbetia.ecu_r.BasePackage.StorageHelper;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class UpdateChecker {
    /** The update FTP server's address: one setting, the system properties ftp.host and ftp.port. */
    public static String ftpHost = System.getProperty("ftp.host", "203.0.113.10");
    public static int ftpPort = Integer.parseInt(System.getProperty("ftp.port", "9219"));
    private Context context;
    /**
     * Path of the version JSON, opened on the server after login.
     */
    private String versionPath = "APP/ECUAPP/version.json";
    private int remoteVerCode = -1;
    private String remoteVerName = "";
    private String apkPath = "";
    private String apkName = "";
    private String versionJson = "";
    /**
     * Becomes true once fetchVersionInfo has parsed all four version fields; it does not by itself
     * mean the remote build is newer.
     */
    private Boolean hasUpdate = false;
    private FTPClient client = null;
    /**
     * Last whole download percentage seen, from 0 to 100. updateProgress closes the progress
     * dialog when it reaches 100.
     */
    private int process = 0;
    private int downloadedKb = 0;
    private int totalKb = 0;
    private ProgressDialog progressDialog;

    public UpdateChecker(Context context){
        this.context = context;
        client = new FTPClient();
    }

    /**
     * Accepting records "1" in autoupdate.conf and declining records "0"; write failures are
     * ignored. showProgressDialog runs before startDownloadThread because the handler's progress
     * and failure cases use progressDialog.
     */
    private void showUpdateDialog(Context context){
        int curVerCode = getVersionCode(context);
        String curVerName = getVersionName(context);

        StringBuffer sb = new StringBuffer();
        sb.append(context.getResources().getString(R.string.Current_Version) + curVerName);
        sb.append(context.getResources().getString(R.string.Found_New_Version));
        sb.append(remoteVerName);
        sb.append(context.getResources().getString(R.string.WantUpdate));

        new AlertDialog.Builder(context).setTitle(R.string.Version_Update)
                .setMessage(sb.toString())
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog();
                        StorageHelper helper = new StorageHelper();
                        try {
                            helper.writeFile(context,"1","autoupdate.conf");
                        } catch (IOException e) {}
                        startDownloadThread();
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StorageHelper helper = new StorageHelper();
                        try {
                            helper.writeFile(context,"0","autoupdate.conf");
                        } catch (IOException e) {}
                    }
                }).show();
    }

    /**
     * Only one Message is sent per run. Success means a connection and a completed download,
     * followed by what=0. A false result or any exception falls through to closing the connection
     * and sending what=1.
     */
    private void startDownloadThread(){
        new Thread(){
            Message msg = new Message();
            @Override
            public void run() {
                try {
                    if(connectToServer()) {
                        if(downloadFile(Environment.getExternalStorageDirectory().toString(), apkPath)) {
                            closeConnection();
                            msg.what = 0;
                            handler.sendMessage(msg);
                            return;
                        }
                    }
                }catch(Exception ex){}
                closeConnection();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Returns -1 when the package is not found, so any parsed remote code of 0 or more counts as
     * newer.
     */
    public static int getVersionCode(Context context){
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo("com.elbetia.ecu_r", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ContentValues", e.getMessage());
        }
        return versionCode;
    }

    public static String getVersionName(Context context){
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo("com.elbetia.ecu_r", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ContentValues", e.getMessage());
        }
        return versionName;
    }

    private void showLatestDialog(Context context){
        int curVerCode = getVersionCode(context);
        String curVerName = getVersionName(context);

        StringBuffer sb = new StringBuffer();
        sb.append(context.getResources().getString(R.string.Current_Version) + curVerName);
        sb.append(context.getResources().getString(R.string.Is_Newest));

        new AlertDialog.Builder(context).setTitle(R.string.Version_Update)
                .setMessage(sb.toString())
                .setPositiveButton(R.string.OK, null).show();
    }

    /**
     * Shows the update prompt only for a newer remote code and stays silent otherwise. Nothing
     * happens unless fetchVersionInfo has first set hasUpdate.
     */
    public void promptUpdateIfNewer() {
        if(hasUpdate){
            int curVerCode = getVersionCode(context);
            if(remoteVerCode > curVerCode){
                showUpdateDialog(context);
            }
        }
    }

    /**
     * Like promptUpdateIfNewer, but when the remote code is not newer it shows the "already
     * latest" dialog instead.
     */
    public void checkUpdate() {
        if(hasUpdate){
            int curVerCode = getVersionCode(context);
            if(remoteVerCode > curVerCode){
                showUpdateDialog(context);
            } else {
                showLatestDialog(context);
            }
        }
    }

    /**
     * Values are in KB, taken from downloadedKb and totalKb as written by the download thread just
     * before it sent what=2.
     */
    public void updateProgress(){
        progressDialog.setProgress(downloadedKb);
        progressDialog.setMax(totalKb);
        if(process == 100)
            progressDialog.cancel();
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs this object. Messages from the worker thread are therefore handled there, where
     * the dialogs are shown.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    chmodApk();
                    installApk(context);
                    break;
                case 1:
                    progressDialog.dismiss();
                    Toast.makeText(context, R.string.Download_Failure, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    updateProgress();
                    break;
                default:
                    break;
            }
        }
    };

    public void closeConnection(){
        if(client.isConnected()) {
            try {
                client.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops any open connection first, so each call starts a fresh session. It returns true only
     * when the server's greeting is a positive completion and login then succeeds.
     */
    public synchronized boolean connectToServer() throws IOException {
        if(client.isConnected()) {
            client.disconnect();
        }
        client.setDataTimeout(20000);
        client.setControlEncoding("utf-8");
        client.connect(ftpHost, ftpPort);

        if(FTPReply.isPositiveCompletion(client.getReplyCode()))
        {
            if(client.login("FTP_USERNAME","FTP_PASSWORD"))
            {
                return true;
            }
            else
                return false;
        }
        return false;
    }

    /**
     * Uses passive binary mode and takes the name, size and existence of the remote file from
     * listFiles. An empty listing returns false before any local file is touched.
     */
    public synchronized boolean downloadFile(String savePath, String remoteFilePath) throws IOException {
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        FTPFile[] files = client.listFiles(remoteFilePath);

        if (files.length == 0) {
            return false;
        }

        String fileName =  savePath+"/"+files[0].getName();
        int trunkSize = 1024;
        int fileLen = (int)files[0].getSize();
        File newFile = new File(fileName);
        // An existing file is deleted, so the append-mode stream below starts from an empty file
        // rather than adding to an old copy.
        if (newFile.exists()) {
            File saveFile = new File(fileName);
            saveFile.delete();
        } else {
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int counter = 0;
        int processPctgSent = 0;
        // Bytes per percent. Example: a file of 2,500,000 bytes gives 25,000, so after 50,000
        // bytes processPctgSent is 2. Because 2 is even, a message is posted with downloadedKb 50
        // and totalKb 2500. Only even percentages post messages, which halves the traffic to the
        // handler.
        int processPctg = fileLen / 100;
        try (FileOutputStream out = new FileOutputStream(newFile, true);
             InputStream in = client.retrieveFileStream(remoteFilePath)) {
            int bufTrunkSize = 0;
            byte[] bufReceive = new byte[trunkSize];
            while ((bufTrunkSize = in.read(bufReceive)) != -1) {
                out.write(bufReceive,0,bufTrunkSize);
                counter += bufTrunkSize;

                //进度条
                processPctgSent = (int)(counter / processPctg);
                if (processPctgSent != process) {
                    process = processPctgSent;
                    if (process % 2 == 0) {
                        Message msg = new Message();
                        downloadedKb = counter / 1000;
                        totalKb = fileLen / 1000;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // retrieveFileStream leaves the transfer open, and completePendingCommand reads the
        // server's final reply. Its result decides success even when the copy loop above threw and
        // was caught.
        if (client.completePendingCommand()) {
            return true;
        } else {
            return false;
        }
    }

    public String getCurrentVersionName(){
        return getVersionName(context);
    }

    /**
     * The "%1d KB/%2d KB" format shows downloadedKb out of totalKb. The back key can dismiss the
     * dialog, but a touch outside it cannot.
     */
    public void showProgressDialog(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIcon(R.drawable.ic_launcher_background);
        progressDialog.setTitle(R.string.Downloading);
        progressDialog.setProgressNumberFormat("%1d KB/%2d KB");
        progressDialog.show();
    }

    /**
     * Returns null when listFiles finds nothing at the path. Otherwise it reads the whole stream
     * and decodes it with the platform's default charset.
     */
    public synchronized String readTextFile(String path) throws IOException{
        //用于保存读到的字节
        ByteArrayOutputStream  baos = new ByteArrayOutputStream();
        byte[] content = new byte[1024];
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        FTPFile[] files = client.listFiles(path);

        if (files.length == 0) {
            return null;
        }

        InputStream is = client.retrieveFileStream(path);
        int len;

        while( (len = is.read(content,0,1024))!=-1 ){
            baos.write(content,0,len);
        }
        is.close();
        return new String(baos.toByteArray());
    }

    /**
     * Closes the connection right after reading. If all four keys parse (verCode as an int), the
     * fields are stored and hasUpdate becomes true. If any key fails, all four fields are reset
     * and hasUpdate becomes false. An empty JSON object or a missing file leaves the earlier state
     * unchanged.
     */
    public boolean fetchVersionInfo(){
        try {
            if(connectToServer())
            {
                versionJson = readTextFile(versionPath);
                closeConnection();
                if(versionJson==null)
                    return hasUpdate;
                try {
                    JSONObject versionObj = new JSONObject(versionJson);
                    if(versionObj.length() > 0){
                        try {
                            remoteVerCode = Integer.parseInt(versionObj.getString("verCode"));
                            remoteVerName = versionObj.getString("verName");
                            apkPath = versionObj.getString("apkaddr");
                            apkName = versionObj.getString("apkname");
                            hasUpdate = true;
                        } catch (Exception e){
                            e.printStackTrace();
                            remoteVerCode = -1;
                            remoteVerName = "";
                            apkPath = "";
                            apkName = "";
                            hasUpdate = false;
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    hasUpdate = false;
                }
            }
        } catch (Exception ex) {
            //连接或读取失败时保持原有状态
        }
        return hasUpdate;
    }

    /**
     * Builds the same path that installApk uses from apkName. The downloaded file, which takes its
     * name from the remote apkaddr listing, must carry that same name for both steps to find it.
     */
    public void chmodApk()
    {
        //*.apk路径及名称
        File file = new File(Environment.getExternalStorageDirectory()+"/"+apkName);
        //修改权限
        String command = "chmod 777 "+file;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * From Android N onward, the file is shared through a FileProvider content Uri with read
     * permission granted. Older versions pass a plain file Uri.
     */
    public void installApk(Context context){
        //获取SD卡路径
        File file = new File(Environment.getExternalStorageDirectory(), apkName);
        //执行动作
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //执行的数据类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(context, "com.elbetia.ecu_r", file);//在AndroidManifest中的android:authorities值
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
