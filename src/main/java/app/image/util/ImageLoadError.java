package app.image.util;

/**
 * Why an image load failed.
 */
public class ImageLoadError {
    /**
     * Text describing the failure; the constructor accepts null.
     */
    public final String message;

    public ImageLoadError(String message) {
        this.message = message;
    }
}
