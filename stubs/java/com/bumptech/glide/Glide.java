/*
 * Stand-in for Glide (not served as a jar here): with(..).load(url).into(imageView) fetches the
 * image off the main thread and sets it on the view; a failed load leaves the view as it is.
 */
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Glide {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private Glide() {
    }

    /**
     * The activity is ignored, so loads are not tied to its lifecycle as Glide's are.
     */
    public static RequestManager with(Activity activity) {
        return new RequestManager();
    }

    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    public static final class RequestManager {
        public RequestBuilder load(String url) {
            return new RequestBuilder(url);
        }
    }

    public static final class RequestBuilder {
        private final String url;

        RequestBuilder(String url) {
            this.url = url;
        }

        /**
         * Returns nothing where Glide returns a target, and nothing is cached, so each call
         * fetches again.
         */
        public void into(ImageView view) {
            Handler main = new Handler(Looper.getMainLooper());
            LOADER.execute(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        main.post(() -> view.setImageBitmap(bitmap));
                    }
                } catch (Exception ignored) {
                    // the view keeps what it shows
                }
            });
        }
    }
}
