package com.torvovex.helper.network.data;

/**
 * One flash-sale item. starttime and endtime are epoch milliseconds; select is the local
 * selection.
 */
public class PanicBuyingModel {

    private String id;
    private long starttime;
    private long endtime;
    private boolean select;

    public String getId() {
        return id;
    }

    public long getStarttime() {
        return starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
