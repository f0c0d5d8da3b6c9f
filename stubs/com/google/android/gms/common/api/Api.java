// Stand-in for Google Play services' API token, as GoogleApiClient.Builder.addApi takes it.
package com.google.android.gms.common.api;

public class Api {
}
