/*
 * Retrofit endpoint that posts a download request and parses the reply as a
 * ContentRequestResponse; the path has no leading slash, so it resolves relative to the base URL.
 */
package com.obvotec.mileren.mileren.Service.CloudContent;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ContentApi {
    @POST("DownloadRequest")
    Call<ContentRequestResponse> requestDownload(
        @Body RequestBody body
    );
}
