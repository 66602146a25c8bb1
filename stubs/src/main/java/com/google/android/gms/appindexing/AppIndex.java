/*
 * Plain stand-in for Google's app indexing API, which no registry here serves: it names the API
 * that ConnectionActivity adds to its GoogleApiClient, and indexes nothing.
 */
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = new Object();

    private AppIndex() {
    }
}
