/*
 * Downloads an image from a URL on a background thread, decodes it into a Bitmap, writes it to the
 * given file and opens a share chooser. The file is replaced and shared only when the context is
 * still alive, the file is set and decoding produced a bitmap. Any download error is logged and
 * ends the task with nothing shared.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galvinix.gatewaymobile.classes.FilesManage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class SendImageViaEmail extends AsyncTask<String, Integer, Bitmap> {
    private File file;
    private String requestUrl;
    private Bitmap bitmap;
    /**
     * Held weakly so a pending download does not keep the Activity or other context alive.
     */
    private WeakReference<Context> context;

    public SendImageViaEmail(String url, File f, Context ctx) {
        this.requestUrl = url;
        this.file = f;
        this.context = new WeakReference<Context>(ctx);
    }

    public void executeOnThreadPool() {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Stays null if the connection fails or the stream is not a decodable image, which later
        // skips sharing.
        Bitmap bmImg = null;
        InputStream is = null;
        try {
            URL url = new URL(requestUrl);
            is = url.openConnection().getInputStream();
            // 将返回值转成Bitmap
            bmImg = BitmapFactory.decodeStream(is);
            this.bitmap = bmImg;
        } catch (Exception e) {
            Log.d("SendImageViaEmail", "download catch" + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d("SendImageViaEmail", "close catch" + e.getMessage());
                }
            }
        }

        return bmImg;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (context.get() != null && file != null && bitmap != null){
            // The old file is deleted before the new bitmap is saved to the same path.
            FilesManage.getInstance(context.get()).deletePic(file);
            FilesManage.getInstance(context.get()).saveNormalPic(file, bitmap);
            sendViaEmail(file);
        }

    }

    private void sendViaEmail(File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Picture from alarm");
        Uri uri;
        // From API 24 a file URI handed to another app throws, so a content URI from the
        // FileProvider is used; the authority string must match the provider declared in the
        // manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    context.get(), "com.galvinix.gatewaymobile.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (context.get() != null) {
            context.get().startActivity(Intent.createChooser(shareIntent, "Share image using"));
        }
    }
}
