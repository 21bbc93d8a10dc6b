/*
 * Retrofit interface: checkForUpdates makes a GET of update.json against the base URL.
 */
package cn.galvitra.plauncher;

import retrofit2.Call;
import retrofit2.http.GET;

interface UpdateService {
    @GET("update.json")
    Call<UpdateResponse> checkForUpdates();
}
