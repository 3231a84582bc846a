package com.torvovex.helper.network.data;

/**
 * A server category: its name and its id as integer text.
 */
public class CatItemModel {

    public String catName;
    public String catID;
}
