/*
 * install marks a package as installing, clears its old failure, posts an InstallStartEvent and
 * hands the apk to the installer chain on the thread pool. The chain's first link writes the apk
 * into a platform install session and commits it, and falls back to the system install screen when
 * the session installer is unavailable. Results reach installListener, which updates the
 * installing and failed maps before it relays the result to the registered listeners on the main
 * thread. isInstalling and isInstallFailed read those maps, and installSources records which link
 * took each package.
 */
package com.brarofen.ripple_framework.installer.install;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brarofen.appmanager.AppManager;
import com.brarofen.appmanager.LocalAppInfo;
import com.brarofen.appmanager.SimpleLocalAppChangedListener;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.ThreadPool;
import com.brarofen.gamepacket.GamePacketInstaller;
import com.brarofen.ripple_framework.download.DownloadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Installs the apps the downloads bring: hands each apk down a chain of installers (the
 * platform's package installer session, else the system's install screen) on a worker thread,
 * posts an {@link InstallStartEvent} when it starts and tells its listeners how it went. Apks
 * unzipped from game packets are installed the same way.
 */
public class InstallManager {

  private static final String TAG = InstallManager.class.getSimpleName();
  /**
   * The action of the broadcast that carries each session's and each uninstall's result back to
   * this app.
   */
  private static final String ACTION_INSTALL_RESULT =
      "com.brarofen.ripple_framework.action.INSTALL_RESULT";
  private static final String SOURCE_PACKAGE_INSTALLER = "package_installer";
  private static final String SOURCE_SYSTEM_INSTALLER = "system_installer";

  private final Context context;
  private final EventBus eventBus;
  /**
   * The head of the installer chain; every install and uninstall starts here.
   */
  private final PackageInstallerFacade installer;
  private final GamePacketInstaller gamePacketInstaller;
  /**
   * Moves listener calls to the main thread, whichever thread reported the result.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Iterated only inside runnables posted to the main thread.
   */
  private final List<PackageInstallerFacade.InstallListener> listeners =
      new ArrayList<PackageInstallerFacade.InstallListener>();
  /** package name -> the installer it was handed to */
  private final Map<String, String> installSources = new ConcurrentHashMap<String, String>();
  /**
   * Set when an install starts and cleared on success, on failure or when the app appears;
   * concurrent maps because worker threads and the main thread both write them.
   */
  private final Map<String, Boolean> installing = new ConcurrentHashMap<String, Boolean>();
  /**
   * Set on a failed install and cleared only when the next install of the package starts.
   */
  private final Map<String, Boolean> failed = new ConcurrentHashMap<String, Boolean>();

