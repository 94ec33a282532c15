/*
 * Turns push broadcasts into notifications, screen launches and in-app broadcasts. onReceive
 * parses the message JSON into a SelrerixMsg, fills a missing ptime with the current time, stores
 * it in mPTime and switches on the numeric type to a dealWith method. Those methods route to
 * showNotification, start BikeWarnActivity, or rebroadcast to the follow, comment-refresh or
 * TextReceiver chat listeners. mContext and mPTime are set at the start of each onReceive and read
 * by every helper, so helpers only work inside that call. Presence, subscribe and unknown actions
 * at most show a toast.
 */
package com.valrario.bike.transport.selrerix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.JsonUtils;
import com.valrario.bike.transport.selrerix.constant.SelrerixConstant;
import com.valrario.bike.transport.selrerix.model.OneChat;
import com.valrario.bike.transport.selrerix.model.PushComment;
import com.valrario.bike.transport.selrerix.model.PushDevice;
import com.valrario.bike.transport.selrerix.model.SelrerixMsg;
import com.valrario.bike.ui.data.BikeWarnActivity;
import com.valrario.bike.ui.mine.MessageListActivity;
import com.valrario.bike.ui.mine.MsgCenterActivity;
import com.valrario.bike.ui.mine.chat.transaction.TextReceiver;

import io.selrerix.android.connection.PushManager;

public class SelrerixPushReceiver extends BroadcastReceiver {

    /**
     * Context of the broadcast being handled; it is replaced on every onReceive and used by all
     * helpers for system services and intents.
     */
    private Context mContext;
    /**
     * Post time in milliseconds of the current message; every notification built here uses it as
     * its "when" timestamp.
     */
    private long mPTime;

    public SelrerixPushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Read before the action check because the presence branch also inspects this payload.
        String messageStr = intent.getStringExtra(PushManager.messageExtra);

