/*
 * Bottom popup offering copy and delete for one message. show opens the same menu for types 0, 1
 * and 3 and does nothing for any other type. The copy button reports action 21 and the delete
 * button action 22 to the MenuCallback, each before dismissing. Cancel and taps on the lytPop area
 * only dismiss.
 */
package com.valrario.bike.ui.mine.chat.customer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valrario.bike.R;

public class MessageMenu {
    private Activity activity;
    private View anchorView;
    private MenuCallback callback;
    private PopupWindow popupWindow;

    public MessageMenu(Activity activity, MenuCallback callback, View anchorView) {
        this.activity = activity;
        this.callback = callback;
        this.anchorView = anchorView;
        init();
    }

    private void init() {

    }

    /**
     * For example, type 2 shows nothing.
     */
    public void show(int type) {
        if (type == 0) {
            showMenu();
        } else if (type == 1) {
            showMenu();
        } else if (type == 3) {
            showMenu();
        }
    }

    /**
     * Each call inflates a new view and builds a new window, replacing the field.
     */
    private void showMenu() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogView = inflater.inflate(R.layout.dialog_bottom, null);
        // This listener reads popupWindow, which is assigned below before the window is shown, so
        // it is set by the time a click can arrive.
        dialogView.findViewById(R.id.lytPop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x88000000);
        popupWindow.setBackgroundDrawable(dw);
        ((Button) dialogView.findViewById(R.id.publish_discard)).setText("复制");
        ((Button) dialogView.findViewById(R.id.publish_discard)).setTextColor(Color.parseColor("#333333"));
        ((Button) dialogView.findViewById(R.id.publish_album)).setText("删除");
        ((Button) dialogView.findViewById(R.id.publish_album)).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.publish_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        dialogView.findViewById(R.id.publish_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so the action happens while the popup is still
                // on screen.
                callback.onAction(21);
                popupWindow.dismiss();
            }
        });
        // The album button is made visible above and relabelled for delete, and the discard button
        // is relabelled for copy.
        dialogView.findViewById(R.id.publish_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAction(22);
                popupWindow.dismiss();
            }
        });
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }
}
