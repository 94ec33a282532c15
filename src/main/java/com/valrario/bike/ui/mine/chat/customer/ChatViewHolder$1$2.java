package com.valrario.bike.ui.mine.chat.customer;

import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;

/**
 * On success the message is marked confirmed (2), which bindTimeText hides. Errors are ignored.
 */
class ChatViewHolder$1$2 implements HttpCallbackListener<SimpleData> {
    final ChatViewHolder$1 outer;

    ChatViewHolder$1$2(ChatViewHolder$1 outer){
        this.outer = outer;
    }

    @Override
    public void onSuccess(SimpleData data) {
        // Only the in-memory entity changes; nothing here saves it or refreshes the row.
        outer.message.setConfirm(2);
    }

    @Override
    public void onError(ErrorCode code) {
    }
}
