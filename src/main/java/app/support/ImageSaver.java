/*
 * Writes a Bitmap as a JPEG file into the app's external Pictures directory and returns that File.
 * On an I/O failure it logs the message and returns null, so callers must check the result before
 * using it.
 */
package app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures as JPEG in the app's Pictures folder.
 */
public abstract class ImageSaver {

    public static File saveImage(Context context, Bitmap bitmap, String fileName) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 90 out of 100. The stream is closed by try-with-resources before the file
            // is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            Logger.logError("saveImage:" + e.getLocalizedMessage());
            return null;
        }
    }
}
