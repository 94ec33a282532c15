/*
 * Binds a mixed list of Message rows to three row layouts chosen by each message's category: a
 * plain row with avatar, name, time and content, a row with a follow button, and a shared-item row
 * adding a cover picture and title. getView inflates a layout and tags it with its holder on first
 * use, reuses the tagged holder when a row view is recycled, then fills it through setPublic and,
 * by type, setRelation or setShare. Follow taps go through focus, which sends a follow request and
 * records the sender id in mFollowedIds, so rows bound later show the followed state.
 */
package com.valrario.bike.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.ridetimeline.FriendFollowAddReq;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.mine.Message;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;

import java.util.HashSet;
import java.util.Set;

public class MessageListAdapter extends BaseListPicAdapter<Message> {

    /**
     * Service used by focus to send follow requests; looked up once per adapter.
     */
    private HttpCommonService mCommonService;

    /**
     * Sender ids followed from this adapter; it lets rebinding override a message's stale relation
     * value.
     */
    private final Set<Integer> mFollowedIds = new HashSet<Integer>();

    /**
     * View type values must run from 0 to getViewTypeCount() - 1, which ListView needs for
     * recycling by type.
     */
    public static final int SYS_EQUIP_COMM = 0;

    public static final int PRAISE_FOLLOW = 1;

    public static final int FORWARD = 2;

