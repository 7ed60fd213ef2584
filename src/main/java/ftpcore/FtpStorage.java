package ftpcore;

import android.content.Context;

import java.io.File;

/**
 * What the FTP server and its sessions share: the context and the root folder served.
 */
public class FtpStorage {

    private static Context context;

    private static File chrootDir;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        FtpStorage.context = context;
    }

    public static File getChrootDir() {
        return chrootDir;
    }

    public static void setChrootDir(File chrootDir) {
        FtpStorage.chrootDir = chrootDir;
    }
}
