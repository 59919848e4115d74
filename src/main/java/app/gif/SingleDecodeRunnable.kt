package app.gif

import android.graphics.ImageDecoder
import android.graphics.Movie
import android.os.Build

import com.tencent.qqmini.sdk.launcher.log.QMLog

import java.io.File
import java.nio.ByteBuffer

/**
 * Decodes one file and reports to the callback: from API 28 through ImageDecoder (an animated GIF
 * becomes an AnimatedImageDrawable, sized to width x height when both are set), before that as a
 * Movie.
 */
class SingleDecodeRunnable(
    val file: File,
    val width: Int,
    val height: Int,
    val callback: DecodeCallback
) : Runnable {
    override fun run() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The whole file is read into memory first. A missing or unreadable file throws
                // here and ends in onDecodeFailed.
                val source = ImageDecoder.createSource(ByteBuffer.wrap(file.readBytes()))
                // The header listener runs before decoding. A target size is set only when width
                // and height are both positive; otherwise the image keeps its own size.
                val drawable = ImageDecoder.decodeDrawable(source) { decoder, _, _ ->
                    if (width > 0 && height > 0) {
                        decoder.setTargetSize(width, height)
                    }
                }
                callback.onDrawableDecoded(drawable)
            } else {
                val movie = Movie.decodeFile(file.absolutePath)
                // Movie.decodeFile returns null for data it cannot decode, and that is reported as
                // a failure.
                if (movie == null) callback.onDecodeFailed() else callback.onMovieDecoded(movie)
            }
        } catch (e: Exception) {
            // Any exception ends here, including one thrown from inside onDrawableDecoded, which
            // then also gets onDecodeFailed.
            QMLog.e("SingleDecodeRunnable", "decode ${file.absolutePath} failed", e)
            callback.onDecodeFailed()
        }
    }
}
