package com.galvinix.gatewaymobile.classes;

/**
 * One picture of an alarm event: its id and the address it is fetched from.
 */
public class PicListAlarm {

    private final String pictureId;
    private final String url;

    public PicListAlarm(String pictureId, String url) {
        this.pictureId = pictureId;
        this.url = url;
    }
}
