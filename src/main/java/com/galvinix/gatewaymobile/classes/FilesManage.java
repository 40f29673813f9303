/*
 * Reads, writes, copies and deletes picture and video files through one shared instance. The
 * saving, copying and deleting methods are synchronized on that instance, so they run one at a
 * time. Most of them log failures or signal them by their return value instead of throwing. The
 * getImgLocally methods decode in two passes through decodeFile: first only the bounds, then the
 * pixels with a power-of-two sample size from calculateInSampleSize.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class FilesManage {
    private static FilesManage instance;
    /**
     * Set by the first getInstance call; contexts passed on later calls are ignored.
     */
    private Context context = null;

    private FilesManage(Context context) {
        this.context = context;
    }

    public static FilesManage getInstance(Context context) {
        if (instance == null)
            instance = new FilesManage(context);
        return instance;
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still exceed the
     * request, so the decoded bitmap stays at least as large as requested. Example: a 4000x3000
     * image for 500x500 gives halves 2000x1500; at 1 and 2 both checks pass, and at 4 the check
     * fails because 2000/4=500 is not above 500. The result is 4, and the image decodes at
     * 1000x750.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;

            while ((halfWidth / inSampleSize) > reqWidth && (halfHeight / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private Bitmap decodeFile(File file, BitmapFactory.Options options) throws IOException {
        // Opens the file as a file URI through the content resolver; the stream is closed even
        // when decoding throws. With inJustDecodeBounds set, only the out fields of options are
        // filled.
        InputStream in = context.getContentResolver().openInputStream(Uri.fromFile(file));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public synchronized void copyFileToFile(File f1, File f2) throws IOException {
        FileChannel src = new FileInputStream(f1).getChannel();
        FileChannel dst;
        try {
            dst = new FileOutputStream(f2).getChannel();
        } catch (IOException e) {
            src.close();
            throw e;
        }
        try {
            // Copies the whole source from offset 0 in one call. The channels are closed in the
            // finally block, and an IOException from the copy is logged, not thrown.
            src.transferTo(0, src.size(), dst);
        } catch (IOException exp) {
            Log.d("exception", exp.getMessage());
        } finally {
            try {
                src.close();
            } finally {
                dst.close();
            }
        }
    }

    public synchronized void deletePic(File imageFileUri) {
        try {
            Log.d("deletefile", "start");
            File file = imageFileUri;
            // A missing file is a no-op; a failed delete or a SecurityException is only logged.
            if (file.exists()) {
                Log.d("deletefile", "exist");
                if (!file.delete())
                    Log.d("error", "fail to delete");
            }
        } catch (SecurityException exp) {
            Log.d("exception", exp.getMessage());
        }
    }

    public synchronized void deletePic(Uri imageFileUri) {
        try {
            Log.d("deletefile", "start");
            // Works like the File overload on the path part of the URI.
            File file = new File(imageFileUri.getPath());
            if (file.exists()) {
                Log.d("deletefile", "exist");
                if (!file.delete())
                    Log.d("error", "fail to delete");
            }
        } catch (SecurityException exp) {
            Log.d("exception", exp.getMessage());
        }
    }

    public synchronized Uri saveNormalPic(File file, Bitmap bmp) {
        // An existing file is left untouched and its URI is still returned. A new file gets the
        // bitmap as JPEG at quality 100, and write errors are logged without changing the result.
        if (!file.exists()) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                Log.d("DownLoadPic", "save success");
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("DownLoadPic", "catch" + e.getMessage());
            }
        }
        return Uri.fromFile(file);
    }

    public synchronized Uri saveVideoFile(File file, BufferedInputStream getis) {
        try {
            // Any existing file is replaced. The input is copied in 5 KB chunks until read returns
            // -1, and the caller's stream is closed even if closing the output throws. Any
            // exception makes the method return null.
            if (file.exists()) {
                if (!file.delete())
                    Log.d("error", "fail to delete");
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                int len;
                byte[] buffer = new byte[1024 * 5];
                Log.i("downloadVideo", "7");
                while ((len = getis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                Log.i("downloadVideo", "8");
                fos.flush();
            } finally {
                try {
                    fos.close();
                } finally {
                    getis.close();
                }
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("downloadVideo", "exception" + e.getMessage());
            return null;
        }
    }

    public Bitmap getImgLocally(File file, ImageView noImageView) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // When the view has no size yet, the bounds pass is skipped, outWidth and outHeight
            // stay 0, and the sample size stays 1, so the image is decoded at full size.
            if (noImageView.getWidth() > 0 && noImageView.getHeight() > 0) {
                options.inJustDecodeBounds = true;
                decodeFile(file, options);
                options.inJustDecodeBounds = false;
            }
            Log.d("DownLoadPic", "w" + noImageView.getWidth() + " h=" + noImageView.getHeight());
            options.inSampleSize = calculateInSampleSize(options, noImageView.getWidth(), noImageView.getHeight());
            return decodeFile(file, options);
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap getImgLocally(File file, int width, int height) {
        // Always reads the bounds first. Any exception, including an unreadable file, returns
        // null.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeFile(file, options);
            options.inJustDecodeBounds = false;
            Log.d("DownLoadPic", "w" + width + " h=" + height);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            return decodeFile(file, options);
        } catch (Exception e) {
            return null;
        }
    }

}
