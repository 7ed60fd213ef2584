/*
 * Supplies the identity and source values that a logging base class needs for the accessibility
 * component. Product, profile, device id, observer and first/last source are fixed at construction
 * and returned unchanged. Uid, telephone and email are read from the account store on every call,
 * and empty values are turned into null. The launch source is reported as unknown for every
 * intent.
 */
package com.brarofen.accessibility;

import android.content.Intent;
import android.text.TextUtils;

import com.brarofen.account.AccountConfig;
import com.brarofen.logv3.LogReporter;
import com.brarofen.logv3.model.packages.ClientPackage;
import com.brarofen.logv3.model.packages.LaunchSourcePackage;
import com.brarofen.logv3.toolkit.BaseLogConfiguration;

public class AccessibilityLogConfiguration extends BaseLogConfiguration {

    private ClientPackage.Product product;

    private String profile;

    private String udid;

    private LogReporter.Observer observer;
    private String firstSource;
    private String lastSource;

    public AccessibilityLogConfiguration(ClientPackage.Product product, String profile, String udid, LogReporter.Observer
            observer,
                                          String firstSource, String lastSource) {
        this.product = product;
        this.profile = profile;
        this.udid = udid;
        this.observer = observer;
        this.firstSource = firstSource;
        this.lastSource = lastSource;
    }

    @Override
    protected String getUDID() {
        return udid;
    }

    @Override
    protected ClientPackage.Product getProduct() {
        return product;
    }

    @Override
    protected String getFirstSource() {
        return firstSource;
    }

    @Override
    protected String getLastSource() {
        return lastSource;
    }

    @Override
    protected String getUID() {
        // Both an empty and a null uid come back as null, so the log never receives a blank id.
        // Telephone and email below follow the same rule.
        String uid = AccountConfig.getWDJUid();
        if (TextUtils.isEmpty(uid)) {
            uid = null;
        }
        return uid;
    }

    @Override
    protected String getTelephone() {
        String telephone = AccountConfig.getWDJLastSavedTelephone();
        if (TextUtils.isEmpty(telephone)) {
            telephone = null;
        }
        return telephone;
    }

    @Override
    protected String getEmail() {
        String email = AccountConfig.getWDJLastSavedEmail();
        if (TextUtils.isEmpty(email)) {
            email = null;
        }
        return email;
    }

    @Override
    public String getProfileName() {
        return profile;
    }

    @Override
    public LaunchSourcePackage getLaunchSource(Intent intent) {
        // The intent argument is not consulted. Each call builds a new package with source
        // UNKNOWN.
        LaunchSourcePackage.Builder builder = new LaunchSourcePackage.Builder();
        return builder.source(LaunchSourcePackage.Source.UNKNOWN).build();
    }
}
