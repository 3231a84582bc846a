package com.torvovex.helper.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The coupon lists' adapter base: setData appends a loaded page, replaceData puts a new list in
 * place. Subclasses supply getView.
 */
public abstract class BaseCouponAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public BaseCouponAdapter(Context context) {
        this.context = context;
    }

    protected LayoutInflater inflater() {
        return LayoutInflater.from(context);
    }

    public void setData(List<T> datas) {
        list.addAll(datas);
    }

    public void replaceData(List<T> datas) {
        list = datas;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
