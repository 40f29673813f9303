/*
 * Zone subclass holding a picture list. addPicture skips a picture whose id matches one already
 * held, so ids added through it stay unique, while setMyPictures replaces the list unchecked.
 * currentCamera is a static slot shared by every instance.
 */
package com.galvinix.gatewaymobile.models;

import com.galvinix.gatewaymobile.classes.Picture;

import java.util.ArrayList;

public class CameraZoneModel extends ZoneModel {

    private ArrayList<Picture> myPictures;
    public static ZoneModel currentCamera;

    public CameraZoneModel(int id) {
        setId(id);
        myPictures = new ArrayList<>();
    }

    public void addPicture(Picture pic) {
        for (Picture loadedPic : myPictures) {
            if (pic.getId() == loadedPic.getId()) {
                return;
            }
        }
        myPictures.add(pic);
    }

    public CameraZoneModel() {

        myPictures = new ArrayList<>();
    }

    public ArrayList<Picture> getMyPictures() {
        return myPictures;
    }

    public void setMyPictures(ArrayList<Picture> myPictures) {
        this.myPictures = myPictures;
    }
}
