package com.yn.rebate.model;

import java.io.Serializable;

/**
 * One order list tab: cat is the money/status code sent as moneytype, type is 0 for own orders
 * and 1 for promoted orders.
 */
public class OrderOrGeneralModel implements Serializable {

    private String cat;
    private int type;

    public OrderOrGeneralModel(String cat, int type) {
        this.cat = cat;
        this.type = type;
    }

    public String getCat() {
        return cat;
    }

    public int getType() {
        return type;
    }
}
