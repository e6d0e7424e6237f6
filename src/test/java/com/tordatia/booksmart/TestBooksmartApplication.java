package com.tordatia.booksmart;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * Robolectric grants no permissions, even declared ones: grant the network ones before Parse starts.
 */
public class TestBooksmartApplication extends BooksmartApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
