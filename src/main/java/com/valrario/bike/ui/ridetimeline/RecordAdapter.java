/*
 * Renders ride-timeline records as list rows in one of two layouts: a photo-grid row or a
 * shared-content row, picked per item by the record's view type. getView inflates a row or reuses
 * one, then fills it in two steps. First setPublic fills the avatar, name, time, text, praise and
 * comment preview that both layouts share. Then setMultiply or setShare fills the part that
 * belongs to the type. Tapping a photo opens the picture preview, and tapping the avatar opens the
 * user's profile. Tapping the praise count sends a toggle request through the common HTTP service,
 * and on success the record's praise state is flipped in place and redrawn.
 */
package com.valrario.bike.ui.ridetimeline;

import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.home.BusinessType;
import com.valrario.bike.transport.http.model.request.ridetimeline.PraiseSaveRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.ridetimeline.Comment;
import com.valrario.bike.transport.http.model.response.ridetimeline.Record;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;
import com.valrario.bike.ui.base.previewpic.PreviewPicActivity;
import com.valrario.bike.ui.mine.UserInfoActivity;

import java.util.ArrayList;

public class RecordAdapter extends BaseListPicAdapter<Record> {

	/**
	 * View-type ids returned by getItemViewType. getViewTypeCount reports 2, so Record.getViewType
	 * must yield only these values for the list to hand back a recycled row with the matching
	 * holder.
	 */
	public static final int MULTIPLY = 0;
	public static final int SHARE = 1;

	/**
	 * Looked up once in the constructor; praise uses it to send the toggle request.
	 */
	private HttpCommonService mCommonService;

	public RecordAdapter(Context context) {
		super(context);
		mCommonService = ServiceManager.getInstance().getService(HttpCommonService.class);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mData.get(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder that matches viewType gets assigned; the other one stays null and is
		// never used for this row.
		MultiViewHolder multiyHolder = null;
		ShareViewHolder shareHolder = null;
		int viewType = getItemViewType(position);

		final Record record = mData.get(position);
		// A new row is inflated and its holder stored as the view tag. A recycled row has its tag
		// cast back, which depends on the list passing only rows of the same view type.
		if (null == convertView) {
			switch (viewType) {
			case MULTIPLY:
				convertView = mInflater.inflate(R.layout.record_multi_layout,
						null, false);
				multiyHolder = new MultiViewHolder();
				multiyHolder.headImageView = (ImageView) convertView
						.findViewById(R.id.head_imageview);
				multiyHolder.nicknameTextView = (TextView) convertView
						.findViewById(R.id.nickname_textview);
				multiyHolder.subtitleTextView = (TextView) convertView
						.findViewById(R.id.subtitle_textview);
				multiyHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.content_textview);
				multiyHolder.imageLayout = (LinearLayout) convertView
						.findViewById(R.id.img_layout);
				multiyHolder.praiseCommentLayout = (LinearLayout) convertView
						.findViewById(R.id.praise_comment_layout);
				multiyHolder.praiseTextView = (TextView) convertView
						.findViewById(R.id.praise_textview);
				multiyHolder.commentTextView = (TextView) convertView
						.findViewById(R.id.comment_textview);
				multiyHolder.commentLayout = (LinearLayout) convertView
						.findViewById(R.id.comment_layout);
				multiyHolder.viewCommentTextView = (TextView) convertView
						.findViewById(R.id.view_comment_textview);
				convertView.setTag(multiyHolder);
				break;
			case SHARE:
				convertView = mInflater.inflate(R.layout.record_share_layout,
						null, false);
				shareHolder = new ShareViewHolder();
				shareHolder.headImageView = (ImageView) convertView
						.findViewById(R.id.head_imageview);
				shareHolder.nicknameTextView = (TextView) convertView
						.findViewById(R.id.nickname_textview);
				shareHolder.subtitleTextView = (TextView) convertView
						.findViewById(R.id.subtitle_textview);
				shareHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.content_textview);
				shareHolder.sharePicImageView = (ImageView) convertView
						.findViewById(R.id.share_pic_imageview);
				shareHolder.shareTxtTextView = (TextView) convertView
						.findViewById(R.id.share_txt_textview);
				shareHolder.shareTypeTextView = (TextView) convertView
						.findViewById(R.id.share_type_textview);
				shareHolder.praiseCommentLayout = (LinearLayout) convertView
						.findViewById(R.id.praise_comment_layout);
				shareHolder.praiseTextView = (TextView) convertView
						.findViewById(R.id.praise_textview);
				shareHolder.commentTextView = (TextView) convertView
						.findViewById(R.id.comment_textview);
				shareHolder.commentLayout = (LinearLayout) convertView
						.findViewById(R.id.comment_layout);
				shareHolder.viewCommentTextView = (TextView) convertView
						.findViewById(R.id.view_comment_textview);
				convertView.setTag(shareHolder);
				break;
			}
		} else {
			switch (viewType) {
			case MULTIPLY:
				multiyHolder = (MultiViewHolder) convertView.getTag();
				break;
			case SHARE:
				shareHolder = (ShareViewHolder) convertView.getTag();
				break;

			}
		}
		// setPublic runs first for the shared fields, then the type-specific filler completes the
		// row.
		switch (viewType) {
		case MULTIPLY:
			setPublic(multiyHolder, record);
			setMultiply(multiyHolder, record);
			break;
		case SHARE:
			setPublic(shareHolder, record);
			setShare(shareHolder, record);
			break;
		}

