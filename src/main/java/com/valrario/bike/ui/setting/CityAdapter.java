/*
 * Adapter that turns a list of City items into area_item rows, each showing the city's name.
 * getView inflates a row only when no recycled view is passed in and caches a holder in the row's
 * tag. Later calls reuse that holder to set the text without looking the view up again.
 */
package com.valrario.bike.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.response.setting.City;
import com.valrario.bike.ui.base.adapter.DefaultAdapter;

public class CityAdapter extends DefaultAdapter<City> {

	public CityAdapter(Context context) {
		super(context);
	}

	/**
	 * Cached in the row's tag so that recycled rows skip findViewById.
	 */
	class CityViewHolder {
		TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		City city = mData.get(position);

		CityViewHolder cityViewHolder = null;

		if (convertView == null) {
			cityViewHolder = new CityViewHolder();

			convertView = mInflater.inflate(R.layout.area_item, parent, false);

			cityViewHolder.nameView = (TextView) convertView
					.findViewById(R.id.area_name_textview);

			convertView.setTag(cityViewHolder);
		} else {
			// A recycled row carries the holder it was given when it was inflated.
			cityViewHolder = (CityViewHolder) convertView.getTag();
		}

		cityViewHolder.nameView.setText(city.getName());

		return convertView;
	}
}
