/*
 * Binds recommended riders to list rows. Each row shows an avatar, a nickname, a district and a
 * follow button, and rows are reused through a view holder kept as the row's tag. A tap on the
 * follow button sends a follow request for that rider's user id through the shared HTTP service.
 * On success, every item with that id is marked as followed and the tapped button is restyled at
 * once.
 */
package com.valrario.bike.ui.ridetimeline;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.ridetimeline.FriendFollowAddReq;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.ridetimeline.RiderReconmmend;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;

public class InviteFriendAdapter extends BaseListPicAdapter<RiderReconmmend> {

    /**
     * Resolved once from ServiceManager in the constructor and used for every follow request.
     */
    private HttpCommonService mCommonService;

    public InviteFriendAdapter(Context context) {
        super(context);
        mCommonService = ServiceManager.getInstance().getService(HttpCommonService.class);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RiderReconmmend rider = mData.get(position);

        InviteFriendHolder holder;
        // A new row is inflated only when no recycled view is offered. Its child views are looked
        // up once and stored in the holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.invite_item_layout, parent, false);
            holder = new InviteFriendHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.head_imageview);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname_textview);
            holder.districtView = (TextView) convertView.findViewById(R.id.district_textview);
            holder.focusView = (TextView) convertView.findViewById(R.id.focus_textview);
            convertView.setTag(holder);
        } else {
            holder = (InviteFriendHolder) convertView.getTag();
        }

        setHeader(rider.getPhoto(), holder.avatarView, String.valueOf(rider.getUserId()), rider.getNickname());
        holder.nicknameView.setText(rider.getNickname());

        // Relation 0 shows the follow style and 1 shows the followed style. Any other value sets
        // neither, so the button keeps the style the recycled row last had.
        if (rider.getRelation() == 0) {
            holder.focusView.setBackground(mContext.getResources().getDrawable(R.drawable.focus_bg));
            holder.focusView.setTextColor(Color.argb(255, 73, 77, 81));
            holder.focusView.setText(mContext.getResources().getString(R.string.focus));
        } else if (rider.getRelation() == 1) {
            holder.focusView.setBackground(mContext.getResources().getDrawable(R.drawable.focused_bg));
            holder.focusView.setTextColor(Color.argb(255, 208, 211, 213));
            holder.focusView.setText(mContext.getResources().getString(R.string.focused));
        }
        holder.districtView.setText(rider.getDistrict());

        // A final copy lets the anonymous listener reach the holder. Each bind replaces the old
        // listener, so a recycled row always follows the rider now bound to it.
        final InviteFriendHolder viewHolder = holder;
        holder.focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focus(rider.getUserId(), viewHolder.focusView);
            }
        });
        return convertView;
    }

    /**
     * 关注用户
     */
    private void focus(final int userId, final TextView textView) {
        // The rider's user id is sent as the friend id. The context is cast to Activity for the
        // callback, so the adapter must be built with an Activity.
        FriendFollowAddReq req = new FriendFollowAddReq();
        req.setFriendId(userId);
        mCommonService.excute(req, new TypeToken<SimpleData>() {
        }, new UICallbackListener((Activity) mContext) {
            @Override
            public void handleSuccess(Object resp) {
                focused((SimpleData) resp);
            }

            public void focused(SimpleData data) {
                // The rider's relation field is updated too, so a rebind keeps the followed style.
                for (RiderReconmmend item : mData) {
                    // Every matching item is marked, so duplicates of the same rider in the list
                    // all switch to followed.
                    if (item.getUserId() == userId) {
                        item.setRelation(1);
                    }
                }
                // The tapped button is restyled directly, without notifyDataSetChanged.
                textView.setBackground(mContext.getResources().getDrawable(R.drawable.focused_bg));
                textView.setTextColor(Color.argb(255, 208, 211, 213));
                textView.setText(mContext.getResources().getString(R.string.focused));
            }

            // A failed request leaves both the data and the button as they were.
            @Override
            public void handleError(ErrorCode errorCode) {
            }
        });
    }

    /**
     * Holds the child views of one row, stored as the row's tag so that findViewById runs once per
     * inflated row.
     */
    class InviteFriendHolder {

        ImageView avatarView;

        TextView nicknameView;

        TextView districtView;

        TextView focusView;

    }
}
