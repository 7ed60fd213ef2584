/*
 * The Java that aidl generates for IWebDownloadListenerInterface.aidl:
 *
 * interface IWebDownloadListenerInterface {
 *   void onDownloadStart(in WebDownloadPage webPage);
 *   void onResourceDownload(in WebDownloadPage webPage, String resourceUrl);
 *   void onMediaSrcFound(in WebDownloadPage webPage, in List<String> mediaSrcUrls,
 *       in List<String> downloadFilePaths, in List<String> extras);
 *   void onDownloadFinish(in WebDownloadPage webPage);
 *   void onDownloadError(in WebDownloadPage webPage, String errorType, String description);
 * }
 */
package com.brarofen.p4.webdownload.aidl;

/**
 * Callbacks a download service makes about a page: start, each fetched resource, media sources
 * found, finish and error. The listening process extends Stub, and the service holds it as the
 * Proxy that addDownloadListener builds from the received binder.
 */
public interface IWebDownloadListenerInterface extends android.os.IInterface {

  /**
   * Listener side: the Binder that receives the service's callbacks and calls the matching method
   * on itself.
   */
  public static abstract class Stub extends android.os.Binder
      implements com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface {
    /**
     * Token that starts every callback parcel; it differs from the download interface's token, so
     * a parcel meant for one is refused by the other.
     */
    private static final java.lang.String DESCRIPTOR =
        "com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface";

    public Stub() {
      // Registers this object under DESCRIPTOR, so a listener living in the service's own process
      // is called directly.
      this.attachInterface(this, DESCRIPTOR);
    }

    public static com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface asInterface(
        android.os.IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // A local binder returns the listener object itself, so callbacks skip parceling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null)
          && (iin instanceof com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface))) {
        return ((com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface) iin);
      }
      // A binder from another process is wrapped in a Proxy.
      return new com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface.Stub.Proxy(obj);
    }

    @Override
    public android.os.IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
        int flags) throws android.os.RemoteException {
      switch (code) {
        // This code asks only for the descriptor, so no token is checked.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onDownloadStart: {
          // The token is checked before any argument is read; a wrong token throws
          // SecurityException.
          data.enforceInterface(DESCRIPTOR);
          com.brarofen.p4.webdownload.aidl.WebDownloadPage _arg0 = readPage(data);
          this.onDownloadStart(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onResourceDownload: {
          data.enforceInterface(DESCRIPTOR);
          com.brarofen.p4.webdownload.aidl.WebDownloadPage _arg0 = readPage(data);
          // Arguments are read back in exactly the order the proxy wrote them: the page first,
          // then the strings.
          java.lang.String _arg1 = data.readString();
          this.onResourceDownload(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onMediaSrcFound: {
          data.enforceInterface(DESCRIPTOR);
          com.brarofen.p4.webdownload.aidl.WebDownloadPage _arg0 = readPage(data);
          // The three lists are read in the order written. A list sent as null comes back as null,
          // and each one arrives as a new ArrayList.
          java.util.List<java.lang.String> _arg1 = data.createStringArrayList();
          java.util.List<java.lang.String> _arg2 = data.createStringArrayList();
          java.util.List<java.lang.String> _arg3 = data.createStringArrayList();
          this.onMediaSrcFound(_arg0, _arg1, _arg2, _arg3);
          // No exception is written back, so the proxy's readException returns normally.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDownloadFinish: {
          data.enforceInterface(DESCRIPTOR);
          com.brarofen.p4.webdownload.aidl.WebDownloadPage _arg0 = readPage(data);
          this.onDownloadFinish(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDownloadError: {
          data.enforceInterface(DESCRIPTOR);
          com.brarofen.p4.webdownload.aidl.WebDownloadPage _arg0 = readPage(data);
          java.lang.String _arg1 = data.readString();
          java.lang.String _arg2 = data.readString();
          this.onDownloadError(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
      }
      // Codes not listed here fall back to the Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * A flag of 0 means a null page, and any other value means the page's fields follow in the
     * parcel.
     */
    private static com.brarofen.p4.webdownload.aidl.WebDownloadPage readPage(
        android.os.Parcel data) {
      if ((0 != data.readInt())) {
        return com.brarofen.p4.webdownload.aidl.WebDownloadPage.CREATOR.createFromParcel(data);
      }
      return null;
    }

    /**
     * Used by the service to reach a listener in another process; every method blocks until that
     * process has run the callback.
     */
    private static class Proxy
        implements com.brarofen.p4.webdownload.aidl.IWebDownloadListenerInterface {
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
       * Writes 1 and the page's fields, or 0 for a null page, the layout readPage reads back.
       */
      private void writePage(android.os.Parcel _data,
          com.brarofen.p4.webdownload.aidl.WebDownloadPage webPage) {
        if ((webPage != null)) {
          _data.writeInt(1);
          webPage.writeToParcel(_data, 0);
        } else {
          _data.writeInt(0);
        }
      }

      /**
       * None of these callbacks return a value, so both parcels are recycled in finally whether
       * the call succeeds or throws.
       */
      private void call(int code, android.os.Parcel _data) throws android.os.RemoteException {
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // Flags 0 makes this a blocking call, so a slow listener holds up the service's calling
          // thread.
          mRemote.transact(code, _data, _reply, 0);
          // Rethrows any exception the listener's process wrote into the reply.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void onDownloadStart(com.brarofen.p4.webdownload.aidl.WebDownloadPage webPage)
          throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        // The token goes first, before the page, as enforceInterface expects.
        _data.writeInterfaceToken(DESCRIPTOR);
        writePage(_data, webPage);
        call(Stub.TRANSACTION_onDownloadStart, _data);
      }

      @Override
      public void onResourceDownload(com.brarofen.p4.webdownload.aidl.WebDownloadPage webPage,
          java.lang.String resourceUrl) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        _data.writeInterfaceToken(DESCRIPTOR);
        writePage(_data, webPage);
        _data.writeString(resourceUrl);
        call(Stub.TRANSACTION_onResourceDownload, _data);
      }

      @Override
      public void onMediaSrcFound(com.brarofen.p4.webdownload.aidl.WebDownloadPage webPage,
          java.util.List<java.lang.String> mediaSrcUrls,
          java.util.List<java.lang.String> downloadFilePaths,
          java.util.List<java.lang.String> extras) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        _data.writeInterfaceToken(DESCRIPTOR);
        writePage(_data, webPage);
        // The lists are written in argument order; the listener's process reads them back in the
        // same order.
        _data.writeStringList(mediaSrcUrls);
        _data.writeStringList(downloadFilePaths);
        _data.writeStringList(extras);
        call(Stub.TRANSACTION_onMediaSrcFound, _data);
      }

      @Override
      public void onDownloadFinish(com.brarofen.p4.webdownload.aidl.WebDownloadPage webPage)
          throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        _data.writeInterfaceToken(DESCRIPTOR);
        writePage(_data, webPage);
        call(Stub.TRANSACTION_onDownloadFinish, _data);
      }

      @Override
      public void onDownloadError(com.brarofen.p4.webdownload.aidl.WebDownloadPage webPage,
          java.lang.String errorType, java.lang.String description)
          throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        _data.writeInterfaceToken(DESCRIPTOR);
        writePage(_data, webPage);
        _data.writeString(errorType);
        _data.writeString(description);
        call(Stub.TRANSACTION_onDownloadError, _data);
      }
    }

    /**
     * Codes count up from FIRST_CALL_TRANSACTION in method order, and both sides must share this
     * numbering.
     */
    static final int TRANSACTION_onDownloadStart = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onResourceDownload =
        (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onMediaSrcFound = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onDownloadFinish = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onDownloadError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
  }

  /**
   * Each callback throws RemoteException when the listener's process cannot be reached.
   */
  public void onDownloadStart(com.brarofen.p4.webdownload.aidl.WebDownloadPage webPage)
      throws android.os.RemoteException;

  public void onResourceDownload(com.brarofen.p4.webdownload.aidl.WebDownloadPage webPage,
      java.lang.String resourceUrl) throws android.os.RemoteException;

  public void onMediaSrcFound(com.brarofen.p4.webdownload.aidl.WebDownloadPage webPage,
      java.util.List<java.lang.String> mediaSrcUrls,
      java.util.List<java.lang.String> downloadFilePaths, java.util.List<java.lang.String> extras)
      throws android.os.RemoteException;

  public void onDownloadFinish(com.brarofen.p4.webdownload.aidl.WebDownloadPage webPage)
      throws android.os.RemoteException;

  public void onDownloadError(com.brarofen.p4.webdownload.aidl.WebDownloadPage webPage,
      java.lang.String errorType, java.lang.String description)
      throws android.os.RemoteException;
}
