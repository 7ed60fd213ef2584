package app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.log.LogReporter;
import com.brarofen.log.LogReporterFactory;
import com.brarofen.walkman.client.WalkmanDialogActivity;
import com.brarofen.walkman.core.SongPlayer;
import com.brarofen.walkman.model.ProviderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * What the walkman player takes from the app around it: the music providers it knows, the app's
 * logger, dialogs, and the parts the app may plug in (a song player, a crash handler). This app
 * plugs in no song player and no crash handler of its own.
 */
public class AppComponents {

  /**
   * The music providers known by their key; a track of an unknown provider shows the default one.
   */
  public static class ProviderManager {
    private final Map<String, ProviderInfo> providers = new HashMap<String, ProviderInfo>();

    public synchronized ProviderInfo getProviderInfo(String key) {
      return providers.get(key);
    }
  }

  private static AppComponents instance;

  private final ProviderManager providerManager = new ProviderManager();

  public static synchronized AppComponents getInstance() {
    if (instance == null) {
      instance = new AppComponents();
    }
    return instance;
  }

  public ProviderManager getProviderManager() {
    return providerManager;
  }

  public boolean isPackageInstalled(String packageName) {
    try {
      GlobalConfig.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  // the play queue is kept across starts of the service
  public boolean shouldPersist() {
    return true;
  }

  public LogReporter getLogger() {
    return LogReporterFactory.getLogReporter();
  }

  public SongPlayer getSongPlayer() {
    return null;
  }

  // media buttons go to the receiver that hands them on to the player service
  public ComponentName getMediaButtonReceiver(Service service) {
    return new ComponentName(service, com.brarofen.walkman.core.MediaButtonReceiver.class);
  }

  public boolean isCrashHandlerEnabled() {
    return false;
  }

  // the app keeps no state of its own about the running service
  public void onServiceCreate() {
  }

  public void onServiceDestroy() {
  }

  public void showConfirmDialog(Context context, String title, String msg, String negative,
      View.OnClickListener negativeListener, String neutral, View.OnClickListener neutralListener,
      String positive, View.OnClickListener positiveListener) {
    WalkmanDialogActivity.show(context, title, msg, negative, negativeListener, neutral,
        neutralListener, positive, positiveListener);
  }
}
