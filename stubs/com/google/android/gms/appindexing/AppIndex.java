// Stand-in for Google Play services' AppIndex, which no registry here serves: only its API
// constant, handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();
}
