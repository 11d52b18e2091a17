/*
 * Declares the single avatar GET request: uid fills the path, and d, default and size become query
 * parameters.
 */
package com.obvotec.mileren.mileren.avatar;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AvatarService {

    @GET("/avatar/{uid}")
    Call<ResponseBody> fetchAvatar(@Path("uid") String uid, @Query("d") String d, @Query("default") String defaultFallback, @Query("size") Number size);

}
