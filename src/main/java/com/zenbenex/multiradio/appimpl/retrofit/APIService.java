/*
 * Declares three GET endpoints that Retrofit resolves against its base URL, each returning an
 * unexecuted Call that the caller must execute or enqueue. Channel and project info bodies decode
 * through Gson into StationInfoData, and the localization body into a flat string map.
 */
package com.zenbenex.multiradio.appimpl.retrofit;

import com.zenbenex.radio.domain.DataModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit API interface
 */

public interface APIService {

    @GET("channel/{id}")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",

    })
    Call<DataModel.StationInfoData> getChannel(@Path("id") String id, @Query("lang") String lang);

    @GET("project/info")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
    })
    Call<DataModel.StationInfoData> getProjectInfo(@Header("Authorization") String authorization, @Query("lang") String lang);

    /**
     * {lang} fills the path, so lang "de" requests i18n/de.json.
     */
    @GET("i18n/{lang}.json")
    @Headers({
            "Content-Type: application/json",
            "Accept: application/json",
    })
    Call<Map<String, String>> getLocalization(@Path("lang") String lang);
}
