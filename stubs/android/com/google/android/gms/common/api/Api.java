// Stand-in for Google Play services' Api (play-services-base): the API a GoogleApiClient is built
// with; it holds nothing.
package com.google.android.gms.common.api;

public final class Api {
}
