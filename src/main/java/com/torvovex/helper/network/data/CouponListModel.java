package com.torvovex.helper.network.data;

import java.io.Serializable;

/**
 * Describes one coupon list tab. type 0 = fixed category, 1 = server category with labels,
 * 2 = keyword search with cat and dstate, 3 = keyword search with act. Types 0/1 send act as
 * cat, so the int constructors store the number in act. dstate 1 means "not sent".
 */
public class CouponListModel implements Serializable {

    private int type;
    private String act;
    private int cat;
    private int dstate = 1;
    public String label = "";

    public CouponListModel(int type) {
        this.type = type;
    }

    public CouponListModel(int type, int act) {
        this.type = type;
        this.act = String.valueOf(act);
    }

    public CouponListModel(int type, String act) {
        this.type = type;
        this.act = act;
    }

    public CouponListModel(int type, int act, int dstate) {
        this.type = type;
        this.act = String.valueOf(act);
        this.dstate = dstate;
    }

    public CouponListModel(int type, String act, String label) {
        this.type = type;
        this.act = act;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public int getCat() {
        return cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public int getDstate() {
        return dstate;
    }

    public void setDstate(int dstate) {
        this.dstate = dstate;
    }
}
