package internal;

import android.app.Service;

import com.brarofen.appmanager.service.aidl.AppResService;

/**
 * The binder AppResLoaderService hands its clients: AppResService, whose aidl interface has no
 * methods; nothing in the tree binds the service or calls the binder, so it holds only the service
 * it belongs to.
 */
public class AppResBinder extends AppResService.Stub {

  private final Service service;

  public AppResBinder(Service service) {
    this.service = service;
  }
}
