/*
 * The Java that aidl generates for AppResService.aidl, an interface of no methods (the service
 * that binds it, AppResLoaderService, is all its callers use of it).
 */
package com.brarofen.appmanager.service.aidl;
public interface AppResService extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.brarofen.appmanager.service.aidl.AppResService
{
private static final java.lang.String DESCRIPTOR = "com.brarofen.appmanager.service.aidl.AppResService";
/** Construct the stub at attach it to the interface. */
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.brarofen.appmanager.service.aidl.AppResService interface,
 * generating a proxy if needed.
 */
public static com.brarofen.appmanager.service.aidl.AppResService asInterface(android.os.IBinder obj)
{
if ((obj==null)) {
return null;
}
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.brarofen.appmanager.service.aidl.AppResService))) {
return ((com.brarofen.appmanager.service.aidl.AppResService)iin);
}
return new com.brarofen.appmanager.service.aidl.AppResService.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
}
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.brarofen.appmanager.service.aidl.AppResService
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
}
}
}
