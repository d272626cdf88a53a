/*
 * Helpers for passing screen data through intents and for saving images: the transition mode
 * travels as a Serializable extra, model objects as GsonFactory JSON strings, and bitmaps as JPEG
 * files in the app's private files directory.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IntentUtils
{
    /**
     * How a screen is shown: Modal screens get no navigation icon and no slide animation.
     */
    public enum TransitionMode
    {
        Push,
        Modal
    }

    public static final String EXTRA_TRANSITION_MODE = "transitionMode";

    /**
     * Push when the intent carries no transition mode.
     */
    public static TransitionMode getTransitionMode(Intent intent)
    {
        // The extra must hold a TransitionMode; enums are Serializable, so putExtra with the enum
        // value is enough.
        TransitionMode transitionMode = (TransitionMode) intent.getSerializableExtra(EXTRA_TRANSITION_MODE);
        return transitionMode != null ? transitionMode : TransitionMode.Push;
    }

    /**
     * Reads an extra that was put as a GsonFactory JSON string.
     */
    public static <T> T getJsonExtra(Intent intent, String key, Class<T> type)
    {
        // A missing extra gives a null string, for which Gson returns null.
        return GsonFactory.createGson().fromJson(intent.getStringExtra(key), type);
    }

    /**
     * Saves the bitmap as a JPEG in the app's files directory; returns null when it cannot be
     * written.
     */
    public static File saveBitmap(Bitmap bitmap, Context context, String fileName)
    {
        // An existing file with the same name is overwritten.
        File file = new File(context.getFilesDir(), fileName);
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                // JPEG at quality 90; the stream is closed in the finally block even if
                // compressing throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            finally
            {
                out.close();
            }
            return file;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
