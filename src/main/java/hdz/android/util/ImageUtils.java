/*
 * Writes a bitmap as a JPEG into the shared Pictures folder and reports success as a boolean.
 */
package hdz.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public final class ImageUtils {

    /**
     * 保存图片到相册目录（Pictures），写入成功返回true
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // The folder is created only when it is missing, and a failed creation returns false.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Returns compress's own result, so an encoding failure also gives false; quality 100
            // is the top JPEG setting.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
