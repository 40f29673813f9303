/*
 * Deletes a picture on the server in the background and reports delete complete or failed to the
 * observer.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.classes.Picture;
import com.galvinix.gatewaymobile.interfaces.Observer;

public class DeletePictureThread extends ParentAsyncThread {

    private Picture myPicture;

    public DeletePictureThread(Context c, Observer listener, Picture picture) {
        super(c, listener);
        this.myPicture = picture;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        super.doInBackground(strings);
        boolean isSucess = false;
        // A null picture skips the server call and reports failure.
        if (myPicture != null) {
            isSucess = myPicture.deletePictureServer();
        }
        return isSucess;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            setOnDeletePictureComplete();
        } else {
            setOnDeletePictureFailed();
        }
        super.onPostExecute(aBoolean);
    }
}
