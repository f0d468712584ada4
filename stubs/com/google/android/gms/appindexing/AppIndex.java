/*
 * Stand-in for Google Play services app indexing, which no registry serves. The app only builds a
 * client with it; this plain stand-in holds only the members the app calls.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api API = new Api();
}
