/*
 * Saves share content into the app cache under a share folder, either by encoding a Bitmap as PNG
 * or by copying a GIF byte for byte from a Uri. Both return the saved path, or null when writing
 * fails.
 */
package cn.rongcloud.rce.kit.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 分享的图片保存到本地缓存目录
 */
public class FileUtils {

    /**
     * The name is the source's hashCode in hex, an underscore, the current milliseconds and the
     * suffix; hashCode 255 gives ff_<millis>.png. The same source saved twice makes two files, and
     * mkdirs does nothing when the folder exists.
     */
    private static File shareFile(Context context, String source, String suffix) {
        File dir = new File(context.getCacheDir(), "share");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(source.hashCode()) + "_" + System.currentTimeMillis() + suffix);
    }

    /**
     * 保存为 PNG，返回本地路径；失败返回 null
     */
    public static String saveBitmapToLocal(Context context, Bitmap bitmap, String source) {
        File file = shareFile(context, source, ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * 复制 GIF 原文件，返回本地路径；失败返回 null
     */
    public static String saveGifCopyToDisk(Context context, String uri) {
        File file = shareFile(context, uri, ".gif");
        // The content resolver opens content, file and resource Uris alike; both streams are
        // closed in reverse order.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
