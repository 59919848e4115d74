package app.gif

import android.graphics.Movie
import android.graphics.drawable.Drawable

/**
 * Receives the result of decoding a header file, on the decoding thread.
 */
interface DecodeCallback {
    /**
     * Also called when decoding throws, not only when nothing is decoded.
     */
    fun onDecodeFailed()
    fun onMovieDecoded(mv: Movie)
    fun onDrawableDecoded(d: Drawable)
}