		return convertView;
	}

	/**
	 * Rebuilds the image area from the comma-separated pics string. A single photo is shown at one
	 * larger size; two or more are laid out in rows of up to three. The optional comma-separated
	 * picSizes entries are matched to photos by position and let construct ask for a scaled-down
	 * url.
	 */
	private void setMultiply(ViewHolder holder, Record record) {
		// A recycled row still holds the previous record's image views, so they are removed before
		// the new ones are added.
		if (((MultiViewHolder) holder).imageLayout.getChildCount() > 0) {
			((MultiViewHolder) holder).imageLayout.removeAllViews();
		}
		final String[] photos;
		final ArrayList<String> photoList = new ArrayList<String>();
		if (!TextUtils.isEmpty(record.getPics())) {
			((MultiViewHolder) holder).imageLayout.setVisibility(View.VISIBLE);
			photos = record.getPics().split(",");
			for (String photo : photos) {
				photoList.add(photo);
			}
			String[] strSizes = null;
			if (!TextUtils.isEmpty(record.getPicSizes())) {
				strSizes = record.getPicSizes().split(",");
			}
			int length = photos.length;
			// One photo uses the record_one_img width and height instead of the square thumbnail
			// size, and only the first size entry is consulted.
			if (length == 1) {
				ImageView imageView = new ImageView(mContext);
				if (null != strSizes && strSizes.length > 0) {
					setChatPhoto(
							construct(
									photos[0],
									strSizes[0],
									mContext.getResources()
											.getDimensionPixelSize(
													R.dimen.record_one_img_width)),
							imageView);
				} else {
					setChatPhoto(photos[0], imageView);
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						mContext.getResources().getDimensionPixelSize(
								R.dimen.record_one_img_width), mContext
								.getResources().getDimensionPixelSize(
										R.dimen.record_one_img_height));
				((MultiViewHolder) holder).imageLayout.addView(imageView, lp);
				// The preview gets the tapped url, its index in the full list, and the full list,
				// so it can page through every photo of the record.
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								PreviewPicActivity.class);
						intent.putExtra("image", photos[0]);
						intent.putExtra("image_index",
								photoList.indexOf(photos[0]));
						intent.putStringArrayListExtra("WebViewImageUrls",
								photoList);
						mContext.startActivity(intent);

					}
				});

			} else {
				// imageNumber is the count of full rows of three. Zero here means exactly two
				// photos, since a single photo was handled above; both go into one row.
				int imageNumber = length / 3;
				if (0 == imageNumber) {
					LinearLayout linearLayout = new LinearLayout(mContext);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					// The flag is false only for the first image, so only later images get a left
					// margin separating them from their neighbour.
					for (int j = 0; j < 2; j++) {
						addImgView(photos[j], j != 0, linearLayout, photoList,
								strSizes);
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					((MultiViewHolder) holder).imageLayout.addView(
							linearLayout, layoutParams);
				} else if (0 == length % 3) {
					// An exact multiple of three fills full rows, each with a top margin. For
					// example, 6 photos give imageNumber 2 and rows [0..2] and [3..5].
					for (int i = 0; i < imageNumber; i++) {
						LinearLayout linearLayout = new LinearLayout(mContext);
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						for (int j = i * 3; j < (i + 1) * 3; j++) {
							addImgView(photos[j], j != i * 3, linearLayout,
									photoList, strSizes);
						}
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						layoutParams.setMargins(
								0,
								mContext.getResources().getDimensionPixelSize(
										R.dimen.record_img_margin), 0, 0);
						((MultiViewHolder) holder).imageLayout.addView(
								linearLayout, layoutParams);
					}

				} else {

					// The remainder needs one extra, shorter row. For example, 7 photos give
					// imageNumber 2 and length % 3 = 1, so rows [0..2] and [3..5] are full, and
					// the last row (i = 2) runs j from 6 to 7, holding photo 6 alone.
					for (int i = 0; i < imageNumber + 1; i++) {
						LinearLayout linearLayout = new LinearLayout(mContext);
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						if (i == imageNumber) {
							for (int j = i * 3; j < (imageNumber) * 3
									+ (length % 3); j++) {
								addImgView(photos[j], j != i * 3,
										linearLayout, photoList, strSizes);
							}
						} else {
							for (int j = i * 3; j < (i + 1) * 3; j++) {
								addImgView(photos[j], j != i * 3,
										linearLayout, photoList, strSizes);
							}
						}

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						layoutParams.setMargins(
								0,
								mContext.getResources().getDimensionPixelSize(
										R.dimen.record_img_margin), 0, 0);
						((MultiViewHolder) holder).imageLayout.addView(
								linearLayout, layoutParams);
					}
				}

			}
		}
	}

	// Appends a "!<width>" suffix to the url when the image is wider than the given dimension
	private String construct(String imgUrl, String imgSize, int dimensions) {
		String url = imgUrl;
		// imgSize is read as "WxH" and only the width is compared. For example, "1200x800" with a
		// dimension of 300 yields url + "!300". A width of "0" or empty, a width not above the
		// dimension, or no "x" leaves the url unchanged. A width that is not an integer makes
		// parseInt throw NumberFormatException.
		if (!TextUtils.isEmpty(imgSize) && imgSize.contains("x")) {
			String[] strSize = imgSize.split("x");
			if (!"0".equals(strSize[0]) && !TextUtils.isEmpty(strSize[0])
					&& Integer.parseInt(strSize[0]) > dimensions) {
				url = new StringBuilder(url)
						.append("!" + dimensions)
						.toString();
			}

		}
		return url;

	}

	/**
	 * Adds one square thumbnail of record_img_size to a row, with a left margin when flag is true.
	 * Both its size entry and its preview index come from indexOf(photo), so when urls repeat, the
	 * first occurrence's size and index are used.
	 */
	private void addImgView(final String photo, boolean flag,
			LinearLayout linearLayout, final ArrayList<String> photoList,
			String[] strSizes) {
		ImageView imageView = new ImageView(mContext);
		if (null != strSizes) {
			setChatPhoto(
					construct(photo, strSizes[photoList.indexOf(photo)],
							mContext.getResources().getDimensionPixelSize(
									R.dimen.record_img_size)), imageView);
		} else {
			setChatPhoto(photo, imageView);
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mContext
				.getResources().getDimensionPixelSize(R.dimen.record_img_size),
				mContext.getResources().getDimensionPixelSize(
						R.dimen.record_img_size));
		if (flag) {
			lp.setMargins(mContext.getResources().getDimensionPixelSize(
					R.dimen.record_img_margin), 0, 0, 0);
		}
		linearLayout.addView(imageView, lp);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, PreviewPicActivity.class);
				intent.putExtra("image", photo);
				intent.putExtra("image_index", photoList.indexOf(photo));
				intent.putStringArrayListExtra("WebViewImageUrls", photoList);
				((Activity) mContext).startActivity(intent);

			}
		});

	}

	/**
	 * Fills the share picture and share text, and shows a label built from the share_type format
	 * string and the record's share type.
	 */
	private void setShare(ViewHolder holder, Record record) {
		setChatPhoto(record.getShare().getSharePic(),
				((ShareViewHolder) holder).sharePicImageView);
		((ShareViewHolder) holder).shareTxtTextView.setText(record.getShare()
				.getShareText());
		((ShareViewHolder) holder).shareTypeTextView.setVisibility(View.VISIBLE);
		((ShareViewHolder) holder).shareTypeTextView.setText(mContext
				.getString(R.string.share_type,
						record.getShare().getShareType()));
	}

	/**
	 * Binds the fields that both holders share; it is called from getView before the type-specific
	 * filler. Tapping the avatar starts UserInfoActivity with the record's userId.
	 */
	private void setPublic(final ViewHolder holder, final Record record) {
		setHeader(record.getPhoto(), holder.headImageView,
				String.valueOf(record.getUserId()), record.getNickname());
		holder.headImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserInfoActivity.class);
				intent.putExtra("userId", record.getUserId());
				mContext.startActivity(intent);
			}
		});
		holder.nicknameTextView.setText(record.getNickname());

		// The creation time is shown as relative time through DateUtils, and only when it is
		// non-empty.
		if (!TextUtils.isEmpty(record.getCreateTime())) {
			holder.subtitleTextView.setText(DateUtils.formatTimeAgo(mContext,
					record.getCreateTime()));
		}

		if (TextUtils.isEmpty(record.getContent())) {
			holder.contentTextView.setVisibility(View.GONE);
		} else {
			holder.contentTextView.setVisibility(View.VISIBLE);
			holder.contentTextView.setText(record.getContent());
		}

		holder.praiseCommentLayout.setVisibility(View.VISIBLE);

		setPraise(holder, record);

		// The listener captures this holder and record, so a tap toggles praise on exactly the
		// record bound at the time of binding.
		holder.praiseTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				praise(holder, record);

			}
		});

		holder.commentTextView.setText(String.valueOf(record.getCommentNum()));

		// The comment area appears only when the count is positive. The "view more" line appears
		// above three and shows the total: for example, 5 comments show a preview of three plus
		// the view-more text with 5.
		if (record.getCommentNum() > 0) {

			holder.commentLayout.setVisibility(View.VISIBLE);
			if (record.getCommentNum() > 3) {

				holder.viewCommentTextView.setVisibility(View.VISIBLE);
				holder.viewCommentTextView.setText(mContext.getString(
						R.string.view_more_comment, record.getCommentNum()));
			} else {
				holder.viewCommentTextView.setVisibility(View.GONE);
			}

			// The preview is rebuilt only when the record actually carries comments; the count
			// alone does not create entries.
			if (null != record.getCommentList()
					&& record.getCommentList().size() > 0) {
				initCommentLayout(record.getCommentList(), holder);
			}

		} else {
			holder.viewCommentTextView.setVisibility(View.GONE);
			holder.commentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the praise count, with one icon when the status is 1 and the other icon for any other
	 * status. Bounds are set by hand because setCompoundDrawables draws with the drawable's
	 * current bounds instead of its intrinsic size.
	 */
	private void setPraise(final ViewHolder holder, final Record record) {
		holder.praiseTextView.setText(String.valueOf(record.getPraiseNum()));
		if (1 == record.getPraiseStatus()) {

			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.circle_zan_b);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());

			holder.praiseTextView
					.setCompoundDrawables(drawable, null, null, null);
		} else {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.circle_zan_a);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());

			holder.praiseTextView
					.setCompoundDrawables(drawable, null, null, null);

		}
	}

	/**
	 * Sends a praise toggle for this record. The requested value is the opposite of the current
	 * status: 0 becomes 1, and any other value becomes 0. Local state changes only after a
	 * successful reply, so taps made before the reply arrives send the same value again.
	 */
	private void praise(final ViewHolder holder, final Record record) {
		PraiseSaveRequest request = new PraiseSaveRequest();
		request.setItem(BusinessType.RECORD.getDesc());
		request.setItemId(record.getRecordId());
		request.setToUserId(record.getUserId());
		if (0 == record.getPraiseStatus()) {
			request.setPraise(1);
		} else {
			request.setPraise(0);
		}
		// UICallbackListener is built on mContext cast to Activity, so this adapter must be
		// created with an Activity context.
		mCommonService.excute(request,
				new TypeToken<SimpleData>() {
				}, new UICallbackListener((Activity) mContext) {

					@Override
					public void handleSuccess(Object response) {
						updatePraise((SimpleData) response);
					}

					// Errors are ignored, so the status, count and icon stay as they were.
					@Override
					public void handleError(ErrorCode errorCode) {

					}

					// The response body is not read. Success alone flips the status and moves the
					// count by one: for example, 4 unliked becomes 5 liked, and 5 liked becomes 4
					// unliked. The redraw then goes through setPraise.
					public void updatePraise(SimpleData response) {
						if (0 == record.getPraiseStatus()) {
							record.setPraiseStatus(1);
							record.setPraiseNum(record.getPraiseNum() + 1);

						} else {
							record.setPraiseStatus(0);
							record.setPraiseNum(record.getPraiseNum() - 1);
						}
						setPraise(holder, record);
					}

				});

	}

	/**
	 * Clears the comments from the previous binding, then adds at most the first three as lines of
	 * "nickname：content", built from HTML in a fixed colour. For example, 5 comments show the
	 * first 3, and 2 comments show both.
	 */
	private void initCommentLayout(ArrayList<Comment> commentList,
			ViewHolder holder) {

		if (holder.commentLayout.getChildCount() > 0) {
			holder.commentLayout.removeAllViews();
		}
		int length = commentList.size();

		if (length < 3) {
			for (int i = 0; i < length; i++) {
				Comment comment = commentList.get(i);
				TextView textView = new TextView(mContext);
				textView.setText(Html
						.fromHtml("<font color=\"#494d51\" font-weight=\"bold\">"
								+ comment.getNickname()
								+ "："
								+ "</font><font color=\"#494d51\">"
								+ comment.getContent() + "</font>"));

				// getDimensionPixelSize already returns pixels, so the size is applied in pixel
				// units to avoid scaling it twice.
				textView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						mContext.getResources().getDimensionPixelSize(
								R.dimen.record_comment_size));

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				holder.commentLayout.addView(textView, lp);
			}

		} else {
			for (int i = 0; i < 3; i++) {
				Comment comment = commentList.get(i);
				TextView textView = new TextView(mContext);
				textView.setText(Html
						.fromHtml("<font color=\"#494d51\" font-weight=\"bold\">"
								+ comment.getNickname()
								+ "："
								+ "</font><font color=\"#494d51\">"
								+ comment.getContent() + "</font>"));

				textView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						mContext.getResources().getDimensionPixelSize(
								R.dimen.record_comment_size));

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				holder.commentLayout.addView(textView, lp);
			}
		}

	}

	/**
	 * Holder for the photo layout; it adds the container that setMultiply fills with rows of
	 * images.
	 */
	static class MultiViewHolder extends ViewHolder {

		LinearLayout imageLayout;

	}

	/**
	 * Holder for the share layout; it adds the share picture, text and type label that setShare
	 * fills.
	 */
	static class ShareViewHolder extends ViewHolder {
		ImageView sharePicImageView;
		TextView shareTxtTextView;
		TextView shareTypeTextView;

	}

	/**
	 * Views found by the same ids in both layouts, which lets setPublic and initCommentLayout work
	 * with either subclass.
	 */
	static class ViewHolder {
		ImageView headImageView;
		TextView nicknameTextView;
		TextView subtitleTextView;
		TextView contentTextView;
		TextView praiseTextView;
		TextView commentTextView;

		LinearLayout praiseCommentLayout;

		LinearLayout commentLayout;
		TextView viewCommentTextView;

	}
}
