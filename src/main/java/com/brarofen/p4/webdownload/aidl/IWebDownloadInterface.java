/*
 * The Java that aidl generates for IWebDownloadInterface.aidl:
 *
 * interface IWebDownloadInterface {
 *   void startDownload(in WebDownloadPage page);
 *   void addDownloadListener(IWebDownloadListenerInterface listener);
 *   void removeDownloadListener(IWebDownloadListenerInterface listener);
 *   void delete(in WebDownloadPage page);
 *   void stopDownload(in WebDownloadPage page);
 *   void onDownloadTimeOut(in WebDownloadPage page);
 *   boolean isPageDownloaded(in WebDownloadPage page);
 *   long getPageSize(in WebDownloadPage page);
 * }
 */
package com.brarofen.p4.webdownload.aidl;

/**
 * Operations a download service offers across processes. Each page travels by value inside a
 * parcel, and listeners travel as binders so the service can call back into the caller's process.
 */
public interface IWebDownloadInterface extends android.os.IInterface {

  /**
   * Service side: this object is itself the Binder, unpacks each incoming transaction in
   * onTransact and calls the matching method on itself.
   */
  public static abstract class Stub extends android.os.Binder
      implements com.brarofen.p4.webdownload.aidl.IWebDownloadInterface {
    /**
     * Token written first into every request parcel and checked on arrival; client and service
     * must use the same string.
     */
    private static final java.lang.String DESCRIPTOR =
        "com.brarofen.p4.webdownload.aidl.IWebDownloadInterface";

    public Stub() {
      // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the object
      // itself.
      this.attachInterface(this, DESCRIPTOR);
    }

    public static com.brarofen.p4.webdownload.aidl.IWebDownloadInterface asInterface(
        android.os.IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // Within the service's own process the binder is the Stub itself, so calls go straight to it
      // with no parceling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null)
          && (iin instanceof com.brarofen.p4.webdownload.aidl.IWebDownloadInterface))) {
        return ((com.brarofen.p4.webdownload.aidl.IWebDownloadInterface) iin);
      }
      // Any other binder is wrapped in a Proxy that sends each call across processes.
      return new com.brarofen.p4.webdownload.aidl.IWebDownloadInterface.Stub.Proxy(obj);
    }

    @Override
    public android.os.IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
        int flags) throws android.os.RemoteException {
      switch (code) {
        // This code asks only for the descriptor, so it is answered without checking a token.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_startDownload: {
          // enforceInterface throws SecurityException when the token is not DESCRIPTOR, before any
          // argument is read.
          data.enforceInterface(DESCRIPTOR);
          this.startDownload(readPage(data));
          // writeNoException goes first so that the proxy's readException finds no error before it
          // reads any result.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_addDownloadListener: {
          data.enforceInterface(DESCRIPTOR);
          // The binder is turned back into a listener: the same object when it lives in this
          // process, a proxy otherwise, and null for a null binder.
          this.addDownloadListener(
              com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface.Stub.asInterface(
                  data.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_removeDownloadListener: {
          data.enforceInterface(DESCRIPTOR);
          this.removeDownloadListener(
              com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface.Stub.asInterface(
                  data.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_delete: {
          data.enforceInterface(DESCRIPTOR);
          this.delete(readPage(data));
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stopDownload: {
          data.enforceInterface(DESCRIPTOR);
          this.stopDownload(readPage(data));
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDownloadTimeOut: {
          data.enforceInterface(DESCRIPTOR);
          this.onDownloadTimeOut(readPage(data));
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isPageDownloaded: {
          data.enforceInterface(DESCRIPTOR);
          boolean _result = this.isPageDownloaded(readPage(data));
          reply.writeNoException();
          // Booleans travel as an int, 1 for true and 0 for false.
          reply.writeInt(((_result) ? (1) : (0)));
          return true;
        }
        case TRANSACTION_getPageSize: {
          data.enforceInterface(DESCRIPTOR);
          long _result = this.getPageSize(readPage(data));
          reply.writeNoException();
          reply.writeLong(_result);
          return true;
        }
      }
      // Codes not listed here fall back to the Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Reads the presence flag the proxy wrote: 0 means a null page, and any other value means the
     * page's fields follow.
     */
    private static com.brarofen.p4.webdownload.aidl.WebDownloadPage readPage(
        android.os.Parcel data) {
      if ((0 != data.readInt())) {
        return com.brarofen.p4.webdownload.aidl.WebDownloadPage.CREATOR.createFromParcel(data);
      }
      return null;
    }

    /**
     * Client side: each method fills a request parcel, sends it with transact and waits for the
     * reply.
     */
    private static class Proxy implements com.brarofen.p4.webdownload.aidl.IWebDownloadInterface {
      private android.os.IBinder mRemote;

      Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        return mRemote;
      }

      public java.lang.String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      /**
       * The layout is the token, then 1 and the page's fields, or just 0 for null, matching what
       * readPage expects.
       */
      private android.os.Parcel pageData(com.brarofen.p4.webdownload.aidl.WebDownloadPage page) {
        android.os.Parcel _data = android.os.Parcel.obtain();
        _data.writeInterfaceToken(DESCRIPTOR);
        if ((page != null)) {
          _data.writeInt(1);
          page.writeToParcel(_data, 0);
        } else {
          _data.writeInt(0);
        }
        return _data;
      }

      private android.os.Parcel listenerData(
          com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface listener) {
        android.os.Parcel _data = android.os.Parcel.obtain();
        _data.writeInterfaceToken(DESCRIPTOR);
        // A null listener is sent as a null binder, which the service turns back into a null
        // listener.
        _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
        return _data;
      }

      /**
       * Returns the reply for the caller to read and recycle. The request parcel is recycled here
       * in every case.
       */
      private android.os.Parcel call(int code, android.os.Parcel _data)
          throws android.os.RemoteException {
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // Flags 0 makes this a blocking call that returns only after the service has run the
          // method.
          mRemote.transact(code, _data, _reply, 0);
          // Rethrows any exception the service wrote into the reply.
          _reply.readException();
        } catch (android.os.RemoteException | RuntimeException e) {
          // On failure the caller never gets the reply, so it is recycled here before the
          // exception goes on.
          _reply.recycle();
          throw e;
        } finally {
          _data.recycle();
        }
        return _reply;
      }

      @Override
      public void startDownload(com.brarofen.p4.webdownload.aidl.WebDownloadPage page)
          throws android.os.RemoteException {
        // Methods without a result recycle the reply as soon as the call returns.
        call(Stub.TRANSACTION_startDownload, pageData(page)).recycle();
      }

      @Override
      public void addDownloadListener(
          com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface listener)
          throws android.os.RemoteException {
        call(Stub.TRANSACTION_addDownloadListener, listenerData(listener)).recycle();
      }

      @Override
      public void removeDownloadListener(
          com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface listener)
          throws android.os.RemoteException {
        call(Stub.TRANSACTION_removeDownloadListener, listenerData(listener)).recycle();
      }

      @Override
      public void delete(com.brarofen.p4.webdownload.aidl.WebDownloadPage page)
          throws android.os.RemoteException {
        call(Stub.TRANSACTION_delete, pageData(page)).recycle();
      }

      @Override
      public void stopDownload(com.brarofen.p4.webdownload.aidl.WebDownloadPage page)
          throws android.os.RemoteException {
        call(Stub.TRANSACTION_stopDownload, pageData(page)).recycle();
      }

      @Override
      public void onDownloadTimeOut(com.brarofen.p4.webdownload.aidl.WebDownloadPage page)
          throws android.os.RemoteException {
        call(Stub.TRANSACTION_onDownloadTimeOut, pageData(page)).recycle();
      }

      @Override
      public boolean isPageDownloaded(com.brarofen.p4.webdownload.aidl.WebDownloadPage page)
          throws android.os.RemoteException {
        android.os.Parcel _reply = call(Stub.TRANSACTION_isPageDownloaded, pageData(page));
        try {
          // Any nonzero int reads as true.
          return (0 != _reply.readInt());
        } finally {
          // The reply is recycled even if reading it throws.
          _reply.recycle();
        }
      }

      @Override
      public long getPageSize(com.brarofen.p4.webdownload.aidl.WebDownloadPage page)
          throws android.os.RemoteException {
        android.os.Parcel _reply = call(Stub.TRANSACTION_getPageSize, pageData(page));
        try {
          return _reply.readLong();
        } finally {
          _reply.recycle();
        }
      }
    }

    /**
     * Codes count up from FIRST_CALL_TRANSACTION in method order. Stub and Proxy share them, so
     * both processes must agree on this numbering.
     */
    static final int TRANSACTION_startDownload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_addDownloadListener =
        (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_removeDownloadListener =
        (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_delete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_stopDownload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_onDownloadTimeOut =
        (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_isPageDownloaded =
        (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getPageSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
  }

  /**
   * Each method throws RemoteException when the call across processes fails, for example when the
   * other process has died.
   */
  public void startDownload(com.brarofen.p4.webdownload.aidl.WebDownloadPage page)
      throws android.os.RemoteException;

  public void addDownloadListener(
      com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface listener)
      throws android.os.RemoteException;

  public void removeDownloadListener(
      com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface listener)
      throws android.os.RemoteException;

  public void delete(com.brarofen.p4.webdownload.aidl.WebDownloadPage page)
      throws android.os.RemoteException;

  public void stopDownload(com.brarofen.p4.webdownload.aidl.WebDownloadPage page)
      throws android.os.RemoteException;

  public void onDownloadTimeOut(com.brarofen.p4.webdownload.aidl.WebDownloadPage page)
      throws android.os.RemoteException;

  public boolean isPageDownloaded(com.brarofen.p4.webdownload.aidl.WebDownloadPage page)
      throws android.os.RemoteException;

  public long getPageSize(com.brarofen.p4.webdownload.aidl.WebDownloadPage page)
      throws android.os.RemoteException;
}
