package com.torvovex.helper.network.data;

/**
 * A coupon label: title is shown, data is sent as label=, ischeck is the local selection.
 */
public class CouponnLabelModel {

    public boolean ischeck;
    public String title;
    public String data;
}