  /**
   * Tells the listeners on the main thread, after noting how the install stands.
   */
  private final PackageInstallerFacade.InstallListener installListener =
      new PackageInstallerFacade.InstallListener() {
        @Override
        public void onProgressChanged(final String packageName, final float progress) {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              for (PackageInstallerFacade.InstallListener listener : listeners) {
                listener.onProgressChanged(packageName, progress);
              }
            }
          });
        }

        @Override
        public void onSucceeded(final String packageName) {
          // The flag is cleared at once, on the reporting thread, so a listener that looks up the
          // state when its call arrives already sees the install as ended.
          installing.remove(packageName);
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              for (PackageInstallerFacade.InstallListener listener : listeners) {
                listener.onSucceeded(packageName);
              }
            }
          });
        }

        @Override
        public void onFailed(final String packageName, final int errorCode, final String name) {
          installing.remove(packageName);
          // The failure is likewise marked before any listener runs, so a state lookup reports an
          // install error.
          failed.put(packageName, true);
          Log.w(TAG, "install of %s failed: %d %s", packageName, errorCode, name);
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              for (PackageInstallerFacade.InstallListener listener : listeners) {
                listener.onFailed(packageName, errorCode, name);
              }
            }
          });
        }
      };

  public InstallManager(Context context, DownloadManager downloadManager, EventBus eventBus) {
    this.context = context;
    this.eventBus = eventBus;
    // Session install comes first; the system install screen is the fallback and, with a null
    // next, the end of the chain.
    this.installer = new SessionInstaller(new IntentInstaller(null));
    this.gamePacketInstaller = new GamePacketInstaller(context);
    gamePacketInstaller.registerInstallListener(new GamePacketInstaller.PacketInstallListener() {
      @Override
      public void onInstallProgressChanged(String token, int progress) {
      }

      @Override
      public void onInstallStatusChanged(String token, GamePacketInstaller.InstallStatus status) {
      }

      @Override
      public void onInstallApk(String token, String apkPath) {
        // The apk unzipped from a game packet is installed with the packet's token as its package
        // name.
        install(apkPath, token);
      }
    });
    downloadManager.setInstallFacade(new RealInstallFacade());
    // An install handed to the system's screen ends when the app appears.
    AppManager.getInstance().addListener(new SimpleLocalAppChangedListener() {
      @Override
      public void onInstalled(LocalAppInfo appItem, boolean isRoot) {
        installing.remove(appItem.getPackageName());
      }

      @Override
      public void onReplaced(LocalAppInfo oldAppItem, LocalAppInfo newAppItem, boolean isRoot) {
        installing.remove(newAppItem.getPackageName());
      }
    });
  }

  public GamePacketInstaller getGamePacketInstaller() {
    return gamePacketInstaller;
  }

  public void addInstallListener(PackageInstallerFacade.InstallListener listener) {
    listeners.add(listener);
  }

  /**
   * The flags are set and the event posted on the calling thread before any work, so a lookup
   * right after this call sees the install as started; the chain then runs on the thread pool.
   */
  public void install(final String filePath, final String packageName) {
    installing.put(packageName, true);
    // Clearing the old failure lets the new attempt show as installing rather than as an error.
    failed.remove(packageName);
    eventBus.post(new InstallStartEvent(packageName, false));
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        installer.install(filePath, packageName, installListener);
      }
    });
  }

  /**
   * Builds the new apk from the installed one and the patch, then installs it.
   */
  public void installPatch(final String patchFilePath, final String packageName) {
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        // The apk is built on the thread pool; a null path is reported as an I/O failure through
        // installListener, so the failed flag is set and the listeners are told.
        final String apkPath = InstallUtils.buildAPk(patchFilePath, packageName);
        if (apkPath == null) {
          installListener.onFailed(packageName, InstallUtils.IO_ERROR, "patch failed");
          return;
        }
        // The install itself, and so its flags and InstallStartEvent, goes back to the main
        // thread.
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            install(apkPath, packageName);
          }
        });
      }
    });
  }

  public void uninstall(String packageName) {
    installer.uninstall(packageName);
  }

  public boolean isInstalling(String packageName) {
    return installing.containsKey(packageName);
  }

  public boolean isInstallFailed(String packageName) {
    return failed.containsKey(packageName);
  }

  /**
   * The installer the app was last handed to, or null.
   */
  public String getInstallSource(String packageName) {
    return installSources.get(packageName);
  }

  /**
   * Installs through a session of the platform's package installer, where it takes them; the
   * session's result comes back as a broadcast.
   */
  private class SessionInstaller extends PackageInstallerFacade {

    /**
     * Session id to package name for sessions committed here; filled just before commit and
     * emptied on finish or abandon, so callbacks for other sessions are ignored.
     */
    private final Map<Integer, String> sessions = new ConcurrentHashMap<Integer, String>();

    SessionInstaller(PackageInstallerFacade next) {
      super(next);
      // The session's end comes to the session callback; a session that needs the user's consent
      // asks for it through the broadcast of its result.
      context.getPackageManager().getPackageInstaller().registerSessionCallback(
          new PackageInstaller.SessionCallback() {
            @Override
            public void onCreated(int sessionId) {
            }

            @Override
            public void onBadgingChanged(int sessionId) {
            }

            @Override
            public void onActiveChanged(int sessionId, boolean active) {
            }

            // The platform reports progress from 0 to 1, and it is passed on unscaled.
            @Override
            public void onProgressChanged(int sessionId, float progress) {
              String packageName = sessions.get(sessionId);
              if (packageName != null) {
                installListener.onProgressChanged(packageName, progress);
              }
            }

            @Override
            public void onFinished(int sessionId, boolean success) {
              // Removing the entry makes each session report its end only once.
              String packageName = sessions.remove(sessionId);
              if (packageName == null) {
                return;
              }
              if (success) {
                installListener.onSucceeded(packageName);
              } else {
                installListener.onFailed(packageName, InstallUtils.UNKNOWN, "session failed");
              }
            }
          }, mainHandler);
      BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // A missing status reads as success, so a broadcast without one does nothing.
          if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
              == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
              // The screen is started from outside any Activity, so it needs a new task.
              confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(confirm);
            }
          }
        }
      };
      // The not-exported flag exists from API 33 on; older platforms register without flags.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(resultReceiver, new IntentFilter(ACTION_INSTALL_RESULT),
            Context.RECEIVER_NOT_EXPORTED);
      } else {
        context.registerReceiver(resultReceiver, new IntentFilter(ACTION_INSTALL_RESULT));
      }
    }

    @Override
    public void install(String apkFilePath, InstallListener listener) {
      // The package name is read from the apk itself.
      install(apkFilePath, InstallUtils.getPackageName(apkFilePath), listener);
    }

    @Override
    public void install(String apkFilePath, String packageName, InstallListener listener) {
      // Without the platform session installer, the whole install goes to the next link.
      if (!InstallUtils.isLollipopPackageInstallerAvailable()) {
        next.install(apkFilePath, packageName, listener);
        return;
      }
      PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
      PackageInstaller.SessionParams params =
          new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
      params.setAppPackageName(packageName);
      File apk = new File(apkFilePath);
      try {
        int sessionId = packageInstaller.createSession(params);
        PackageInstaller.Session session = packageInstaller.openSession(sessionId);
        boolean committed = false;
        try {
          // The apk is written as one stream named base.apk, with its length declared up front
          // from the file's size.
          OutputStream out = session.openWrite("base.apk", 0, apk.length());
          InputStream in = null;
          try {
            in = new FileInputStream(apk);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
              out.write(buffer, 0, read);
            }
            // fsync makes sure the written bytes reach storage before the session is committed.
            session.fsync(out);
          } finally {
            if (in != null) {
              in.close();
            }
            out.close();
          }
          // The id is mapped before commit, since the session callback on the main thread may
          // report the end before this worker thread moves on.
          sessions.put(sessionId, packageName);
          session.commit(resultSender(sessionId));
          // Reached only when writing and commit both succeed; any exception before this leaves
          // committed false, so the session is forgotten and abandoned below, and it is closed in
          // every case.
          committed = true;
          installSources.put(packageName, SOURCE_PACKAGE_INSTALLER);
        } finally {
          if (!committed) {
            sessions.remove(sessionId);
            session.abandon();
          }
          session.close();
        }
      } catch (IOException e) {
        // Failures to create, write or commit go to the given listener, with I/O errors and
        // runtime errors under different codes; nothing is handed to the next link.
        listener.onFailed(packageName, InstallUtils.IO_ERROR, e.getMessage());
      } catch (RuntimeException e) {
        listener.onFailed(packageName, InstallUtils.UNKNOWN, e.getMessage());
      }
    }

    @Override
    public void uninstall(String packageName) {
      if (!InstallUtils.isLollipopPackageInstallerAvailable()) {
        next.uninstall(packageName);
        return;
      }
      // An uninstall has no session, so its result goes out with request code 0; the receiver
      // above opens the confirmation screen when the platform asks for one.
      context.getPackageManager().getPackageInstaller().uninstall(packageName, resultSender(0));
    }

    private android.content.IntentSender resultSender(int sessionId) {
      Intent intent = new Intent(ACTION_INSTALL_RESULT).setPackage(context.getPackageName());
      // The session id as request code gives each session its own pending intent; it is mutable so
      // the platform can add the status extras, and update-current so an existing one with that
      // code takes the new intent.
      return PendingIntent.getBroadcast(context, sessionId, intent,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender();
    }
  }

  /**
   * Opens the system's install (or uninstall) screen; the package broadcasts tell the rest.
   */
  private class IntentInstaller extends PackageInstallerFacade {

    IntentInstaller(PackageInstallerFacade next) {
      super(next);
    }

    @Override
    public void install(String apkFilePath, InstallListener listener) {
      install(apkFilePath, InstallUtils.getPackageName(apkFilePath), listener);
    }

    @Override
    public void install(String apkFilePath, String packageName, InstallListener listener) {
      // Hands the apk to whatever app handles the package-archive type, on a new task because it
      // starts outside an Activity.
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(InstallUtils.getFilePathUri(apkFilePath),
          "application/vnd.android.package-archive");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        context.startActivity(intent);
        // The source is recorded only once the screen opens; the installing flag stays set until
        // the app appears.
        installSources.put(packageName, SOURCE_SYSTEM_INSTALLER);
      } catch (ActivityNotFoundException e) {
        // With no app to open the apk, the install fails with an unknown code.
        listener.onFailed(packageName, InstallUtils.UNKNOWN, e.getMessage());
      }
    }

    @Override
    public void uninstall(String packageName) {
      Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        // A missing uninstall screen is only logged; no listener is told.
        context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        Log.w(TAG, "no uninstaller for %s", packageName);
      }
    }
  }
}
