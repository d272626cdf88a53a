package app.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image from a URL and shows it in an ImageView.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Touched only in onPostExecute, which AsyncTask runs on the main thread.
     */
    ImageView imageView;

    //constructor, takes a imageview as parameter.
    public ImageDownloadTask(ImageView imageView) {
        this.imageView = imageView;
    }

    //when the task is executed
    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used.
        String stringUrl = urls[0];
        Bitmap bitmap = null;
        try {
            //creating an URL
            URL url = new URL(stringUrl);

            //using stream to get data from url
            InputStream inputStream = url.openStream();

            //decode it into the compressed data type Bitmap
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch (Exception e) {
            //if any error occurs, log it
            Log.e("Error", e.getMessage());    e.printStackTrace();
        }
        // On any exception bitmap stays null, and onPostExecute then sets null, clearing the image
        // view.
        return bitmap;
    }

    //when finished executing
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        //displaying the decoded image onto the imageview
        imageView.setImageBitmap(bitmap);
    }
}
