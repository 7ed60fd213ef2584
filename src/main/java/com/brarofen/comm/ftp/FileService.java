package com.brarofen.comm.ftp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.brarofen.base.utils.AutoReleaseWifiLock;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import ftpcore.FtpConstants;
import ftpcore.FtpLog;
import ftpcore.FtpStorage;
import ftpcore.WifiListenerThread;

/**
* The main FTP server service thread. Implements Runnable and contains the
* main listening loop of the server.
*/
public class FileService extends Service implements Runnable {

    /**
     * The tcp port you want the server to listen on.
     * Ports <= 1024 require root access, so use a higher port number if
     * you don't have root.
     */
    protected static int ctrlPort = 1899;
    
    protected static int dataPort = 11899;
    
    protected static String username;
    
    protected static String password;
    
    protected static int idleTimeout = FtpConstants.DEFAULT_IDLE_TIMEOUT;
    
    protected static String encoding = "UTF-8";//中文编码
    
    /**
     * Stores the background thread that listens for incoming TCP connections.
     * This will be null when the server is inactive.
     */
    protected static Thread serverThread = null;

    /**
     * Set to true to signal the server thread to shutdown.
     */
    protected boolean stopRequested = false;

    /**
     * Set to true when it's time for the listen server socket
     * to be created.
     */
    protected static boolean serverEnabled;

    /**
     * Set to true when the user has enabled anonymous logins.
     */
    protected static boolean allowAnonymous;

    /**
     * A server socket that will be used for listening for FTP clients.
     */
    protected ServerSocket serverSocket;

    /**
     * A wifi lock that will be held while the server is running.
     * Prevents the phone from going to sleep mode.
     */
    private AutoReleaseWifiLock wifiLock;

    private WifiListenerThread wifiListenerThread = null;

    /**
     * List of threads that are currently running a session.
     * Note: must be synchronized when it's accessed!
     */
    private List<SessionThread> sessionThreads = new ArrayList<SessionThread>();

    /**
     * Preferences retrieved during loadSettings().
     */
    private static SharedPreferences preferences = null;

    protected static List<String> userNames = new ArrayList<String>();
    protected static List<String> passwords = new ArrayList<String>();
    
    
    /**
     * Called when our service is first created by Android.
     */
    @Override
    public void onCreate() {
        FtpLog.d("ftp server created");
        if (FtpStorage.getContext() == null) {
            Context context = this.getApplicationContext();
            if (context != null)
                FtpStorage.setContext(context);
        }
    }

    
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called when the FTP server thread is starting up.
     */
    public void onStart(Intent intent, int startId) {
        FtpLog.i("start ftp onstart");
        super.onStart(intent, startId);
        
        if (null != intent){
        	String _username = intent.getStringExtra(FtpConstants.EXTRA_USERNAME);
            if (!TextUtils.isEmpty(_username)){
            	String _password = intent.getStringExtra(FtpConstants.EXTRA_PASSWORD);
            	int _ctrlPort = intent.getIntExtra(FtpConstants.EXTRA_CTRL_PORT, 0);
            	int _dataPort = intent.getIntExtra(FtpConstants.EXTRA_DATA_PORT,0);
            	int _idleTimeout = intent.getIntExtra(FtpConstants.EXTRA_IDLE_TIMEOUT, FtpConstants.DEFAULT_IDLE_TIMEOUT);
            	
            	if (_ctrlPort ==0){
            		FtpLog.e("invalid ctrlPort");
            		return;
            	}
            	
            	if (_dataPort ==0){
            		FtpLog.e("invalid dataPort");
            		return;
            	}
            	
            	String _encoding = intent.getStringExtra(FtpConstants.EXTRA_ENCODING);
            	if (_encoding ==null){
            		_encoding = "UTF-8";
            	}
            	
    			setUsername(_username);
    			setPassword(_password);
    			setCtrlPort(_ctrlPort);
    			setDataPort(_dataPort);
    			setIdleTimeout(_idleTimeout);
    			setEncoding(_encoding);
            }
            
            this.stopRequested = false;
			if (serverThread != null) {
                FtpLog.w("Won't start, server thread exists");
                FtpLog.e("Server thread already exists");
                return;
            }
            FtpLog.d("Creating server thread");
            serverThread = new Thread(this);
            serverThread.start();      
        }else{
        	FtpLog.e("intent is null");
        }
    }

    /**
     *
     * Cleans up when the service is stopped. This includes stopping the worker
     * thread and releasing the wifi lock. Note that this cleanup may take some
     * time as it has to wait for the worker thread to finish, and that can take
     * some time if it happens to be copying a file.
     */
    public void onDestroy() {	
        FtpLog.d("onDestroy() Stopping server");
        this.stopRequested = true;
        
        if (serverThread == null) {
            FtpLog.w("Stopping with null serverThread");
            return;
        }

        serverThread.interrupt();

        try {
            serverThread.join(10000); // wait 10 sec for server thread to finish
        } catch (InterruptedException e) {
        }
        
        if (serverThread.isAlive()) {
            FtpLog.w("Server thread failed to exit");
        } else {
            FtpLog.d("serverThread join()ed ok");
            serverThread = null;
        }
        
        try {
            if (serverSocket != null) {
                FtpLog.d("Closing listenSocket");
                serverSocket.close();
            }	
        } catch (IOException e) {
            // Ignore
        }
        releaseWifiLock();
        FtpLog.d("FTPServerService.onDestroy() finished");
    }

