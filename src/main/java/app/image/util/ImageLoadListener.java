package app.image.util;

import android.graphics.Bitmap;

/**
 * Told the outcome of an image load: the bitmap on success, the error otherwise.
 */
public interface ImageLoadListener {
    void onLoadSuccess(Bitmap bitmap);

    /**
     * Called in place of onLoadSuccess; the error carries the reason.
     */
    void onFailed(ImageLoadError error);
}
