/*
 * Defines a like-change callback carried over Binder; this is the type that
 * ILikeManager.registerListener accepts. A holder of the binder calls one of three methods through
 * SongLikeListenerProxy, which parcels the song id or the id array and transacts. Stub.onTransact
 * on the listener's side unpacks the data in the same order and invokes the subclass's
 * implementation. asInterface chooses between the local Stub and the proxy, and the TRANSACTION
 * codes bind each proxy call to its case.
 */
package com.brarofen.walkman.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISongLikeListener extends IInterface {
  public static abstract class Stub extends Binder implements ISongLikeListener {
    /**
     * Each call transacts with flags 0, so the caller waits until the listener's method has
     * returned. Any exception the listener reported is then rethrown by readException.
     */
    static class SongLikeListenerProxy implements ISongLikeListener {
      private IBinder remote;

      SongLikeListenerProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onBatchLikeChanged(long[] songIds) throws RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.brarofen.walkman.aidl.ISongLikeListener");
          // writeLongArray writes the length and then the values. A null array is written as
          // length -1, and createLongArray on the other side returns null for it.
          _data.writeLongArray(songIds);
          remote.transact(TRANSACTION_BATCH_LIKE_CHANGED, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onLikeChanged(long songId) throws RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.brarofen.walkman.aidl.ISongLikeListener");
          _data.writeLong(songId);
          remote.transact(TRANSACTION_LIKE_CHANGED, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onLikeRemoved(long songId) throws RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.brarofen.walkman.aidl.ISongLikeListener");
          _data.writeLong(songId);
          remote.transact(TRANSACTION_LIKE_REMOVED, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }

    public Stub() {
      this.attachInterface(this, "com.brarofen.walkman.aidl.ISongLikeListener");
    }

    /**
     * Null in gives null out. An in-process Stub is returned as is, and anything else is wrapped
     * in a proxy.
     */
    public static ISongLikeListener asInterface(android.os.IBinder binder) {
      if (binder == null) {
        return null;
      }
      android.os.IInterface iin = binder.queryLocalInterface("com.brarofen.walkman.aidl.ISongLikeListener");
      if (iin != null && iin instanceof ISongLikeListener) {
        return (ISongLikeListener) iin;
      }
      return new SongLikeListenerProxy(binder);
    }

    /**
     * The Stub is its own binder, which is what ILikeManager's proxy sends when a local listener
     * is passed to registerListener.
     */
    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString("com.brarofen.walkman.aidl.ISongLikeListener");
          return true;
        case TRANSACTION_BATCH_LIKE_CHANGED:
          // Each case checks the interface token before reading arguments, then writes the
          // no-exception marker so the proxy's readException passes.
          data.enforceInterface("com.brarofen.walkman.aidl.ISongLikeListener");
          long[] songIds = data.createLongArray();
          this.onBatchLikeChanged(songIds);
          reply.writeNoException();
          return true;
        case TRANSACTION_LIKE_CHANGED:
          data.enforceInterface("com.brarofen.walkman.aidl.ISongLikeListener");
          long changedSongId = data.readLong();
          this.onLikeChanged(changedSongId);
          reply.writeNoException();
          return true;
        case TRANSACTION_LIKE_REMOVED:
          data.enforceInterface("com.brarofen.walkman.aidl.ISongLikeListener");
          long removedSongId = data.readLong();
          this.onLikeRemoved(removedSongId);
          reply.writeNoException();
          return true;
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Numbered from FIRST_CALL_TRANSACTION in the same order the proxy uses them. Renumbering one
     * side alone would route calls to the wrong method.
     */
    private static final int TRANSACTION_BATCH_LIKE_CHANGED = FIRST_CALL_TRANSACTION + 0;
    private static final int TRANSACTION_LIKE_CHANGED = FIRST_CALL_TRANSACTION + 1;
    private static final int TRANSACTION_LIKE_REMOVED = FIRST_CALL_TRANSACTION + 2;
  }

  public void onBatchLikeChanged(long[] songIds) throws RemoteException;

  public void onLikeChanged(long songId) throws RemoteException;

  public void onLikeRemoved(long songId) throws RemoteException;

}
