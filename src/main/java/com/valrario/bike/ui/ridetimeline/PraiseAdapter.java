/*
 * Binds the users who praised a record to list rows, each with an avatar, a nickname and a follow
 * button. Rows are reused through a holder stored as the row's tag. A follow tap sends a follow
 * request only while the row's relation is 0. On success the Praise item itself is set to 1 and
 * the tapped button is restyled, so later binds and taps see the followed state.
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
import com.valrario.bike.transport.http.model.response.ridetimeline.Praise;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;

public class PraiseAdapter extends BaseListPicAdapter<Praise> {

    /**
     * Resolved once from ServiceManager in the constructor and used for every follow request.
     */
    private HttpCommonService mCommonService;

    public PraiseAdapter(Context context) {
        super(context);

        mCommonService = ServiceManager.getInstance().getService(HttpCommonService.class);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Praise praise = mData.get(position);
        PraiseHolder holder;
        // A new row is inflated only when no recycled view is offered. Its child views are looked
        // up once and kept in the holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.praise_item_layout, parent, false);
            holder = new PraiseHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.head_imageview);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname_textview);
            holder.focusView = (TextView) convertView.findViewById(R.id.focus_textview);
            convertView.setTag(holder);
        } else {
            holder = (PraiseHolder) convertView.getTag();
        }

        setHeader(praise.getPhoto(), holder.avatarView, String.valueOf(praise.getUserId()), praise.getNickname());
        holder.nicknameView.setText(praise.getNickname());
        // Relation 0 shows the follow style and 1 shows the followed style. Any other value leaves
        // the button as the recycled row had it.
        if (praise.getRelation() == 0) {
            holder.focusView.setBackground(mContext.getResources().getDrawable(R.drawable.focus_bg));
            holder.focusView.setTextColor(Color.argb(255, 73, 77, 81));
            holder.focusView.setText(mContext.getResources().getString(R.string.focus));
        } else if (praise.getRelation() == 1) {
            holder.focusView.setBackground(mContext.getResources().getDrawable(R.drawable.focused_bg));
            holder.focusView.setTextColor(Color.argb(255, 208, 211, 213));
            holder.focusView.setText(mContext.getResources().getString(R.string.focused));
        }

        // A final copy lets the click listener reach this row's button. A new listener bound to
        // the current Praise replaces the old one on each bind.
        final PraiseHolder viewHolder = holder;
        holder.focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A successful follow sets the relation to 1, so a followed row does not send the
                // request again.
                if (praise.getRelation() == 0) {
                    focus(praise, viewHolder.focusView);
                }
            }
        });
        return convertView;
    }

    /**
     * 关注用户
     */
    private void focus(final Praise praise, final TextView textView) {
        // The context is cast to Activity for the callback, so the adapter must be created with an
        // Activity.
        FriendFollowAddReq req = new FriendFollowAddReq();
        req.setFriendId(praise.getUserId());
        mCommonService.excute(req, new TypeToken<SimpleData>() {
        }, new UICallbackListener((Activity) mContext) {
            @Override
            public void handleSuccess(Object resp) {
                // The item is updated before the button is restyled. The click check reads this
                // value, and a later bind of the row shows the followed style from it.
                praise.setRelation(1);
                focused((SimpleData) resp);
            }

            public void focused(SimpleData data) {
                textView.setBackground(mContext.getResources().getDrawable(R.drawable.focused_bg));
                textView.setTextColor(Color.argb(255, 208, 211, 213));
                textView.setText(mContext.getResources().getString(R.string.focused));
            }

            // On failure the relation stays 0, so the user can tap again and resend the request.
            @Override
            public void handleError(ErrorCode errorCode) {
            }
        });
    }

    /**
     * Holds the child views of one row, stored as its tag so that lookups run once per inflated
     * row.
     */
    class PraiseHolder {

        ImageView avatarView;

        TextView nicknameView;

        TextView focusView;
    }
}
