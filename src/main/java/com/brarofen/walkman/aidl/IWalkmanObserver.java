/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.brarofen.walkman.aidl;
public interface IWalkmanObserver extends android.os.IInterface
{
  /** Default implementation for IWalkmanObserver. */
  public static class Default implements com.brarofen.walkman.aidl.IWalkmanObserver
  {
    @Override public void onInit() throws android.os.RemoteException
    {
    }
    @Override public void onRelease() throws android.os.RemoteException
    {
    }
    @Override public void onPreparing(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.controller.Reason reason) throws android.os.RemoteException
    {
    }
    @Override public void onPrepareFail(com.brarofen.walkman.model.Song song, int index) throws android.os.RemoteException
    {
    }
    @Override public void onPlayStart(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.model.Track track) throws android.os.RemoteException
    {
    }
    @Override public void onPlayOver(com.brarofen.walkman.model.Song song, int index) throws android.os.RemoteException
    {
    }
    @Override public void onPause(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.controller.Reason reason) throws android.os.RemoteException
    {
    }
    @Override public void onStop(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.controller.Reason reason) throws android.os.RemoteException
    {
    }
    @Override public void onResume(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.controller.Reason reason) throws android.os.RemoteException
    {
    }
    @Override public void onAlbumChange(com.brarofen.walkman.model.Album album) throws android.os.RemoteException
    {
    }
    @Override public void onBufferingProgressChange(int percent) throws android.os.RemoteException
    {
    }
    @Override public void onPlayModeChange(com.brarofen.walkman.controller.PlayMode playMode) throws android.os.RemoteException
    {
    }
    @Override public void onProgressChange(int second, int duration) throws android.os.RemoteException
    {
    }
    @Override public void onSwitchSong(com.brarofen.walkman.model.Song oldSong, int oldIndex, com.brarofen.walkman.model.Song song, int index) throws android.os.RemoteException
    {
    }
    @Override public java.lang.String getObserverId() throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.brarofen.walkman.aidl.IWalkmanObserver
  {
    private static final java.lang.String DESCRIPTOR = "com.brarofen.walkman.aidl.IWalkmanObserver";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.brarofen.walkman.aidl.IWalkmanObserver interface,
     * generating a proxy if needed.
     */
    public static com.brarofen.walkman.aidl.IWalkmanObserver asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.brarofen.walkman.aidl.IWalkmanObserver))) {
        return ((com.brarofen.walkman.aidl.IWalkmanObserver)iin);
      }
      return new com.brarofen.walkman.aidl.IWalkmanObserver.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onInit:
        {
          data.enforceInterface(descriptor);
          this.onInit();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onRelease:
        {
          data.enforceInterface(descriptor);
          this.onRelease();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPreparing:
        {
          data.enforceInterface(descriptor);
          com.brarofen.walkman.model.Song _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brarofen.walkman.model.Song.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _arg1;
          _arg1 = data.readInt();
          com.brarofen.walkman.controller.Reason _arg2;
          if ((0!=data.readInt())) {
            _arg2 = com.brarofen.walkman.controller.Reason.CREATOR.createFromParcel(data);
          }
          else {
            _arg2 = null;
          }
          this.onPreparing(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPrepareFail:
        {
          data.enforceInterface(descriptor);
          com.brarofen.walkman.model.Song _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brarofen.walkman.model.Song.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _arg1;
          _arg1 = data.readInt();
          this.onPrepareFail(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPlayStart:
        {
          data.enforceInterface(descriptor);
          com.brarofen.walkman.model.Song _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brarofen.walkman.model.Song.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _arg1;
          _arg1 = data.readInt();
          com.brarofen.walkman.model.Track _arg2;
          if ((0!=data.readInt())) {
            _arg2 = com.brarofen.walkman.model.Track.CREATOR.createFromParcel(data);
          }
          else {
            _arg2 = null;
          }
          this.onPlayStart(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPlayOver:
        {
          data.enforceInterface(descriptor);
          com.brarofen.walkman.model.Song _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brarofen.walkman.model.Song.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _arg1;
          _arg1 = data.readInt();
          this.onPlayOver(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPause:
        {
          data.enforceInterface(descriptor);
          com.brarofen.walkman.model.Song _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brarofen.walkman.model.Song.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _arg1;
          _arg1 = data.readInt();
          com.brarofen.walkman.controller.Reason _arg2;
          if ((0!=data.readInt())) {
            _arg2 = com.brarofen.walkman.controller.Reason.CREATOR.createFromParcel(data);
          }
          else {
            _arg2 = null;
          }
          this.onPause(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onStop:
        {
          data.enforceInterface(descriptor);
          com.brarofen.walkman.model.Song _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brarofen.walkman.model.Song.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _arg1;
          _arg1 = data.readInt();
          com.brarofen.walkman.controller.Reason _arg2;
          if ((0!=data.readInt())) {
            _arg2 = com.brarofen.walkman.controller.Reason.CREATOR.createFromParcel(data);
          }
          else {
            _arg2 = null;
          }
          this.onStop(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onResume:
        {
          data.enforceInterface(descriptor);
          com.brarofen.walkman.model.Song _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brarofen.walkman.model.Song.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _arg1;
          _arg1 = data.readInt();
          com.brarofen.walkman.controller.Reason _arg2;
          if ((0!=data.readInt())) {
            _arg2 = com.brarofen.walkman.controller.Reason.CREATOR.createFromParcel(data);
          }
          else {
            _arg2 = null;
          }
          this.onResume(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onAlbumChange:
        {
          data.enforceInterface(descriptor);
          com.brarofen.walkman.model.Album _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brarofen.walkman.model.Album.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onAlbumChange(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onBufferingProgressChange:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.onBufferingProgressChange(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPlayModeChange:
        {
          data.enforceInterface(descriptor);
          com.brarofen.walkman.controller.PlayMode _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brarofen.walkman.controller.PlayMode.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onPlayModeChange(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onProgressChange:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.onProgressChange(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onSwitchSong:
        {
          data.enforceInterface(descriptor);
          com.brarofen.walkman.model.Song _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.brarofen.walkman.model.Song.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _arg1;
          _arg1 = data.readInt();
          com.brarofen.walkman.model.Song _arg2;
          if ((0!=data.readInt())) {
            _arg2 = com.brarofen.walkman.model.Song.CREATOR.createFromParcel(data);
          }
          else {
            _arg2 = null;
          }
          int _arg3;
          _arg3 = data.readInt();
          this.onSwitchSong(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getObserverId:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getObserverId();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.brarofen.walkman.aidl.IWalkmanObserver
    {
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
      @Override public void onInit() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onInit, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onInit();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onRelease() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onRelease, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onRelease();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onPreparing(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.controller.Reason reason) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((song!=null)) {
            _data.writeInt(1);
            song.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(index);
          if ((reason!=null)) {
            _data.writeInt(1);
            reason.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onPreparing, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPreparing(song, index, reason);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onPrepareFail(com.brarofen.walkman.model.Song song, int index) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((song!=null)) {
            _data.writeInt(1);
            song.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(index);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onPrepareFail, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPrepareFail(song, index);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onPlayStart(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.model.Track track) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((song!=null)) {
            _data.writeInt(1);
            song.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(index);
          if ((track!=null)) {
            _data.writeInt(1);
            track.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onPlayStart, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPlayStart(song, index, track);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onPlayOver(com.brarofen.walkman.model.Song song, int index) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((song!=null)) {
            _data.writeInt(1);
            song.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(index);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onPlayOver, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPlayOver(song, index);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onPause(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.controller.Reason reason) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((song!=null)) {
            _data.writeInt(1);
            song.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(index);
          if ((reason!=null)) {
            _data.writeInt(1);
            reason.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onPause, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPause(song, index, reason);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onStop(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.controller.Reason reason) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((song!=null)) {
            _data.writeInt(1);
            song.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(index);
          if ((reason!=null)) {
            _data.writeInt(1);
            reason.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onStop, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onStop(song, index, reason);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onResume(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.controller.Reason reason) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((song!=null)) {
            _data.writeInt(1);
            song.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(index);
          if ((reason!=null)) {
            _data.writeInt(1);
            reason.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onResume, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onResume(song, index, reason);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onAlbumChange(com.brarofen.walkman.model.Album album) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((album!=null)) {
            _data.writeInt(1);
            album.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onAlbumChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onAlbumChange(album);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onBufferingProgressChange(int percent) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(percent);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onBufferingProgressChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onBufferingProgressChange(percent);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onPlayModeChange(com.brarofen.walkman.controller.PlayMode playMode) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((playMode!=null)) {
            _data.writeInt(1);
            playMode.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onPlayModeChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onPlayModeChange(playMode);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onProgressChange(int second, int duration) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(second);
          _data.writeInt(duration);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onProgressChange, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onProgressChange(second, duration);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onSwitchSong(com.brarofen.walkman.model.Song oldSong, int oldIndex, com.brarofen.walkman.model.Song song, int index) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((oldSong!=null)) {
            _data.writeInt(1);
            oldSong.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(oldIndex);
          if ((song!=null)) {
            _data.writeInt(1);
            song.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(index);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSwitchSong, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSwitchSong(oldSong, oldIndex, song, index);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.lang.String getObserverId() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getObserverId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getObserverId();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      public static com.brarofen.walkman.aidl.IWalkmanObserver sDefaultImpl;
    }
    static final int TRANSACTION_onInit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onRelease = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onPreparing = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onPrepareFail = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onPlayStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_onPlayOver = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_onPause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_onStop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_onResume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_onAlbumChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_onBufferingProgressChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_onPlayModeChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_onProgressChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_onSwitchSong = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_getObserverId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    public static boolean setDefaultImpl(com.brarofen.walkman.aidl.IWalkmanObserver impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.brarofen.walkman.aidl.IWalkmanObserver getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onInit() throws android.os.RemoteException;
  public void onRelease() throws android.os.RemoteException;
  public void onPreparing(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.controller.Reason reason) throws android.os.RemoteException;
  public void onPrepareFail(com.brarofen.walkman.model.Song song, int index) throws android.os.RemoteException;
  public void onPlayStart(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.model.Track track) throws android.os.RemoteException;
  public void onPlayOver(com.brarofen.walkman.model.Song song, int index) throws android.os.RemoteException;
  public void onPause(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.controller.Reason reason) throws android.os.RemoteException;
  public void onStop(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.controller.Reason reason) throws android.os.RemoteException;
  public void onResume(com.brarofen.walkman.model.Song song, int index, com.brarofen.walkman.controller.Reason reason) throws android.os.RemoteException;
  public void onAlbumChange(com.brarofen.walkman.model.Album album) throws android.os.RemoteException;
  public void onBufferingProgressChange(int percent) throws android.os.RemoteException;
  public void onPlayModeChange(com.brarofen.walkman.controller.PlayMode playMode) throws android.os.RemoteException;
  public void onProgressChange(int second, int duration) throws android.os.RemoteException;
  public void onSwitchSong(com.brarofen.walkman.model.Song oldSong, int oldIndex, com.brarofen.walkman.model.Song song, int index) throws android.os.RemoteException;
  public java.lang.String getObserverId() throws android.os.RemoteException;
}
