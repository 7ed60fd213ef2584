/*
 * Keeps an in-memory list of the user-installed apps on the device, each wrapped as a Model
 * entity. The constructor registers a package-change receiver and queues a first scan, and each
 * later install or removal queues a rescan on one single-thread executor shared by every instance,
 * so scans never overlap and finish in the order queued. A scan builds its list privately, swaps
 * it into the volatile field read by getLocalAppInfo, then posts LOCAL_APP_CHANGED on the event
 * bus from the main thread so listeners can reread it.
 */
package com.brarofen.ripple;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.brarofen.api.proto.ApkDetail;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.model.Model;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalAppManager {
    /**
     * Static, so all LocalAppManager instances share this one worker thread and their scans run
     * one after another.
     */
    private final static ExecutorService loadAppService = Executors.newSingleThreadExecutor();    
    
    private Context             context;
    /**
     * Volatile so a list published by the worker thread is seen whole by callers on other threads;
     * each scan replaces the reference rather than editing the old list.
     */
    private volatile List<Model> localAppInfo;
    /**
     * Id given to every entity built from a local package, so all of them share -1.
     */
    private final static long   DEFAULT_ID = -1l;
    private final static ContentTypeEnum.ContentType DEFAULT_TYPE = ContentTypeEnum.ContentType.NOT_SUPPORT;

    public  LocalAppManager(Context context) {
        this.context = context;
        init();
    }

    public void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        // The receiver is registered before the first scan is queued, so a package added or
        // removed during that scan queues another one.
        context.registerReceiver(appChangedReceiver, filter);
        loadAppService.execute(new Runnable() {
            
            @Override
            public void run() {
                loadLocalApps();
            }
        });
    }

    /**
     * May return null before the first scan finishes; otherwise returns the last completed scan.
     */
    public List<Model> getLocalAppInfo() {
        return localAppInfo;
    }

    private final BroadcastReceiver appChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // REPLACED and CHANGED broadcasts also reach this receiver but queue no rescan.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                loadAppService.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadLocalApps();
                    }
                });
            }
        }
    };

    private void loadLocalApps() {
        // The list is built locally and published to the field only once the scan is complete.
        List<Model> apps = new ArrayList<Model>();
        // Own package name, used below to leave this app out of the list.
        String currentPkgName = context.getApplicationInfo().packageName;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = null;        
        try {
            // getInstalledPackages can throw a RuntimeException, for example when the package list
            // is too large for a binder transaction; in that case the scan stops, the previous
            // list is kept and no event is posted.
            packages = packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
        }catch (RuntimeException e) {
            e.printStackTrace();
        }

        // packages stays null only when the call above threw.
        if (packages == null) {
            return;
        }

        // Skip this app itself and system apps
        for (PackageInfo pi : packages) {
            if(currentPkgName.equals(pi.packageName) || (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                continue;
            }
            
            Model model = null;
            model = convertLocalAppInfoToModel(pi);
            if (model != null) {
                apps.add(model);
            }
        }
        localAppInfo = apps;
        
        // The post comes after the field assignment, so a listener that reads getLocalAppInfo on
        // receiving the event sees the new list; posting through the main looper delivers the
        // event from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            
            @Override
            public void run() {
                EventBus bus = (EventBus)CommonDataContext.getInstance().getServiceManager("event_bus");
                bus.post(EventBusManager.Type.LOCAL_APP_CHANGED);
            }
        });
    }
    
    /**
     * Builds a Model for one package, or returns null when the application lookup fails, for
     * example if the package was removed between listing and this call; loadLocalApps skips null
     * results.
     */
    public static Model convertLocalAppInfoToModel(PackageInfo pi) {
        PackageManager pm = RippleApplication.getInstance().getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(pi.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (RuntimeException e) {
        } 

        if(ai == null) {
            return null;
        }
        
        // Size is the APK file's length in bytes, or 0 when sourceDir no longer exists.
        long bytes = 0;
        File pFile = new File(pi.applicationInfo.sourceDir);
        if (pFile.exists()) {
            bytes = pFile.length();
        }
        
        // bytes_ takes an int, so the long length is narrowed; a file longer than
        // Integer.MAX_VALUE bytes wraps to a different value.
        ApkDetail apkDetail = new ApkDetail.Builder().bytes_((int) bytes).version_name(pi.versionName)
                .version_code(pi.versionCode).build();
        List<ApkDetail> list = new ArrayList<ApkDetail>();
        list.add(apkDetail);
        
        AppDetail appDetail = new AppDetail.Builder().apk(list).package_name(pi.packageName).build();
        Detail detail = new Detail.Builder().app_detail(appDetail).build();
        // Each entity gets the fixed id -1, the NOT_SUPPORT content type and the INSTALLED_APP
        // template, with the app's label as its title; its single ApkDetail holds size, version
        // name and version code.
        Entity.Builder builder = new Entity.Builder().id(DEFAULT_ID).type(DEFAULT_TYPE.getValue()).title((ai == null ? pi.packageName: String.valueOf(pm.getApplicationLabel(ai)))).template(TemplateTypeEnum.TemplateType.INSTALLED_APP.getValue()).detail(detail);                
        Entity entity = builder.build();
        return new Model(entity);
    }
}
