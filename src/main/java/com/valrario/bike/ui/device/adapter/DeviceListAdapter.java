/*
 * Binds each DeviceInfo to a recycled list row showing its photo, nickname, a reformatted bind
 * date and a radio button that marks the default device. Two chained setters decide whether that
 * button can be clicked and who handles a request to change the default. A click only forwards the
 * row position to that listener and leaves the data change to it.
 */
package com.valrario.bike.ui.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.response.bike.device.DeviceInfo;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;

import java.util.HashMap;

public class DeviceListAdapter extends BaseListPicAdapter<DeviceInfo> {
    /**
     * Rebuilt from isDefault each time a row binds, so it only mirrors the data and never keeps a
     * user's click.
     */
    private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
    /**
     * Defaults to true; when false the radio buttons are still shown but disabled, so the default
     * cannot be changed from this list.
     */
    private boolean mMine = true;
    private OnSetDefaultListener mSetDefaultDevice;

    public DeviceListAdapter(Context context) {
        super(context);
    }

    public DeviceListAdapter setMine(boolean isMine) {
        this.mMine = isMine;
        return this;
    }

    public DeviceListAdapter setSetDefaultDevice(OnSetDefaultListener setDefaultCallback) {
        this.mSetDefaultDevice = setDefaultCallback;
        return this;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DeviceInfo deviceInfo = (DeviceInfo) mData.get(position);
        ViewHolder holder;
        // Child views are looked up only when a row is inflated; a recycled row reuses the
        // ViewHolder kept in its tag, so every value set below must be set again on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.device_list_item, null);
            holder = new ViewHolder();
            holder.deviceImage = (ImageView) convertView.findViewById(R.id.device_imageview);
            holder.bikeName = (TextView) convertView.findViewById(R.id.bike_name);
            holder.addDateText = (TextView) convertView.findViewById(R.id.add_date_textview);
            holder.selectCheckBox = (RadioButton) convertView.findViewById(R.id.device_select_checkbox);
            holder.deviceLayout = (RelativeLayout) convertView.findViewById(R.id.device_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // setHeader is called only for a non-empty photo; otherwise the image view is not touched.
        if (!TextUtils.isEmpty(deviceInfo.getPhoto())) {
            setHeader(deviceInfo.getPhoto(), holder.deviceImage, String.valueOf(deviceInfo.getUserId()),
                    deviceInfo.getNickname());
        }
        holder.bikeName.setText(deviceInfo.getNickname());
        // The date is the text before the first space of bindTime, so bindTime must contain a
        // space. For yyyy-MM-dd hh:mm, substring keeps yyyy-MM-dd, each replaceFirst swaps one
        // hyphen for a character, and one more character is appended before the result fills
        // add_bike_date.
        holder.addDateText.setText(String.format(mContext.getResources().getString(R.string.add_bike_date), deviceInfo.getBindTime().substring(0,
                deviceInfo.getBindTime().indexOf(" ")).replaceFirst("-", "\u5e74").replaceFirst("-", "\u6708")
                + "\u65e5"));
        if (deviceInfo.getIsDefault() == 1) {
            checkedMap.put(position, true);
        } else {
            checkedMap.put(position, false);
        }
        holder.selectCheckBox.setVisibility(View.VISIBLE);
        holder.selectCheckBox.setChecked(checkedMap.get(position));
        if (mMine) {
            holder.selectCheckBox.setEnabled(true);
        } else {
            holder.selectCheckBox.setEnabled(false);
        }
        // A RadioButton checks itself when clicked, so for a non-default device the click resets
        // it and only asks the listener. The check mark moves once the data changes, and clicking
        // the current default does nothing.
        holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceInfo.getIsDefault() == 0) {
                    ((RadioButton) view).setChecked(false);
                    if (mSetDefaultDevice != null)
                        mSetDefaultDevice.setDefault(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView deviceImage;
        TextView bikeName;
        TextView addDateText;
        RadioButton selectCheckBox;
        RelativeLayout deviceLayout;
    }

    public interface OnSetDefaultListener {
        void setDefault(int position);
    }
}
