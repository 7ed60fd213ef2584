package app;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.brarofen.walkman.aidl.ILikeManager;
import com.brarofen.walkman.aidl.ISongLikeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The liked songs, kept by the like manager a client of the walkman service hands it. Listeners
 * hear of changes through one listener registered with that like manager, so they can also be
 * removed. Without a like manager no song is liked.
 */
public class SongLikeManager {

  private static SongLikeManager instance;

  private final List<ISongLikeListener> listeners = new ArrayList<ISongLikeListener>();
  private ILikeManager likeManager;

  private final ISongLikeListener.Stub forwarder = new ISongLikeListener.Stub() {
    @Override
    public void onBatchLikeChanged(long[] songIds) throws RemoteException {
      for (ISongLikeListener listener : copyListeners()) {
        try {
          listener.onBatchLikeChanged(songIds);
        } catch (DeadObjectException e) {
          unregisterListener(listener);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onLikeChanged(long songId) throws RemoteException {
      for (ISongLikeListener listener : copyListeners()) {
        try {
          listener.onLikeChanged(songId);
        } catch (DeadObjectException e) {
          unregisterListener(listener);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onLikeRemoved(long songId) throws RemoteException {
      for (ISongLikeListener listener : copyListeners()) {
        try {
          listener.onLikeRemoved(songId);
        } catch (DeadObjectException e) {
          unregisterListener(listener);
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
    }
  };

  public static synchronized SongLikeManager getInstance() {
    if (instance == null) {
      instance = new SongLikeManager();
    }
    return instance;
  }

  public synchronized void setLikeManager(ILikeManager likeManager) {
    this.likeManager = likeManager;
    if (likeManager != null) {
      try {
        likeManager.registerListener(forwarder);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  public synchronized boolean isLiked(long songId) {
    try {
      return likeManager != null && likeManager.isLiked(songId);
    } catch (RemoteException e) {
      e.printStackTrace();
      return false;
    }
  }

  public synchronized void like(long songId) {
    try {
      if (likeManager != null) {
        likeManager.like(songId);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  public synchronized void unlike(long songId) {
    try {
      if (likeManager != null) {
        likeManager.unlike(songId);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  public synchronized void registerListener(ISongLikeListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public synchronized void unregisterListener(ISongLikeListener listener) {
    listeners.remove(listener);
  }

  private synchronized List<ISongLikeListener> copyListeners() {
    return new ArrayList<ISongLikeListener>(listeners);
  }
}