    /**
     * Forces the service to stop.
     */
    public void shutdown() {
        Context context = getApplicationContext();
        context.stopService(new Intent(context, FileService.class));
        releaseWifiLock();
    }

    /**
     * Status logging hook; does nothing.
     */
    public static void logStatus(boolean severe, String message) {

    }

    /**
     * 设置控制端口
     */
    public static void setCtrlPort(int ctrlPort) {
        FileService.ctrlPort = ctrlPort;
    }

    /**
     * 获取数据端口
     */
    public static int getDataPort() {
        return dataPort;
    }

    public static void setDataPort(int dataPort) {
        FileService.dataPort = dataPort;
    }

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String username) {
        FileService.username = username;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        FileService.password = password;
    }

    public static String getEncoding() {
        return encoding;
    }

    public static void setIdleTimeout(int idleTimeout) {
        FileService.idleTimeout = idleTimeout;
    }

    public static void setEncoding(String encoding) {
        FileService.encoding = encoding;
    }

    /**
     * Main loop of the FTP server Thread. Responsible for executing the
     * {@link WifiListenerThread} and creating the required state variables.
     */
    public void run() {
        FtpLog.d("Server thread running");
        if (!loadSettings()) {
            shutdown();
            return;
        }
        if (serverEnabled) {
            try {
                createListenSocket();
            } catch (IOException e) {
                FtpLog.w("Error opening port, check your network connection.");
                shutdown();
                return;
            }
        }

        acquireWifiLock();

        FtpLog.d("SwiFTP server ready");
        while (!stopRequested) {
            if (serverEnabled) {
                // Create wifiListenerThread if needed
                if (this.wifiListenerThread != null && !wifiListenerThread.isAlive()) {
                    FtpLog.d("Joining crashed wifiListener thread");
                    try {
                        this.wifiListenerThread.join();
                    } catch (InterruptedException e) {
                    }
                    wifiListenerThread = null;
                }
                if (this.wifiListenerThread == null) {
                    wifiListenerThread = new WifiListenerThread(
                            serverSocket, this);
                    wifiListenerThread.start();
                }
            }

            // Now sleep so we don't spin here
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                FtpLog.d("Thread interrupted");
            }
        }
        terminateSessionThreads();
        
        if (wifiListenerThread != null) {
            wifiListenerThread.interrupt();
            wifiListenerThread.close();
            this.wifiListenerThread = null;
        }
        
        stopRequested = false;
        FtpLog.d("Exiting cleanly, returning from run()");
        releaseWifiLock();
    }

    /**
     * Loads the various settings from the preference storage area.
     * Populates member variables with the retrieved values.
     *
     * @return true if successful
     */
    private boolean loadSettings() {
        FtpLog.d("Loading settings");
        preferences = this.getSharedPreferences("SwiFTP", FtpConstants.PREFS_MODE);

        serverEnabled = true;
        allowAnonymous = false;

        File dir = new File("/");
        if (!dir.isDirectory()) {
            FtpLog.e("Chroot dir is invalid");
            return false;
        }
        FtpStorage.setChrootDir(dir);
        return true;
    }

    void createListenSocket() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.setSoTimeout(300000);
        serverSocket.bind(new InetSocketAddress(ctrlPort));
    }

    private void acquireWifiLock() {
        releaseWifiLock();
        wifiLock = new AutoReleaseWifiLock();
        wifiLock.acquire();
    }

    private void releaseWifiLock() {
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    private void terminateSessionThreads() {
        FtpLog.d("Terminating " + sessionThreads.size() + " session thread(s)");
        synchronized (this) {
            for (SessionThread sessionThread : sessionThreads) {
                if (sessionThread != null) {
                    sessionThread.requestStop();
                    sessionThread.cleanup();
                }
            }
        }
    }

    public void registerSessionThread(SessionThread newSession) {
        synchronized (this) {
            List<SessionThread> toBeRemoved = new ArrayList<SessionThread>();
            for (SessionThread sessionThread : sessionThreads) {
                if (!sessionThread.isAlive()) {
                    FtpLog.d("Cleaning up finished session...");
                    try {
                        sessionThread.join();
                        FtpLog.d("Thread joined");
                        toBeRemoved.add(sessionThread);
                        sessionThread.cleanup();
                    } catch (InterruptedException e) {
                        FtpLog.d("Interrupted while joining");
                    }
                }
            }

            for (SessionThread removeThread : toBeRemoved) {
                sessionThreads.remove(removeThread);
            }

            sessionThreads.add(newSession);
        }
        FtpLog.d("Registered session thread");
    }
}
