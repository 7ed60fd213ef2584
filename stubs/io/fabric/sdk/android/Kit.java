package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (not served anywhere): a part of the SDK that Fabric.with starts.
 */
public abstract class Kit {
}
