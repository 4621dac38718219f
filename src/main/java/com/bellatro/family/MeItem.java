package com.bellatro.family;

/**
 * A plain row item of the list screens; the adapters draw rows by position, so only the count of
 * items matters.
 */
public class MeItem {
    public String name;
    public int imageId;

    public MeItem(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }
}
