/*
 * Groups the pictures of one alarm, starting with the alarm object itself, in a list kept sorted
 * by picture index.
 */
package com.galvinix.gatewaymobile.classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class PictureAlarm extends Picture {

    private ArrayList<Picture> myPictures;

    /**
     * The list must exist before addPicture runs, because it adds this object as the first member.
     */
    public PictureAlarm(JSONObject jsonObject) {
        super(jsonObject);
        myPictures=new ArrayList<>();
        this.addPicture(this);
    }

    public void addPicture(Picture picture){
        myPictures.add(picture);
        // Re-sorted ascending by picIdx on every add: adding index 2 then index 1 gives order 1,
        // 2. setMyPictures replaces the list without sorting it.
        Collections.sort(myPictures, new Comparator<Picture>() {

            @Override
            public int compare(final Picture object1, final Picture object2) {
                return object1.getPicIdx()-object2.getPicIdx();
            }
        });
    }

    public ArrayList<Picture> getMyPictures() {
        return myPictures;
    }

    public void setMyPictures(ArrayList<Picture> myPictures) {
        this.myPictures = myPictures;
    }
}
