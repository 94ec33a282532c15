package com.valrario.bike.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over one bound list; subclasses build the rows.
 */
public abstract class DefaultAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected ArrayList<T> mData;
    protected LayoutInflater mInflater;

    public DefaultAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /** The list is shared, not copied: later changes show after notifyDataSetChanged. */
    public void bindData(ArrayList<T> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
