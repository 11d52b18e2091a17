/*
 * Receives the response for an avatar request, decodes its body as an image and shows it in the
 * ImageView given at construction; a failed call or a missing body leaves the view as it was.
 */
package com.obvotec.mileren.mileren.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AvatarCallback implements Callback<ResponseBody> {

    final ImageView imageView;

    AvatarCallback(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        if (response.body() != null) {
            assert response.body() != null;

            if (response.body().byteStream() != null) {

                assert response.body() != null;
                // decodeStream returns null for bytes it cannot decode, and setImageBitmap(null)
                // then clears the view.
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                imageView.setImageBitmap(bitmap);

            }
        }

    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

    }
}
