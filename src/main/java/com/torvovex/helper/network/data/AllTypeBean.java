/*
 * An immutable holder set once in the constructor: a display title, an integer category number and
 * a drawable resource id, read back through getters.
 */
package com.torvovex.helper.network.data;

/**
 * A local category icon: title, category number and drawable.
 */
public class AllTypeBean {

    private String title;
    private int cat;
    private int imgId;

    public AllTypeBean(String title, int cat, int imgId) {
        this.title = title;
        this.cat = cat;
        this.imgId = imgId;
    }

    public String getTitle() {
        return title;
    }

    public int getCat() {
        return cat;
    }

    public int getImgId() {
        return imgId;
    }
}
