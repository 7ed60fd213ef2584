/*
 * Defines the Binder contract for a remote player service, with a Stub that runs on the service
 * side and turns numbered incoming transactions into calls on the abstract methods. For each call,
 * onTransact checks the interface token, reads the arguments in the order the caller wrote them,
 * calls the method, and writes a no-exception marker followed by any result. A Parcelable argument
 * or result is preceded by an int flag, where nonzero means an object follows and zero means null.
 * Interface arguments and results travel as binders: the Stub unwraps a result with asBinder, and
 * asInterface wraps an incoming binder again.
 */
package com.brarofen.walkman.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.brarofen.walkman.controller.State;
import com.brarofen.walkman.model.Album;

public interface IWalkmanService extends IInterface {

  public static abstract class Stub extends Binder implements IWalkmanService {
    /**
     * Each code picks one case in onTransact and must match the number the calling side uses for
     * the same method; the gaps in ordering here do not matter, only the values.
     */
    static final int TRANSACTION_getDataControl = 6;
    static final int TRANSACTION_getPlayControl = 5;
    static final int TRANSACTION_getState = 4;
    static final int TRANSACTION_isPlaying = 9;
    static final int TRANSACTION_play = 1;
    static final int TRANSACTION_playAlbum = 2;
    static final int TRANSACTION_registerObserver = 7;
    static final int TRANSACTION_setLikeManager = 11;
    static final int TRANSACTION_setShuffle = 10;
    static final int TRANSACTION_stop = 3;
    static final int TRANSACTION_unregisterObserver = 8;

    /**
     * Registering this object under the descriptor lets a caller in the same process get this
     * instance back from queryLocalInterface instead of going through a parcel.
     */
    public Stub() {
      attachInterface(this, "com.brarofen.walkman.aidl.IWalkmanService");
    }

    public android.os.IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case TRANSACTION_play:
          // enforceInterface reads the descriptor token the caller wrote first and throws
          // SecurityException if it differs, so no argument is read from a parcel meant for
          // another interface.
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanService");
          play();
          reply.writeNoException();
          return true;

        case TRANSACTION_playAlbum:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanService");
          // Java evaluates arguments left to right, so the album flag and album are read before
          // the song index; with flag 0 the album is null and the very next int is taken as the
          // index.
          playAlbum(0 != data.readInt() ? Album.CREATOR.createFromParcel(data) : null, data.readInt());
          reply.writeNoException();
          return true;

        case TRANSACTION_stop:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanService");
          stop();
          reply.writeNoException();
          return true;

        case TRANSACTION_getState:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanService");
          State _state = getState();
          reply.writeNoException();
          if (_state != null) {
            reply.writeInt(1);
            // The return-value flag tells the State it is being written as a reply rather than as
            // an argument.
            _state.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;

        case TRANSACTION_getPlayControl:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanService");
          IWalkmanPlayControl _playControl = getPlayControl();
          reply.writeNoException();
          // A null control is sent as a null binder, so the caller receives no interface object.
          reply.writeStrongBinder(_playControl != null ? _playControl.asBinder() : null);
          return true;

        case TRANSACTION_getDataControl:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanService");
          IWalkmanDataControl _dataControl = getDataControl();
          reply.writeNoException();
          reply.writeStrongBinder(_dataControl != null ? _dataControl.asBinder() : null);
          return true;

        case TRANSACTION_registerObserver:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanService");
          registerObserver(IWalkmanObserver.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;

        case TRANSACTION_unregisterObserver:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanService");
          unregisterObserver(IWalkmanObserver.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;

        case TRANSACTION_isPlaying:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanService");
          boolean playing = isPlaying();
          reply.writeNoException();
          // The boolean is sent as 1 or 0; setShuffle below reads it back with the same rule,
          // where any nonzero value means true.
          reply.writeInt(playing ? 1 : 0);
          return true;

        case TRANSACTION_setShuffle:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanService");
          setShuffle(0 != data.readInt());
          reply.writeNoException();
          return true;

        case TRANSACTION_setLikeManager:
          data.enforceInterface("com.brarofen.walkman.aidl.IWalkmanService");
          // The like manager arrives as a binder from another process and is wrapped so the
          // service can call it back.
          setLikeManager(ILikeManager.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;

        // The interface-descriptor query is answered with the descriptor and no interface check.
        case INTERFACE_TRANSACTION:
          reply.writeString("com.brarofen.walkman.aidl.IWalkmanService");
          return true;
      }
      // Codes not handled here go to Binder's default handling, which covers the system
      // transactions Binder itself knows.
      return super.onTransact(code, data, reply, flags);
    }
  }

  public abstract IWalkmanDataControl getDataControl() throws RemoteException;

  public abstract IWalkmanPlayControl getPlayControl() throws RemoteException;

  public abstract State getState() throws RemoteException;

  public abstract boolean isPlaying() throws RemoteException;

  public abstract void play() throws RemoteException;

  /**
   * On the wire the album, with its null flag, comes before songIndex.
   */
  public abstract void playAlbum(Album album, int songIndex) throws RemoteException;

  public abstract void registerObserver(IWalkmanObserver observer)
      throws RemoteException;

  public abstract void setLikeManager(ILikeManager likeManager)
      throws RemoteException;

  public abstract void setShuffle(boolean shuffle)
      throws RemoteException;

  public abstract void stop()
      throws RemoteException;

  public abstract void unregisterObserver(IWalkmanObserver observer)
      throws RemoteException;
}
