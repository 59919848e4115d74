/*
 * Static helpers for image loading: decoding a file into a bitmap shrunk by a power of two toward
 * a requested size, showing toasts from any thread, finding the image cache folder, reporting load
 * results to a listener, and closing or copying files. Toasts use the shared handler in
 * MainHandler. Success callbacks are posted through the SDK's UI handler. Failure callbacks run on
 * the calling thread.
 */
package app.image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.Toast;

import app.login.MainHandler;

import com.tencent.qqmini.sdk.core.manager.ThreadManager;
import com.tencent.qqmini.sdk.launcher.log.QMLog;
import com.tencent.qqmini.sdk.utils.MiniSDKConst;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {


    /**
     * 根据期望尺寸和文件路径获取位图
     *
     * @param size     期望尺寸，size[0]为宽，size[1]为高
     * @param filePath 文件路径
     * @return null表示解析失败，其他表示解析成功
     */
    public static Bitmap decodeSampledBitmap(int[] size, String filePath) {
        try {
            int reqWidth = size[0];
            int reqHeight = size[1];

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filePath, options);

            final int originalHeight = options.outHeight;
            final int originalWidth = options.outWidth;
            int inSampleSize = 1;

            // Example: a 4000x3000 file with 1000x750 requested gives halves of 2000 and 1500. The
            // sample size goes from 1 to 2 to 4 and stops there, because 1500/8 is 187, below 750,
            // so the image is decoded at about 1000x750. A zero request on one side leaves only
            // the other side to limit the loop. If both requests are zero or the image already
            // fits, the sample size stays 1.
            if ((reqHeight > 0 && originalHeight > reqHeight) || (reqWidth > 0 && originalWidth > reqWidth)) {
                final int heightRatio = originalHeight / 2;
                final int widthRatio = originalWidth / 2;

                // Double the sample size while the halved dimensions still
                // cover the requested height and width.
                while ((heightRatio / inSampleSize >= reqHeight) && (widthRatio / inSampleSize >= reqWidth)) {
                    inSampleSize *= 2;
                }
            }

            options.inSampleSize = inSampleSize;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            // Any exception, such as a size array with fewer than two entries, is logged and
            // returned as null.
            QMLog.e("MiniDrawable", "createFromFile: failed.", e);
            return null;
        }
    }


    public static void showToast(Context context, String msg) {
        // A toast is shown directly on the main thread; any other thread posts the same work to
        // the shared main handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            Runnable runnable = () -> {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            };
            MainHandler.mainHandler.post(runnable);
        }
    }


    public static String getImageCachePath() {
        File cacheFile = new File(MiniSDKConst.getMiniCacheFilePath(), "minigameimagecache");
        // Creates the folder and any missing parents on first use, and returns the path either
        // way.
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        return cacheFile.getAbsolutePath();
    }

    public static void notifyFailed(ImageLoadListener listener, ImageLoadError error) {
        if (listener == null) {
            return;
        }
        // Unlike notifySuccess, this calls the listener directly on the caller's thread.
        listener.onFailed(error);
    }

    public static void notifySuccess(ImageLoadListener listener, Bitmap bitmap) {
        if (listener != null) {
            ThreadManager.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadSuccess(bitmap);
                }
            });
        }
    }


    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制文件
     *
     * @param from 源文件地址
     * @param to   目标文件地址
     * @return 是否成功
     */
    public static boolean copyFile(File from, File to) {
        boolean result = false;
        BufferedInputStream in = null;
        FileOutputStream out = null;
        try {
            if (to.exists()) {
                to.delete();
            }
            out = new FileOutputStream(to);
            in = new BufferedInputStream(new FileInputStream(from));
            int len = 0;
            byte buf[] = new byte[1024]; // 1kb
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                out.flush();
            }
            // Reached only after the source has been read to its end, so result is true only for a
            // complete copy. IO errors and out-of-memory leave it false.
            result = true;
        } catch (IOException ioe) {
            result = false;
        } catch (OutOfMemoryError oom) {
            result = false;
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                // do nothing
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioe) {
                // do nothing
            }
        }
        return result;
    }
}
