// Stand-in for Google Play services' Api, which no registry here serves: a name for an API
// handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

/**
 * Empty and not generic here, unlike Play services, whose Api carries its client builder.
 */
public class Api {
}
