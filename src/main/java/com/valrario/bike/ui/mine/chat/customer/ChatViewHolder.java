/*
 * Holds the views of one chat row and switches which of them are visible: text, image, a confirm
 * prompt or a done state. bindViews must run before any show or bind method, and bindConfirmViews
 * must run before showConfirm or showDone, because those methods dereference the fields the
 * binders fill. The nested listeners carry a confirm request. A click sends it through the
 * holder's httpService with a Gson type token for SimpleData. On success the listener sets the
 * message entity's confirm value to 2, the same value bindTimeText checks to hide the time label.
 */
package com.valrario.bike.ui.mine.chat.customer;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.db.chat.ChatDaoService;
import com.valrario.bike.persistence.db.chat.MessageEntity;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.transport.http.model.request.mine.chat.TicketConfirmRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.ui.mine.chat.transaction.bean.MessageWrapperBean;

public class ChatViewHolder {
    private FragmentActivity activity;
    /**
     * Fetched once in the constructor from the PersistenceManager singleton.
     */
    private ChatDaoService chatDao;
    /**
     * ConfirmClickListener reads this through the holder at click time, so it only has to be set
     * before the first confirm click.
     */
    HttpCommonService httpService;

    /**
     * Every view below is null until bindViews or bindConfirmViews has filled it.
     */
    View itemView;
    ImageView userIcon;
    TextView messageText;
    ImageView imageContent;
    ImageView resendIcon;
    TextView blackLabel;
    TextView timeText;
    RelativeLayout doneLayout;
    RelativeLayout contentLayout;
    LinearLayout confirmLayout;
    TextView yesText;
    TextView noText;

    public ChatViewHolder(FragmentActivity activity) {
        this.activity = activity;
        this.chatDao = PersistenceManager.getInstance().getChatDao();
    }

    /**
     * The time label shows only when the interval is non-empty and the entity's confirm value is
     * not 2. For example, interval "5 min" with confirm 0 is shown, and the same interval with
     * confirm 2 is hidden. TextUtils.isEmpty treats a null interval as empty, so a null interval
     * hides the label too.
     */
    public void bindTimeText(MessageWrapperBean msgBean) {
        if (!TextUtils.isEmpty(msgBean.getTimeInterval())) {
            if (msgBean.getMsgEntity().getConfirm() == 2) {
                timeText.setVisibility(View.GONE);
            } else {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(msgBean.getTimeInterval());
            }
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the row root and looks up the views that every row type shares.
     */
    public void bindViews(View itemView) {
        this.itemView = itemView;
        userIcon = (ImageView) itemView.findViewById(R.id.chat_user_icon);
        messageText = (TextView) itemView.findViewById(R.id.chat_text);
        imageContent = (ImageView) itemView.findViewById(R.id.chat_img);
        resendIcon = (ImageView) itemView.findViewById(R.id.chat_resend);
        blackLabel = (TextView) itemView.findViewById(R.id.chat_black);
        timeText = (TextView) itemView.findViewById(R.id.tvTime);
    }

    /**
     * On a layout without these ids the fields become null, which showText tolerates through its
     * null checks.
     */
    public void bindConfirmViews(View itemView) {
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_lyt);
        doneLayout = (RelativeLayout) itemView.findViewById(R.id.done_layout);
        confirmLayout = (LinearLayout) itemView.findViewById(R.id.confirm_layout);
        yesText = (TextView) itemView.findViewById(R.id.yes_textview);
        noText = (TextView) itemView.findViewById(R.id.no_textview);
    }

    public void showImage() {
        messageText.setVisibility(View.GONE);
        imageContent.setVisibility(View.VISIBLE);
    }

    /**
     * Because of the null checks this works on rows where bindConfirmViews never ran. It makes the
     * time label visible unconditionally, so calling it after bindTimeText overrides that method's
     * choice.
     */
    public void showText() {
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        if (confirmLayout != null) {
            confirmLayout.setVisibility(View.GONE);
        }
        timeText.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.VISIBLE);
        imageContent.setVisibility(View.GONE);
    }

    /**
     * Needs bindConfirmViews first; it shows the prompt inside the content layout and hides both
     * the text and the done layout.
     */
    public void showConfirm() {
        messageText.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        confirmLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole content area and the time label, leaving only the done layout visible.
     */
    public void showDone() {
        contentLayout.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Static, so it captures no enclosing instance; everything it needs comes through the holder
     * and message references passed in.
     */
    static class ConfirmClickListener implements View.OnClickListener {
        final ChatViewHolder holder;
        final MessageEntity message;

        ConfirmClickListener(ChatViewHolder holder, MessageEntity msgEntity){
            this.holder = holder;
            this.message = msgEntity;
        }

        @Override
        public void onClick(View v) {
            TicketConfirmRequest request = new TicketConfirmRequest();
            holder.httpService.excute(request, new ConfirmResultType(this), new ConfirmResultListener(this));
        }
    }

    /**
     * Subclassing TypeToken records SimpleData as the generic type that Gson deserializes the
     * response into.
     */
    static class ConfirmResultType extends com.google.gson.reflect.TypeToken<SimpleData> {
        final ConfirmClickListener outer;

        ConfirmResultType(ConfirmClickListener outer){
            super();
            this.outer = outer;
        }
    }

    static class ConfirmResultListener implements HttpCallbackListener<SimpleData> {
        final ConfirmClickListener outer;

        ConfirmResultListener(ConfirmClickListener outer){
            this.outer = outer;
        }

        @Override
        public void onSuccess(SimpleData data) {
            // Changes only the in-memory entity; nothing here writes it to the DAO or rebinds the
            // row's views.
            outer.message.setConfirm(2);
        }

        @Override
        public void onError(ErrorCode code) {
        }
    }

    /**
     * Its click handler has no effect; it only keeps the holder reference.
     */
    static class EmptyClickListener implements View.OnClickListener {
        final ChatViewHolder holder;

        EmptyClickListener(ChatViewHolder holder){
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
        }
    }
}
