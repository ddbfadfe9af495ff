/*
 * Retrofit declaration of the single directions call. Its five arguments become the mode, avoid,
 * origin, destination and key query parameters, and each subscription to the Single runs the
 * request and emits one parsed Result.
 */
package siddharth.com.schooldriverapp;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;
import siddharth.com.schooldriverapp.model.Result;

/**
 * Directions request; the host comes from the Retrofit baseUrl (directions_url).
 */
public interface ApiInterface {
    @GET("maps/api/directions/json")
    Single<Result> getDirections(@Query("mode") String mode, @Query("avoid") String avoid,
                                 @Query("origin") String origin, @Query("destination") String destination,
                                 @Query("key") String key);
}
