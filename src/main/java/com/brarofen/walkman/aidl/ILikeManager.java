/*
 * Defines the like-state service as a Binder interface. A caller holds an ILikeManager, which is
 * either the local Stub subclass or a LikeManagerProxy that writes each call into a Parcel and
 * sends it over the binder. On the receiving side, Stub.onTransact reads the same fields in the
 * same order, calls the real implementation, and writes the result or a no-exception marker into
 * the reply. The TRANSACTION codes tie each proxy method to its onTransact case, so both sides
 * must use the same numbering. registerListener passes an ISongLikeListener binder through to the
 * implementation.
 */
package com.brarofen.walkman.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILikeManager extends IInterface {
  public static abstract class Stub extends Binder implements ILikeManager {
    /**
     * Client side for a remote binder. Every method obtains two Parcels, writes the interface
     * token and its arguments, and blocks on transact with flags 0. Both Parcels are recycled in
     * finally, even when the call throws.
     */
    static class LikeManagerProxy implements ILikeManager {
      private IBinder remote;

      LikeManagerProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public boolean isLiked(long songId) throws RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken("com.brarofen.walkman.aidl.ILikeManager");
          _data.writeLong(songId);
          remote.transact(TRANSACTION_IS_LIKED, _data, _reply, 0);
          // readException rethrows, in this process, any exception the remote side wrote into the
          // reply, so it must run before the result is read.
          _reply.readException();
          // The boolean travels as an int: any non-zero value reads as true, matching the 1 or 0
          // written in onTransact.
          _result = 0 != _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public void registerListener(ISongLikeListener listener) throws RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.brarofen.walkman.aidl.ILikeManager");
          // A null listener is sent as a null binder, which asInterface on the receiving side
          // turns back into null.
          _data.writeStrongBinder((listener != null ? listener.asBinder() : null));
          remote.transact(TRANSACTION_REGISTER, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void like(long songId) throws RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.brarofen.walkman.aidl.ILikeManager");
          _data.writeLong(songId);
          remote.transact(TRANSACTION_LIKE, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void unlike(long songId) throws RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.brarofen.walkman.aidl.ILikeManager");
          _data.writeLong(songId);
          remote.transact(TRANSACTION_CANCEL_LIKE, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }

    public Stub() {
      this.attachInterface(this, "com.brarofen.walkman.aidl.ILikeManager");
    }

    /**
     * Returns the Stub object itself when the binder lives in this process, so no parceling takes
     * place; otherwise it wraps the binder in a proxy. A null binder gives null.
     */
    public static ILikeManager asInterface(android.os.IBinder binder) {
      if (binder == null) {
        return null;
      }
      android.os.IInterface iin = binder.queryLocalInterface("com.brarofen.walkman.aidl.ILikeManager");
      if (iin != null && iin instanceof ILikeManager) {
        return (ILikeManager) iin;
      }
      return new LikeManagerProxy(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString("com.brarofen.walkman.aidl.ILikeManager");
          return true;
        case TRANSACTION_IS_LIKED:
          // enforceInterface checks the token the proxy wrote first and throws if the token names
          // a different interface.
          data.enforceInterface("com.brarofen.walkman.aidl.ILikeManager");
          long queriedSongId = data.readLong();
          boolean _result = isLiked(queriedSongId);
          reply.writeNoException();
          reply.writeInt(_result ? 1 : 0);
          return true;
        case TRANSACTION_REGISTER:
          data.enforceInterface("com.brarofen.walkman.aidl.ILikeManager");
          ISongLikeListener listener =
              ISongLikeListener.Stub.asInterface(data.readStrongBinder());
          registerListener(listener);
          reply.writeNoException();
          return true;
        case TRANSACTION_LIKE:
          data.enforceInterface("com.brarofen.walkman.aidl.ILikeManager");
          long likedSongId = data.readLong();
          this.like(likedSongId);
          reply.writeNoException();
          return true;
        case TRANSACTION_CANCEL_LIKE:
          data.enforceInterface("com.brarofen.walkman.aidl.ILikeManager");
          long unlikedSongId = data.readLong();
          this.unlike(unlikedSongId);
          reply.writeNoException();
          return true;
      }
      // Codes not listed here go to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Codes start at FIRST_CALL_TRANSACTION and must stay in step with the proxy, which uses these
     * same constants.
     */
    private static final int TRANSACTION_IS_LIKED = FIRST_CALL_TRANSACTION + 0;
    private static final int TRANSACTION_REGISTER = FIRST_CALL_TRANSACTION + 1;
    private static final int TRANSACTION_LIKE = FIRST_CALL_TRANSACTION + 2;
    private static final int TRANSACTION_CANCEL_LIKE = FIRST_CALL_TRANSACTION + 3;
  }

  public boolean isLiked(long songId) throws RemoteException;

  public void registerListener(ISongLikeListener listener) throws RemoteException;

  public void like(long songId) throws RemoteException;

  public void unlike(long songId) throws RemoteException;

}
