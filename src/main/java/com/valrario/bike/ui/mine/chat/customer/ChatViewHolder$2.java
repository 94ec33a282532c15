package com.valrario.bike.ui.mine.chat.customer;

import android.view.View;

/**
 * A click listener that keeps its holder but does nothing.
 */
class ChatViewHolder$2 implements View.OnClickListener {
    final ChatViewHolder holder;

    ChatViewHolder$2(ChatViewHolder holder){
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
    }
}
