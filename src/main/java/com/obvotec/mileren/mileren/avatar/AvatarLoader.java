/*
 * Builds Retrofit requests to an avatar service keyed by email, either to get the request URL as
 * text or to fetch the image into an ImageView through AvatarCallback. The Retrofit instance is
 * static and shared, and each constructor call rebuilds and replaces it.
 */
package com.obvotec.mileren.mileren.avatar;

import android.widget.ImageView;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class AvatarLoader {

    public static Retrofit retrofit;

    protected String email;

    private OkHttpClient httpClient;

    /**
     * Chains to the no-argument constructor first, so the client and Retrofit exist before the
     * email is stored.
     */
    public AvatarLoader(String email) {
        this();

        this.email = email;
    }

    public AvatarLoader() {
        {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.build();

            httpClient = builder.build();
        }

        // Retrofit tries converters in the order they were added, so scalars come before Gson.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://avatars.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient);
        retrofit = builder.build();
    }


    /**
     * The Call is never sent here; only its request URL is read.
     */
    public final String getAvatarUrl(String email, Number size) {

        // create retrofit service

        AvatarService gravatarService = retrofit.create(AvatarService.class);


        // fetch avatar

        gravatarService.fetchAvatar(email, "gravatar", "mm", size);

        // An empty email or the literal text "null" gives an empty uid path segment.
        String finalEmail = (email.length() > 0 && !email.equals("null")) ? email : "";
        Call<ResponseBody> getAvatarCall = gravatarService.fetchAvatar(finalEmail, "gravatar", "mm", size);
        // request() builds the HTTP request without executing it, which is enough to render the
        // full URL with its query.
        return getAvatarCall.request().url().toString();

    }

    /**
     * The requested size is the view's height in pixels at the moment of the call.
     */
    public final void loadAvatarInto(ImageView imageView) {


        // create retrofit service

        AvatarService gravatarService = retrofit.create(AvatarService.class);


        // fetch avatar

        Call<ResponseBody> getAvatarCall = gravatarService.fetchAvatar(email, "gravatar", "mm", imageView.getHeight());

        // A null or "null" email is replaced by a call with an empty uid and an empty d parameter.
        if (email != null) {
            if (email.equals("null")) {
                getAvatarCall = gravatarService.fetchAvatar("", "", "mm", imageView.getHeight());
            }
        } else {
            getAvatarCall = gravatarService.fetchAvatar("", "", "mm", imageView.getHeight());
        }

        // Runs asynchronously; the callback writes the decoded bitmap into the same view.
        getAvatarCall.enqueue(new AvatarCallback(imageView));

    }
}
