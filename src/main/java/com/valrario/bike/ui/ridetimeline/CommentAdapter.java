/*
 * Binds each Comment in the inherited mData list to a list row showing the author's avatar,
 * nickname, formatted creation time and the comment text. Row views are inflated only when no
 * recycled view is offered, and their children are cached in a ViewHolder kept as the view tag.
 * Tapping an avatar opens UserInfoActivity for that comment's author.
 */
package com.valrario.bike.ui.ridetimeline;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.transport.http.model.response.ridetimeline.Comment;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;
import com.valrario.bike.ui.mine.UserInfoActivity;

public class CommentAdapter extends BaseListPicAdapter<Comment> {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Comment comment = mData.get(position);
        final ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so one is inflated and its children
        // looked up once; otherwise the holder saved in the tag is reused and only the data is
        // rebound.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comment_item_layout, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.head_imageview);
            viewHolder.nicknameTextView = (TextView) convertView.findViewById(R.id.nickname_textview);
            viewHolder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitle_textview);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.content_textview);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setHeader(comment.getPhoto(), viewHolder.headImageView, String.valueOf(comment.getUserId()),
                comment.getNickname());
        viewHolder.nicknameTextView.setText(comment.getNickname());
        viewHolder.subtitleTextView.setText(DateUtils.formatTimestamp(mContext, comment.getCreateTime()));

        // A nonzero parent id marks a reply: the reply_comment string, formatted with the
        // addressee's nickname, is prefixed to the content. Zero is the top-level case, matching
        // the 0 that CommentFragment sends for non-replies.
        if (comment.getParentId() != 0) {
            viewHolder.contentTextView.setText(mContext.getResources().getString(R.string.reply_comment,
                    comment.getToNickname()) + comment.getContent());
        } else {
            viewHolder.contentTextView.setText(comment.getContent());
        }

        // A fresh listener is set on every bind, replacing the one left from the row's previous
        // position; userId is captured at bind time so a click always opens the author of the
        // comment now shown.
        viewHolder.headImageView.setOnClickListener(new View.OnClickListener() {
            final int userId = comment.getUserId();

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("userId", userId);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds a row's child views so rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        ImageView headImageView;
        TextView nicknameTextView;
        TextView subtitleTextView;
        TextView contentTextView;
    }
}
