/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.brarofen.walkman.aidl;
/**
 * Playback-control contract that can be called across processes through Binder; callers obtain an
 * implementation through Stub.asInterface, which hands back either the local Stub subclass or a
 * Proxy that turns each call into a Binder transaction, and every method can throw RemoteException
 * when the call crosses processes.
 */
public interface IWalkmanPlayControl extends android.os.IInterface
{
  /** Default implementation for IWalkmanPlayControl. */
  public static class Default implements com.brarofen.walkman.aidl.IWalkmanPlayControl
  {
    @Override public void play() throws android.os.RemoteException
    {
    }
    @Override public void pause() throws android.os.RemoteException
    {
    }
    @Override public void next() throws android.os.RemoteException
    {
    }
    @Override public void previous() throws android.os.RemoteException
    {
    }
    @Override public void replay() throws android.os.RemoteException
    {
    }
    @Override public void seek(int second) throws android.os.RemoteException
    {
    }
    @Override public void setPlayMode(com.brarofen.walkman.controller.PlayMode playMode) throws android.os.RemoteException
    {
    }
    @Override public com.brarofen.walkman.controller.PlayMode getPlayMode() throws android.os.RemoteException
    {
      // A null result travels through the same path as a missing play mode, which the Proxy and
      // Stub encode with a 0 marker int.
      return null;
    }
    @Override public int getPosition() throws android.os.RemoteException
    {
      return 0;
    }
    @Override
    public android.os.IBinder asBinder() {
      // No Binder backs this object, so code that needs a binder from it gets null.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.brarofen.walkman.aidl.IWalkmanPlayControl
  {
    /**
     * The same string is the key for queryLocalInterface, the token each Proxy call writes first,
     * and the value each Stub case checks with enforceInterface, so both sides must hold the
     * identical text.
     */
    private static final java.lang.String DESCRIPTOR = "com.brarofen.walkman.aidl.IWalkmanPlayControl";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets queryLocalInterface in the same process
      // return it, which is what allows asInterface to skip building a Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.brarofen.walkman.aidl.IWalkmanPlayControl interface,
     * generating a proxy if needed.
     */
    public static com.brarofen.walkman.aidl.IWalkmanPlayControl asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        // A null binder yields a null interface rather than a Proxy around nothing.
        return null;
      }
      // In the service's own process the lookup finds the Stub itself, so calls go straight to its
      // methods with no parceling; in another process it returns null and the binder is wrapped in
      // a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.brarofen.walkman.aidl.IWalkmanPlayControl))) {
        return ((com.brarofen.walkman.aidl.IWalkmanPlayControl)iin);
      }
      return new com.brarofen.walkman.aidl.IWalkmanPlayControl.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Service-side dispatcher: each case checks the interface token, reads arguments in the exact
     * order the matching Proxy method wrote them, runs the implementation, then writes the
     * no-exception header followed by any result; returning true marks the code as handled.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // The framework's descriptor query carries no interface token, so this case replies
          // without calling enforceInterface.
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_play:
        {
          // enforceInterface reads the token the Proxy wrote first and throws SecurityException if
          // it differs from DESCRIPTOR, so no implementation method runs for a mismatched caller.
          data.enforceInterface(descriptor);
          this.play();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_pause:
        {
          data.enforceInterface(descriptor);
          this.pause();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_next:
        {
          data.enforceInterface(descriptor);
          this.next();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_previous:
        {
          data.enforceInterface(descriptor);
          this.previous();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_replay:
        {
          data.enforceInterface(descriptor);
          this.replay();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_seek:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          // The only argument is the int that Proxy.seek wrote right after the token.
          _arg0 = data.readInt();
          this.seek(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setPlayMode:
        {
          data.enforceInterface(descriptor);
          com.brarofen.walkman.controller.PlayMode _arg0;
          // A nullable parcelable arrives as a marker int followed by its fields only when the
          // marker is nonzero; for example, the Proxy sending a null mode writes 0, so nothing
          // more is read and setPlayMode receives null.
          if ((0!=data.readInt())) {
            _arg0 = com.brarofen.walkman.controller.PlayMode.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.setPlayMode(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getPlayMode:
        {
          data.enforceInterface(descriptor);
          com.brarofen.walkman.controller.PlayMode _result = this.getPlayMode();
          reply.writeNoException();
          // The reply holds the exception header, then 1 plus the mode's fields, or just 0 for
          // null, matching what Proxy.getPlayMode reads back.
          if ((_result!=null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is being written
            // as a method's return value.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_getPosition:
        {
          data.enforceInterface(descriptor);
          int _result = this.getPosition();
          reply.writeNoException();
          // The int follows the no-exception header, which is the order Proxy.getPosition reads
          // them in.
          reply.writeInt(_result);
          return true;
        }
        default:
        {
          // Codes not listed here go to Binder's own handling, which reports unknown codes as
          // unhandled so the caller's transact returns false.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client-side wrapper around a remote binder; each method obtains a request and a reply
     * parcel, writes the token and arguments, makes a blocking transact, falls back to the default
     * implementation when transact returns false, rethrows any remote exception, and recycles both
     * parcels.
     */
    private static class Proxy implements com.brarofen.walkman.aidl.IWalkmanPlayControl
    {
      /**
       * Binder of the remote Stub; every call goes through it and asBinder exposes it.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void play() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // The token must go first because the Stub's enforceInterface reads it before any
          // argument.
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make the call wait for the reply, which the readException below depends on.
          boolean _status = mRemote.transact(Stub.TRANSACTION_play, _data, _reply, 0);
          // A false status means the code was not handled on the other side; only then, and only
          // if a default was registered, is the call rerouted locally.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().play();
            return;
          }
          // Rethrows an exception that the service side wrote into the reply, so remote failures
          // surface to the caller.
          _reply.readException();
        }
        finally {
          // Running in finally returns both parcels to the pool even when readException or the
          // transact throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void pause() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().pause();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void next() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_next, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().next();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void previous() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_previous, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().previous();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void replay() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_replay, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().replay();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void seek(int second) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The seek value is written after the token, in the order the Stub reads it.
          _data.writeInt(second);
          boolean _status = mRemote.transact(Stub.TRANSACTION_seek, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().seek(second);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setPlayMode(com.brarofen.walkman.controller.PlayMode playMode) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The marker int of 1 or 0 lets the Stub tell a real mode from null before reading any
          // fields.
          if ((playMode!=null)) {
            _data.writeInt(1);
            playMode.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_setPlayMode, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setPlayMode(playMode);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public com.brarofen.walkman.controller.PlayMode getPlayMode() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.brarofen.walkman.controller.PlayMode _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPlayMode, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getPlayMode();
          }
          _reply.readException();
          // A 0 marker means the service returned null, so no mode fields follow.
          if ((0!=_reply.readInt())) {
            _result = com.brarofen.walkman.controller.PlayMode.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        // _result is assigned on every path that leaves the try normally; if an exception is
        // thrown the method never reaches this return.
        return _result;
      }
      @Override public int getPosition() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPosition, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getPosition();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Shared by every Proxy in the process; it is set only through setDefaultImpl and read only
       * through getDefaultImpl.
       */
      public static com.brarofen.walkman.aidl.IWalkmanPlayControl sDefaultImpl;
    }
    /**
     * Each method's code is FIRST_CALL_TRANSACTION plus its index, from 0 for play through 8 for
     * getPosition, and the Proxy and onTransact both use these constants to pair requests with
     * handlers.
     */
    static final int TRANSACTION_play = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_next = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_previous = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_replay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_seek = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_setPlayMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getPlayMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_getPosition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    /**
     * Only the first non-null implementation is kept: a first call with impl A returns true, a
     * later call with B returns false and A stays, and passing null always returns false.
     */
    public static boolean setDefaultImpl(com.brarofen.walkman.aidl.IWalkmanPlayControl impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.brarofen.walkman.aidl.IWalkmanPlayControl getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void play() throws android.os.RemoteException;
  public void pause() throws android.os.RemoteException;
  public void next() throws android.os.RemoteException;
  public void previous() throws android.os.RemoteException;
  public void replay() throws android.os.RemoteException;
  /**
   * The int parameter is passed unchanged to the Stub's seek.
   */
  public void seek(int second) throws android.os.RemoteException;
  public void setPlayMode(com.brarofen.walkman.controller.PlayMode playMode) throws android.os.RemoteException;
  /**
   * May return null, which the transport carries as a 0 marker.
   */
  public com.brarofen.walkman.controller.PlayMode getPlayMode() throws android.os.RemoteException;
  public int getPosition() throws android.os.RemoteException;
}
