package ftpcore;

import android.util.Log;

/**
 * Log of the FTP server.
 */
public class FtpLog {

    private static final String TAG = "FileService";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
