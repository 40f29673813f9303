package com.galvinix.gatewaymobile.classes;

/**
 * One row of the panel's trouble list. Type 0 is a system trouble whose description is the
 * trouble code; types 1, 2 and 3 belong to the zone, output or keypad with the given id.
 */
public class TotalTrouble {

    private String title;
    private final String desc;
    private int id;
    private final int type;

    public TotalTrouble(String desc, int type) {
        this.desc = desc;
        this.type = type;
    }

    public TotalTrouble(String title, String desc, int id, int type) {
        this.title = title;
        this.desc = desc;
        this.id = id;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
