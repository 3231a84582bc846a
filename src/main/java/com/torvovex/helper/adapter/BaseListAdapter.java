/*
 * Holds a list reference and a LayoutInflater created once from the constructor's context. setList
 * swaps the reference, and addList appends to whatever list is held. The count is zero while no
 * list is set, and each item's id is simply its position.
 */
package com.torvovex.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over dataList; subclasses supply getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> dataList;
    private final LayoutInflater inflater;

    public BaseListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Keeps the caller's list object itself, so later changes to it show after
     * notifyDataSetChanged.
     */
    public void setList(List<T> list) {
        dataList = list;
    }

    /**
     * Appends a page to dataList; the caller then calls notifyDataSetChanged.
     */
    public void addList(List<T> list) {
        dataList.addAll(list);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
