/*
 * Bound service that returns one AppResBinder, built once per service instance with this service,
 * to every client that binds.
 */
package com.brarofen.appmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brarofen.appmanager.service.aidl.AppResService;

import internal.AppResBinder;

public class AppResLoaderService  extends Service{
	
	private final AppResService.Stub binder = new AppResBinder(this);
  
    @Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