        if (PushManager.messageReceivedAction.equals(intent.getAction())) {
            SelrerixMsg selrerixMsg = JsonUtils.fromJson(messageStr, new com.google.gson.reflect.TypeToken<SelrerixMsg>(){});
            // A type that is not a decimal integer makes parseInt throw, which ends handling of
            // this broadcast.
            final int type = Integer.parseInt(selrerixMsg.getType());
            // A message without ptime is stamped with the arrival time, so the parse below and the
            // later parse in dealWithOnechat both get a number.
            if(TextUtils.isEmpty(selrerixMsg.getPtime())){
                selrerixMsg.setPtime(String.valueOf(System.currentTimeMillis()));
            }
            mPTime = Long.parseLong(selrerixMsg.getPtime());
            // Types with no case here, such as 722 or 723, are parsed but produce no action.
            switch(type){
                case SelrerixConstant.TYPE_VIBRATE_WARNNING:
                    dealWithDevice(selrerixMsg);
                    break;
                case SelrerixConstant.TYPE_LOW_BATTERY_WARNNING:
                    dealWithDevice(selrerixMsg);
                    break;
                case SelrerixConstant.TYPE_DEVICE_FOLLOWING:
                    dealWithDevice(selrerixMsg);
                    break;
                case SelrerixConstant.TYPE_ACTIVITY:
                    dealWithNotice(selrerixMsg);
                    break;
                case SelrerixConstant.TYPE_ORDER:
                    dealWithOnechat(selrerixMsg);
                    break;
                case SelrerixConstant.TYPE_DEVICE_UPDATE:
                    dealWithNotice(selrerixMsg);
                    break;
                case SelrerixConstant.TYPE_APP_UPDATE:
                    dealWithNotice(selrerixMsg);
                    break;
                case SelrerixConstant.TYPE_COMMENT:
                    dealWithComment(selrerixMsg);
                    break;
                case SelrerixConstant.TYPE_COMMENT_REPLY:
                    dealWithComment(selrerixMsg);
                    break;
            }

        } else if ((PushManager.presenceReceivedAction).equals(intent.getAction())) {
            // Only a presence payload containing "join" gives feedback; other presence events are
            // dropped.
            if (messageStr.contains("join")) {
                Toast.makeText(context, "成功回调挤用户的事件", Toast.LENGTH_SHORT).show();
            }
        } else if ((PushManager.subscribeReceivedAction).equals(intent.getAction())) {
            Toast.makeText(context, "SUBSCRIBE_RECEIVED_ACTION", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "SelrerixPushReceiver - Test", Toast.LENGTH_SHORT).show();
        }
    }

    //处理评论通知
    private void dealWithComment(SelrerixMsg selrerixMsg){ 

        PushComment comment = selrerixMsg.getComment();

        final NotificationManager mManager =  (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder mBuilder = new Notification.Builder(mContext);
        // The comment text serves as both the body and the ticker.
        mBuilder.setSmallIcon(R.drawable.icon).setContentTitle(mContext.getResources().getString(R.string.app_name)).setContentText(comment.getContent()).setWhen(mPTime).setTicker(comment.getContent());
        Notification notification = mBuilder.build();
        // Auto-cancel removes the notification once it is tapped.
        notification.flags = (notification.flags | Notification.FLAG_AUTO_CANCEL);

        notification.defaults = (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        Intent intent = new Intent();

        // Three outcomes: if the app is in front and the list is hidden, tapping opens
        // MessageListActivity with msg_type 3. If the list is showing, a refresh broadcast is sent
        // instead of a notification. If the app is in the background, the notification gets an
        // empty intent.
        if(AppUtils.isAppInForeground(mContext) && !AppState.messageListShown){
            intent.setClass(mContext, MessageListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("msg_type", 3);
        }else if(AppState.messageListShown){
            intent.setAction("refresh_comment_list");
            // Only receivers that hold this permission get the refresh.
            mContext.sendBroadcast(intent, "com.valrario.bike.REFRESH_MESSAGE_LIST");
            return;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot and replaces its
        // extras with the newest ones.
        notification.contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The type is the notification id, so a new 720 replaces the previous 720 while 720 and
        // 721 stay separate.
        mManager.notify(Integer.parseInt(selrerixMsg.getType()), notification);
    }

    private void dealWithNotice(SelrerixMsg selrerixMsg){
        // The notice title becomes the notification text; 714, 716 and 717 each keep a single
        // notification under their own id.
        showNotification(selrerixMsg.getNotice().getTitle(), Integer.parseInt(selrerixMsg.getType()));
    }

    private void dealWithOnechat(SelrerixMsg selrerixMsg){
        OneChat oneChat = selrerixMsg.getOneChat();
        // ptime is always numeric here because onReceive filled it in if it was empty.
        oneChat.setPtime(Long.parseLong(selrerixMsg.getPtime()));
        mContext.sendBroadcast(buildCustomerServiceBroadcastIntent(oneChat));
    }

    private Intent buildCustomerServiceBroadcastIntent(OneChat oneChat){
        // The component makes this explicit, so only TextReceiver gets the chat, under the custom
        // action.
        Intent intent = new Intent("com.valrario.transaction.SMS_DELIVER_ACTION", null, mContext, TextReceiver.class);
        intent.putExtra("content", oneChat);
        return intent;
    }

    private void dealWithActivity(SelrerixMsg selrerixMsg){
        showNotification(selrerixMsg.getActivity().getContent(), Integer.parseInt(selrerixMsg.getType()));
    }

    private void dealWithDevice(SelrerixMsg selrerixMsg){
        final int type = Integer.parseInt(selrerixMsg.getType());
        PushDevice pushDevice = selrerixMsg.getDevice();
        if(type == SelrerixConstant.TYPE_VIBRATE_WARNNING){
            // The warning screen is opened only while the app is in front and neither the warning
            // nor the map screen is showing.
            if(AppUtils.isAppInForeground(mContext) && !AppState.isWarningFragmentShown && !AppState.isMapFragmentShown){
                Intent intent = new Intent(mContext, BikeWarnActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            // An unset or "0" current ESN is taken from this warning's device; an existing ESN is
            // kept.
            if(TextUtils.isEmpty(AppState.currentEsn) || AppState.currentEsn.equals("0")){
                AppState.currentEsn = pushDevice.getEsn();
            }
            // The same showing checks also suppress the notification.
            if(!AppState.isWarningFragmentShown && !AppState.isMapFragmentShown){
                showNotification(pushDevice.getMsg(), type);
            }
        }else if(type == SelrerixConstant.TYPE_LOW_BATTERY_WARNNING){
            // Low battery always notifies, whatever screen is showing.
            showNotification(pushDevice.getMsg(), type);
        }else{
            // From onReceive only TYPE_DEVICE_FOLLOWING reaches here; the device goes to listeners
            // that hold the RECEIVE_SPOT permission.
            final Intent intent = new Intent("com.valrario.bike.follow");
            intent.putExtra("msg", pushDevice);
            mContext.sendBroadcast(intent, "com.valrario.bike.RECEIVE_SPOT");
        }

    }

    /**
     * The type doubles as the notification id, so each type shows at most one notification,
     * replaced by the next one.
     */
    private void showNotification(String msg, int type){
        final NotificationManager mManager =  (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        final Context context =  mContext;

        Notification.Builder mBuilder = new Notification.Builder(mContext);
        mBuilder.setSmallIcon(R.drawable.icon).setContentTitle(mContext.getResources().getString(R.string.app_name)).setContentText(msg).setWhen(mPTime).setTicker(msg);
        Notification notification = mBuilder.build();
        // For the vibrate alarm, flags is assigned rather than OR'ed, so the notification is
        // insistent, repeating its sound, but is not auto-cancelled.
        if(type == SelrerixConstant.TYPE_VIBRATE_WARNNING){ // Alarm Service Device
            notification.defaults = (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            notification.flags = Notification.FLAG_INSISTENT;
        }else{
            notification.flags = (notification.flags | Notification.FLAG_AUTO_CANCEL);
            notification.defaults = (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        Intent intent = new Intent();

        // Types other than 700, 701 and 714, for example 716 and 717, keep an empty intent.
        if(type == SelrerixConstant.TYPE_VIBRATE_WARNNING){
            intent = buildAlarmServiceIntent();
        }else if(type == SelrerixConstant.TYPE_LOW_BATTERY_WARNNING){
            intent = buildLowElectricIntent();
        }else if(type == SelrerixConstant.TYPE_ACTIVITY){
            intent = buildActivityNotify();
        }

        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mManager.notify(type, notification);
    }

    private Intent buildAlarmServiceIntent(){
        Intent intent = new Intent(mContext, BikeWarnActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    private Intent buildLowElectricIntent(){
        Intent intent = null;
        // The message center opens only when the app is in front and the center is not already
        // showing; otherwise the intent is empty.
        if(AppUtils.isAppInForeground(mContext) && !AppState.messageCenterShowing){
            intent = new Intent(mContext, MsgCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }else {
            intent = new Intent();
        }
        return intent;
    }

    private Intent buildActivityNotify(){
        Intent intent = null;
        // Same rule as the low-battery intent, also targeting MsgCenterActivity.
        if(AppUtils.isAppInForeground(mContext) && !AppState.messageCenterShowing){
            intent = new Intent(mContext, MsgCenterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }else {
              intent = new Intent();
        }
        return intent;
    }
}
