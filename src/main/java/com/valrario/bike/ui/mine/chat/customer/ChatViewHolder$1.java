package com.valrario.bike.ui.mine.chat.customer;

import android.view.View;

import com.valrario.bike.persistence.db.chat.MessageEntity;
import com.valrario.bike.transport.http.model.request.mine.chat.TicketConfirmRequest;

/**
 * Sends a ticket-confirm request when the confirm button is tapped. It holds the message so the
 * success path can update it.
 */
class ChatViewHolder$1 implements View.OnClickListener {
    final ChatViewHolder holder;
    final MessageEntity message;

    ChatViewHolder$1(ChatViewHolder holder, MessageEntity msgEntity){
        this.holder = holder;
        this.message = msgEntity;
    }

    @Override
    public void onClick(View v) {
        // The request is sent with no fields set here.
        TicketConfirmRequest request = new TicketConfirmRequest();
        holder.httpService.excute(request, new ChatViewHolder$1$1(this), new ChatViewHolder$1$2(this));
    }
}
