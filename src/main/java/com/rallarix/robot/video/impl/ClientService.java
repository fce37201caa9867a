/*
 * Retrofit endpoints whose full path comes from the caller via @Url: getClient sends appId and
 * userId as query parameters, and createClient posts a prebuilt JSON body.
 */
package com.rallarix.robot.video.impl;

import com.rallarix.robot.entity.ClientResp;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ClientService {
    @GET
    Call<ClientResp> getClient(@Url String url, @Query("appId") String appId, @Query("userId") String userId);
    @POST
    Call<ClientResp> createClient(@Url String url, @Body RequestBody body);
}
