/*
 * Stateless media helpers built on platform services: loadRotatedBitmap decodes a local image and
 * applies its EXIF rotation, while the other methods hand URLs to the DownloadManager or to other
 * apps through ACTION_VIEW intents.
 */
package app.util;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.IOException;

public class MediaUtils
{
    /**
     * Decodes the image file and turns it upright as its EXIF orientation says.
     */
    public static Bitmap loadRotatedBitmap(String path) throws IOException
    {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // decodeFile returns null for a missing or non-image file; that case becomes an
        // IOException, so callers have a single failure path.
        if (bitmap == null)
        {
            throw new IOException("Image cannot be decoded: " + path);
        }
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees;
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // A missing tag reads as normal. Normal, unknown and mirrored orientations all return
            // the bitmap as decoded; only the three pure rotations are applied.
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 or 270 swaps the sides, so a 4000x3000 image comes back as 3000x4000;
        // filtering smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Downloads the file into the public Downloads folder through the DownloadManager, which shows
     * the progress as a notification.
     */
    public static void downloadFile(Context context, String url, String title, String description)
    {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription(description);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The saved file is named after the URL's last path segment, so a path ending in
        // /docs/report.pdf is saved as report.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    /**
     * Opens the file's URL in whichever app handles it.
     */
    public static void openFile(Context context, String url)
    {
        // Throws ActivityNotFoundException when no installed app handles the URL; nothing here
        // catches it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Plays the video in the YouTube app, or in the browser when the app is missing.
     */
    public static void openYoutubeVideo(Context context, String videoId)
    {
        try
        {
            // Only the YouTube app handles the vnd.youtube scheme; without it, starting the
            // activity throws and the web watch page opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
        }
        catch (ActivityNotFoundException e)
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        }
    }
}
