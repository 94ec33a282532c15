/*
 * Shows a full-screen popup from the bottom whose main button is relabelled as the save-image
 * action. Tapping that button passes the id given to show back to the listener and then dismisses
 * the popup. Cancel only dismisses.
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

public class ImageSaveMenu {
    private Activity activity;
    private View anchorView;
    private PopupWindow popupWindow;
    private ItemSelectListener listener;

    public interface ItemSelectListener {
        void onItemSelected(int id);
    }

    public ImageSaveMenu(Activity activity, View anchorView, ItemSelectListener listener) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.listener = listener;
    }

    /**
     * Each call inflates a new view and builds a new PopupWindow. The id is passed back to the
     * listener unchanged.
     */
    public void show(final int id) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogView = inflater.inflate(R.layout.dialog_bottom, null);
        popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a touch outside the content
        // dismiss the window; 0x88000000 is black at about half alpha, which dims the screen
        // behind.
        ColorDrawable dw = new ColorDrawable(0x88000000);
        popupWindow.setBackgroundDrawable(dw);
        ((Button) dialogView.findViewById(R.id.publish_discard)).setText("保存图片");
        ((Button) dialogView.findViewById(R.id.publish_discard)).setTextColor(Color.parseColor("#333333"));
        dialogView.findViewById(R.id.publish_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        dialogView.findViewById(R.id.publish_discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, choosing the action only dismisses the popup.
                if (listener != null) {
                    listener.onItemSelected(id);
                }
                popupWindow.dismiss();
            }
        });
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        }
    }
}
