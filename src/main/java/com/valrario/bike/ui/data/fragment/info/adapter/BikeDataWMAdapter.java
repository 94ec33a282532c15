/*
 * Backs a list of week or month totals where each row is a GrapView chart bound to one
 * BikeTotalInfo, and tracks one selected row index that callers set with markSelected and read
 * with getSelectedPos.
 */
package com.valrario.bike.ui.data.fragment.info.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valrario.bike.R;
import com.valrario.bike.component.view.chart.GrapView;
import com.valrario.bike.transport.http.model.response.bike.data.BikeTotalInfo;
import com.valrario.bike.ui.base.adapter.DefaultAdapter;

/**
 * 周月统计消息
 */
public class BikeDataWMAdapter extends DefaultAdapter<BikeTotalInfo> {

    /**
     * Starts at 0, so the first row draws as selected before any call to markSelected.
     */
    private int mSelectIndex = 0;

    public BikeDataWMAdapter(Context activity) {
        super(activity);
    }

    public void markSelected(int selectIndex) {
        // Skips the redraw when the index is unchanged; the value is not checked against the list
        // size.
        if (mSelectIndex != selectIndex) {
            mSelectIndex = selectIndex;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPos() {
        return mSelectIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeekMonthViewHolder holder;
        if (convertView == null) {
            holder = new WeekMonthViewHolder();
            convertView = mInflater.inflate(R.layout.bike_data_week_month_item_layout, parent, false);
            holder.grapView = (GrapView) convertView.findViewById(R.id.grapview);
            convertView.setTag(holder);
        } else {
            holder = (WeekMonthViewHolder) convertView.getTag();
        }

        // Set on every bind because a recycled row keeps the selected state of the row it last
        // showed.
        holder.grapView.setSelected(mSelectIndex == position);
        holder.grapView.bindData(mData.get(position));
        return convertView;
    }

    class WeekMonthViewHolder {
        GrapView grapView;
    }
}
