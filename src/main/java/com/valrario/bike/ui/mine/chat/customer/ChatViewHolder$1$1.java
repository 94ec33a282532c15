package com.valrario.bike.ui.mine.chat.customer;

import com.valrario.bike.transport.http.model.response.base.data.SimpleData;

/**
 * Passed as the first argument to excute with SimpleData as its type; it holds its creator and
 * adds nothing else.
 */
class ChatViewHolder$1$1 extends com.google.gson.reflect.TypeToken<SimpleData> {
    final ChatViewHolder$1 outer;

    ChatViewHolder$1$1(ChatViewHolder$1 outer){
        super();
        this.outer = outer;
    }
}
