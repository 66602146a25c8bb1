/*
 * Serves the Nordic local log content provider under this app's authority, which getAuthorityUri
 * returns as a content URI.
 */
package com_.bowerusa.spark.everlastSmartFit.log;

import android.net.Uri;

import no.nordicsemi.android.log.localprovider.LocalLogContentProvider;

public class MyLogContentProvider extends LocalLogContentProvider {
    public static final String AUTHORITY = "com.example.user.ble_sdk_demo";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    @Override
    protected Uri getAuthorityUri() {
        return AUTHORITY_URI;
    }
}
