package ftpcore;

import android.content.Context;

/**
 * Names of the extras that start the FTP server, and its defaults.
 */
public class FtpConstants {

    public static final String EXTRA_USERNAME = "ftp_username";
    public static final String EXTRA_PASSWORD = "ftp_password";
    public static final String EXTRA_CTRL_PORT = "ftp_ctrl_port";
    public static final String EXTRA_DATA_PORT = "ftp_data_port";
    public static final String EXTRA_IDLE_TIMEOUT = "ftp_idle_timeout";
    public static final String EXTRA_ENCODING = "ftp_encoding";

    /** Seconds a session may stay silent before it is closed. */
    public static final int DEFAULT_IDLE_TIMEOUT = 60;

    public static final int PREFS_MODE = Context.MODE_PRIVATE;
}
