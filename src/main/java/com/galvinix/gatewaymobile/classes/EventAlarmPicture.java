/*
 * An alarm event that also holds a list of Picture objects, filled by addPicture or by
 * convertJsonToEventObjects through getArrPic. It also keeps an isSorted flag that callers set.
 */
package com.galvinix.gatewaymobile.classes;

import java.util.ArrayList;

public class EventAlarmPicture extends EventAlarm {
    public EventAlarmPicture(int icon) {
        super(icon);
    }

    public boolean isSorted() {
        return isSorted;
    }

    public void setIsSorted(boolean isSorted) {
        this.isSorted = isSorted;
    }

    private boolean isSorted = false;

    private ArrayList<Picture> arrPic = new ArrayList<Picture>();

    public ArrayList<Picture> getArrPic() {
        return arrPic;
    }

    /**
     * Returns null for an index at or past the list size; a negative index throws from
     * ArrayList.get.
     */
    public String getPathById(int i) {
        if (i < arrPic.size()) {
            String s = arrPic.get(i).getPath();
            return s;
        } else
            return null;
    }

    public void addPicture(Picture picture) {
        this.arrPic.add(picture);
    }

}
