package com.torvovex.helper.network.data;

import java.io.Serializable;

/**
 * One coupon item of a coupon list reply. It travels as an Intent extra, and the detail screen
 * fills h5 when the server gives none.
 */
public class CouponModel implements Serializable {

    private String id;
    public String itemid;
    private String title;
    private String pic;
    private double price;
    private double oldprice;
    private double couponcount;
    private String longurl;
    public String h5;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public double getPrice() {
        return price;
    }

    public double getOldprice() {
        return oldprice;
    }

    public double getCouponcount() {
        return couponcount;
    }

    public String getLongurl() {
        return longurl;
    }
}
