// Stand-in for Google Play services' Api (play-services-base): a token naming an API for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
