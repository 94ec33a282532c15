/*
 * Backs a sectioned country list that has a pinned group header. getView reuses rows through a
 * ViewHolder and shows a group title only on the first row of each section, as the shared indexer
 * decides. The same indexer answers getPinnedHeaderState and configurePinnedHeader, which the
 * PinnedHeaderListView queries when onScroll calls configureHeaderView. The list and the indexer
 * must therefore describe the same ordering. updateListView swaps only the list and keeps the
 * indexer it was built with.
 */
package com.valrario.bike.ui.launcher.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.component.spellsort.MySectionIndexer;
import com.valrario.bike.component.view.listview.PinnedHeaderListView;
import com.valrario.bike.transport.http.model.response.launcher.login.Country;

import java.util.List;

public class CountryListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    private List<Country> mList;
    private LayoutInflater mInflater;
    private MySectionIndexer mIndexer;
    private Context mContext;

    public CountryListAdapter(List<Country> list, MySectionIndexer indexer, Context context) {
        this.mList = list;
        this.mIndexer = indexer;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still index the list directly.
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow positions rather than countries after
        // updateListView.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.select_country_item, null);
            viewHolder = new ViewHolder();

            viewHolder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
            viewHolder.countryName = (TextView) convertView.findViewById(R.id.country_name);
            viewHolder.countryNo = (TextView) convertView.findViewById(R.id.country_no);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Country country = mList.get(position);
        int section = mIndexer.getSectionForPosition(position);
        // A row starts a section when its section maps back to this very position. For example, if
        // section B begins at 4, row 4 shows the B title and rows 5 onward use GONE so the title
        // takes no space.
        if (mIndexer.getPositionForSection(section) == position) {
            viewHolder.groupTitle.setVisibility(View.VISIBLE);
            viewHolder.groupTitle.setText(country.getSortKey());
        } else {
            viewHolder.groupTitle.setVisibility(View.GONE);
        }
        viewHolder.countryName.setText(country.getCountryName());
        viewHolder.countryNo.setText(country.getCountryNo());
        return convertView;
    }

    public void updateListView(List<Country> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView groupTitle;
        public TextView countryName;
        public TextView countryNo;
    }

    /**
     * 0: header gone, 1: header visible, 2: header pushed up by the next section
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // A negative position means nothing is visible, so state 0 hides the header.
        if (position < 0 || (mLocationPosition != -1 && mLocationPosition == position)) {
            return 0;
        }
        mLocationPosition = -1;
        int section = mIndexer.getSectionForPosition(position);

        int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
        // When the top row is the last row of its section, state 2 lets the list push the header
        // up. For example, a next section at 7 and position 6 give 2. A -1 from the indexer is
        // treated as there being no next section.
        if (nextSectionPosition != -1 && position == (nextSectionPosition - 1)) {
            return 2;
        }


        return 1;
    }

    private int mLocationPosition = -1;

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int section = mIndexer.getSectionForPosition(position);
        // The header text comes from the indexer's section labels, not from the Country sort key
        // used for the row titles.
        String title = (String) mIndexer.getSections()[section];
        ((TextView) header.findViewById(R.id.group_title)).setText(title);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView can redraw the pinned header, so other list types just
        // scroll.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

}