    public MessageListAdapter(Context context) {
        super(context);
        mCommonService = ServiceManager.getInstance().getService(HttpCommonService.class);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three type constants returned by getItemViewType.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Categories 5 and 2 get the follow row, 1, 6 and 3 the plain row, and any other value,
        // e.g. 4, the shared-item row.
        if (mData.get(position).getCategory() == 5
                || mData.get(position).getCategory() == 2) {
            return PRAISE_FOLLOW;
        } else if (mData.get(position).getCategory() == 1 // 系统
                || mData.get(position).getCategory() == 6 // 设备
                || mData.get(position).getCategory() == 3) {// 评论
            return SYS_EQUIP_COMM;
        } else {
            return FORWARD;
        }
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type is assigned; the other two stay null.
        ItemHolder itemHolder = null;
        PraiseFollowHolder followHolder = null;
        ShareHolder shareHolder = null;
        final Message item = (Message) getItem(position);

        // A recycled view always has the same type as the position, because ListView recycles by
        // getItemViewType, so the tag can be cast to that type's holder.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case SYS_EQUIP_COMM:
                    convertView = mInflater.inflate(R.layout.comment_item_layout, null, false);
                    itemHolder = new ItemHolder();
                    itemHolder.headImage = (ImageView) convertView.findViewById(R.id.head_imageview);
                    itemHolder.nicknameText = (TextView) convertView.findViewById(R.id.nickname_textview);
                    itemHolder.subtitleText = (TextView) convertView.findViewById(R.id.subtitle_textview);
                    itemHolder.contentText = (TextView) convertView.findViewById(R.id.content_textview);
                    convertView.setTag(itemHolder);
                    break;
                case PRAISE_FOLLOW:
                    convertView = mInflater.inflate(R.layout.praise_item_layout, parent, false);
                    followHolder = new PraiseFollowHolder();
                    followHolder.headImage = (ImageView) convertView.findViewById(R.id.head_imageview);
                    followHolder.nicknameText = (TextView) convertView.findViewById(R.id.nickname_textview);
                    followHolder.focusText = (TextView) convertView.findViewById(R.id.focus_textview);
                    convertView.setTag(followHolder);
                    break;
                case FORWARD:
                    convertView = mInflater.inflate(R.layout.record_share_layout, null, false);
                    shareHolder = new ShareHolder();
                    shareHolder.headImage = (ImageView) convertView.findViewById(R.id.head_imageview);
                    shareHolder.nicknameText = (TextView) convertView.findViewById(R.id.nickname_textview);
                    shareHolder.subtitleText = (TextView) convertView.findViewById(R.id.subtitle_textview);
                    shareHolder.contentText = (TextView) convertView.findViewById(R.id.content_textview);
                    shareHolder.sharePic = (ImageView) convertView.findViewById(R.id.share_pic_imageview);
                    shareHolder.shareTitle = (TextView) convertView.findViewById(R.id.share_txt_textview);
                    shareHolder.shareType = (TextView) convertView.findViewById(R.id.share_type_textview);
                    convertView.setTag(shareHolder);
                    break;
            }
        } else {
            switch (getItemViewType(position)) {
                case SYS_EQUIP_COMM:
                    itemHolder = (ItemHolder) convertView.getTag();
                    break;
                case PRAISE_FOLLOW:
                    followHolder = (PraiseFollowHolder) convertView.getTag();
                    break;
                case FORWARD:
                    shareHolder = (ShareHolder) convertView.getTag();

                    break;
            }
        }

        // ShareHolder and PraiseFollowHolder extend ItemHolder, so setPublic fills the common
        // fields of every type.
        switch (getItemViewType(position)) {
            case SYS_EQUIP_COMM:
                setPublic(itemHolder, item);
                break;
            case PRAISE_FOLLOW:
                setPublic(followHolder, item);
                setRelation(followHolder, item);
                break;
            case FORWARD:
                setPublic(shareHolder, item);
                setShare(shareHolder, item);
                break;
        }

        return convertView;
    }

    private void setRelation(final PraiseFollowHolder holder, final Message msg) {
        // A follow made in this adapter counts as followed even while the message still reports
        // relation 0.
        boolean followed = mFollowedIds.contains(msg.getSenderId());
        // Relation 0 with no local follow shows the follow style; relation 1 or a local follow
        // shows the followed style.
        if (msg.getRelation() == 0 && !followed) {
            holder.focusText.setBackground(mContext.getResources().getDrawable(R.drawable.focus_bg));
            holder.focusText.setTextColor(Color.argb(255, 73, 77, 81));
            holder.focusText.setText(mContext.getResources().getString(R.string.focus));
        } else if (msg.getRelation() == 1 || followed) {
            holder.focusText.setBackground(mContext.getResources().getDrawable(R.drawable.focused_bg));
            holder.focusText.setTextColor(Color.argb(255, 208, 211, 213));
            holder.focusText.setText(mContext.getResources().getString(R.string.focused));
        }

        // Reads the relation when clicked, not when bound. A successful follow is remembered by
        // sender id, so a second tap does not send the follow again.
        holder.focusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msg.getRelation() == 0 && !mFollowedIds.contains(msg.getSenderId())) {
                    focus(msg.getSenderId(), holder.focusText);
                }
            }
        });
    }

    /**
     * 关注
     */
    private void focus(final int senderId, final TextView focusView) {

        // The followed user is the message's sender.
        FriendFollowAddReq req = new FriendFollowAddReq();
        req.setFriendId(senderId);

        // Built on the adapter's Context cast to Activity, so the adapter must be created with an
        // Activity.
        mCommonService.excute(req, new TypeToken<SimpleData>() {
        }, new UICallbackListener((Activity) mContext) {
            @Override
            public void handleSuccess(Object obj) {
                onFocusSuccess((SimpleData)obj);
            }

            // Updates the button shown and remembers the sender id, so scrolling it off and back
            // redraws it as followed.
            public void onFocusSuccess(SimpleData data) {
                mFollowedIds.add(senderId);
                focusView.setBackground(mContext.getResources().getDrawable(R.drawable.focused_bg));
                focusView.setTextColor(Color.argb(255, 208, 211, 213));
                focusView.setText(mContext.getResources().getString(R.string.focused));
            }

            // A failed follow changes nothing: the button keeps its unfollowed look and can be
            // tapped again.
            @Override
            public void handleError(ErrorCode errCode) {

            }
        });

    }

    /**
     * Fills the fields common to all three row types; subtitle and content may be absent from a
     * layout and are checked for null.
     */
    private void setPublic(final ItemHolder holder, final Message msg) {
        // The sender id and nickname are passed along with the photo URL for loading the avatar.
        setHeader(msg.getPhoto(), holder.headImage, String.valueOf(msg.getSenderId()), msg.getNickname());
        holder.nicknameText.setText(msg.getNickname());
        // An empty time leaves the subtitle as it was, so a recycled row can keep the previous
        // message's time.
        if (holder.subtitleText != null && !TextUtils.isEmpty(msg.getCreateTime())) {
            holder.subtitleText.setText(DateUtils.formatTimeAgo(mContext, msg.getCreateTime()));
        }

        if (holder.contentText != null) {

            // Rows are recycled, so a view hidden here is made visible again when it is reused for
            // a message that has content.
            if (TextUtils.isEmpty(msg.getContent())) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(msg.getContent());
            }
        }
        // Tapping the avatar opens the sender's profile through the "userId" extra.
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("userId", msg.getSenderId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 转发
     */
    private void setShare(final ItemHolder holder, final Message message) {

        // The cast holds because getView passes a ShareHolder for FORWARD rows only.
        setChatPhoto(message.getCoverPic(), ((ShareHolder) holder).sharePic);
        ((ShareHolder) holder).shareTitle.setText(message.getTitle());
    }

    /**
     * Views of the plain row, also the base for the other two holders.
     */
    static class ItemHolder {
        ImageView headImage;
        TextView nicknameText;
        TextView subtitleText;
        TextView contentText;
    }

    /**
     * Adds the follow button used by setRelation.
     */
    static class PraiseFollowHolder extends ItemHolder {
        TextView focusText;
    }

    /**
     * Adds the shared item's picture, title and type views; shareType is looked up but never
     * filled by this adapter.
     */
    static class ShareHolder extends ItemHolder {
        ImageView sharePic;
        TextView shareTitle;
        TextView shareType;
    }
}
