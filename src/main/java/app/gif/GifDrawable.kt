/*
 * Draws a decoded image or animation clipped to a rectangle with rounded top corners and square
 * bottom corners. decodeFile hands the file to SingleDecodeRunnable on an IO thread, and the
 * result comes back through the DecodeCallback methods. Those callbacks post to the UI handler,
 * store the drawable or movie there, and request a redraw. draw uses the first of drawable, movie
 * or bitmap that is set. Set width and height before calling decodeFile, because they size the
 * clip and the intrinsic size and are passed to the decoder.
 */
package app.gif

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Movie
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock

import com.tencent.qqmini.sdk.core.manager.ThreadManager
import com.tencent.qqmini.sdk.launcher.log.QMLog

import java.io.File

class GifDrawable : Drawable(), DecodeCallback {
    var drawable : Drawable? = null
    var bitmap : Bitmap? = null
    var width : Int = 0
    var height : Int = 0
    var movie : Movie? = null
    var startTime = 0L

    var radius : Float = 26F
    val paint : Paint = Paint()
    val clipPath : Path = Path()
    val rect : RectF = RectF()
    /**
     * Path.addRoundRect reads these as x/y radius pairs for the top-left, top-right, bottom-right
     * and bottom-left corners. They are copied from radius at construction, so changing radius
     * later does not change the clip.
     */
    val corners = floatArrayOf(
        radius, radius,
        radius, radius,
        0F,0F,
        0F,0F)

    override fun draw(canvas: Canvas) {
        clipPath.reset()
        rect.set(0F, 0F, width.toFloat(), height.toFloat())
        clipPath.addRoundRect(rect,corners, Path.Direction.CW)
        canvas.clipPath(clipPath)
        canvas.drawRect(rect, paint)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        if (drawable != null){
            drawable!!.draw(canvas)
        }else if (movie != null){
            // Render the current movie frame into an offscreen bitmap scaled to the drawable size
            val b = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            // Maps the movie's native size onto width by height; for example, a 100x50 movie in a
            // 200x200 drawable scales by 2 horizontally and 4 vertically.
            c.scale(width.toFloat()/movie!!.width(),height.toFloat()/movie!!.height())
            var nowTime = SystemClock.elapsedRealtime()
            // The first frame sets the time anchor and plays from 0; later frames play at the
            // milliseconds elapsed since that anchor.
            if (startTime == 0L){
                startTime = nowTime
                nowTime = 0
            }else{
                nowTime -= startTime
            }
            movie!!.setTime(nowTime.toInt())
            movie!!.draw(c,0F,0F)
            canvas.drawBitmap(b,null,bounds,paint)
            // Once the next frame, about 16 ms away, would pass the end, the anchor is reset to
            // loop; for example, a 1000 ms movie at 990 ms restarts.
            if (nowTime + 16 >= movie!!.duration()){
                startTime = SystemClock.elapsedRealtime()
            }
            // Schedules the next draw, so the movie keeps animating.
            invalidateSelf()

        }else if (bitmap != null){
            canvas.drawBitmap(bitmap!!,null,bounds,paint)
        }
    }

    fun decodeFile(file : File){
        ThreadManager.runIOTask(SingleDecodeRunnable(file,width,height,this))
    }

    override fun onDecodeFailed() {
        QMLog.e("GifDrawable","gif decode fail")
    }

    override fun onMovieDecoded(mv : Movie) {
        // Posting keeps the write on the UI thread that runs draw.
        ThreadManager.getUIHandler().post(Runnable {
            movie = mv
            invalidateSelf()
        })
    }

    override fun setColorFilter(filter: ColorFilter?) {
        paint.colorFilter = filter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun getIntrinsicHeight(): Int {
        return height
    }

    override fun getIntrinsicWidth(): Int {
        return width
    }

    override fun onDrawableDecoded(d: Drawable) {
        ThreadManager.getUIHandler().post(Runnable {
            drawable = d
            // AnimatedImageDrawable is available from API 28 and does not animate until start is
            // called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    d is AnimatedImageDrawable){
                d.start()
            }
            invalidateSelf()
        })
    }
}
