package common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brarofen.walkman.aidl.IWalkmanService;
import com.brarofen.walkman.core.WalkmanService;

import java.util.ArrayList;
import java.util.List;

/**
 * One binding to the walkman service, shared by the screens that connect: each connect hands its
 * callback the service once it is bound, and its listener hears when the service goes away. The
 * binding ends when the last listener is removed.
 */
public class ConnectionManager {

  public interface ConnectCallback {
    void onConnected(IWalkmanService service);
  }

  public interface ConnectionListener {
    void onDisconnected();
  }

  private final Context context;
  private final List<ConnectCallback> pendingCallbacks = new ArrayList<ConnectCallback>();
  private final List<ConnectionListener> listeners = new ArrayList<ConnectionListener>();
  private IWalkmanService service;
  private boolean bound;

  private final ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      // the service's binder is its own Stub, so it is used as it is
      service = (IWalkmanService) binder;
      List<ConnectCallback> callbacks = new ArrayList<ConnectCallback>(pendingCallbacks);
      pendingCallbacks.clear();
      for (ConnectCallback callback : callbacks) {
        callback.onConnected(service);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      service = null;
      for (ConnectionListener listener : new ArrayList<ConnectionListener>(listeners)) {
        listener.onDisconnected();
      }
    }
  };

  ConnectionManager(Context context) {
    this.context = context;
  }

  public void connect(ConnectCallback callback, ConnectionListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
    if (service != null) {
      callback.onConnected(service);
      return;
    }
    pendingCallbacks.add(callback);
    if (!bound) {
      bound = context.bindService(new Intent(context, WalkmanService.class), connection,
          Context.BIND_AUTO_CREATE);
    }
  }

  public void removeListener(ConnectionListener listener) {
    listeners.remove(listener);
    if (listeners.isEmpty() && bound) {
      pendingCallbacks.clear();
      context.unbindService(connection);
      bound = false;
      service = null;
    }
  }
}
