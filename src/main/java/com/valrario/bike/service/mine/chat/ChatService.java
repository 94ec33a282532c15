/*
 * Sends customer service chat messages and keeps the local blacklist in step with the server. Each
 * method sends its request through the inherited excute. sendMsg reports its result by broadcast,
 * while the blacklist methods write to ChatDaoService on a new background thread after a
 * successful response. The blacklist listeners have empty onError bodies, and the uiCallback is
 * passed to excute alongside them.
 */
package com.valrario.bike.service.mine.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.db.chat.BlackEntity;
import com.valrario.bike.persistence.db.chat.ChatDaoService;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.mine.chat.AddToBlackRequest;
import com.valrario.bike.transport.http.model.request.mine.chat.BlackListRequest;
import com.valrario.bike.transport.http.model.request.mine.chat.CustomerServiceRequest;
import com.valrario.bike.transport.http.model.request.mine.chat.RemoveBlackRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.mine.chat.BlackUser;
import com.valrario.bike.transport.mqtt.model.ChatMessage;
import com.valrario.bike.ui.mine.chat.transaction.TextReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatService extends HttpCommonService {

    /**
     * Fetched once from PersistenceManager in the constructor and shared by every blacklist write
     * thread.
     */
    private ChatDaoService mChatDao;

    /**
     * Built once and reused by each fetchBlackList call.
     */
    private TypeToken<Data<ArrayData<BlackUser>>> mBlackUserType = new TypeToken<Data<ArrayData<BlackUser>>>() {
    };

    public ChatService(Context context) {
        super(context);
        mChatDao = PersistenceManager.getInstance().getChatDao();

    }

    /**
     * The send outcome is broadcast to TextReceiver with the message id.
     */
    public void sendMsg(final CustomerServiceRequest request, final ChatMessage chatMessage) {

        excute(request, new TypeToken<SimpleData>() {
        }, new HttpCallbackListener<SimpleData>() {
            @Override
            public void onSuccess(SimpleData data) {
                // Success and failure send the same explicit broadcast to TextReceiver; only the
                // result extra differs, RESULT_OK or RESULT_CANCELED, and mid tells which message
                // it concerns.
                final Intent intent = new Intent("com.valrario.transaction.MESSAGE_SENT", null, mContext, TextReceiver.class);
                intent.putExtra("mid", chatMessage.getmId());
                intent.putExtra("result", Activity.RESULT_OK);
                mContext.sendBroadcast(intent);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                final Intent intent = new Intent("com.valrario.transaction.MESSAGE_SENT", null, mContext, TextReceiver.class);
                intent.putExtra("mid", chatMessage.getmId());
                intent.putExtra("result", Activity.RESULT_CANCELED);
                mContext.sendBroadcast(intent);
            }
        });
    }

    public void fetchBlackList(final BlackListRequest request, final UICallbackListener<Data<ArrayData<BlackUser>>> uiCallback) {
        excute(request, mBlackUserType, new HttpCallbackListener<Data<ArrayData<BlackUser>>>() {
            @Override
            public void onSuccess(final Data<ArrayData<BlackUser>> data) {
                // Both the data wrapper and its list must be non-null; otherwise nothing is stored
                // locally.
                if (data.getData() != null) {
                    if (data.getData().getList() != null) {
                        // The conversion and the database write run on a new thread, so the
                        // success callback returns without waiting for them.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // A formatter is created for each run; each createTime from the
                                // server must match this pattern to be parsed.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                List<BlackEntity> tmp = new ArrayList<BlackEntity>();
                                for (BlackUser user : data.getData().getList()) {
                                    BlackEntity entity = new BlackEntity();
                                    entity.setBlackUserid(Long.valueOf(user.getUserId()));
                                    entity.setCurUserId(Long.valueOf(AppState.getInstance().getUserId()));
                                    try {
                                        entity.setCreateTime(sdf.parse(user.getCreateTime()).getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    tmp.add(entity);
                                }

                                // The whole converted list goes to updateBlack in one call, each
                                // entry carrying the current user id from AppState.
                                mChatDao.updateBlack(tmp);
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {

            }
        }, uiCallback);
    }

    public void addToBlack(final AddToBlackRequest request, final UICallbackListener<SimpleData> uiCallback) {
        excute(request, mSimpleType, new HttpCallbackListener<SimpleData>() {
            @Override
            public void onSuccess(SimpleData data) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The entity is built from the request rather than the response, with the
                        // current time as its creation time, and is stored only after the server
                        // reports success.
                        BlackEntity entity = new BlackEntity(Long.valueOf(AppState.getInstance().getUserId()).longValue(),
                                Long.valueOf(request.getUserId()).longValue(), System.currentTimeMillis(),
                                request.getNickName(), request.getPhoto());
                        mChatDao.insertBlack(entity);
                    }
                }).start();
            }

            @Override
            public void onError(ErrorCode errorCode) {

            }
        }, uiCallback);
    }

    public void removeFromBlack(final RemoveBlackRequest request, final UICallbackListener<SimpleData> uiCallback) {
        excute(request, mSimpleType, new HttpCallbackListener<SimpleData>() {
            @Override
            public void onSuccess(SimpleData data) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The local row is removed by the blocked user's id taken from the
                        // request.
                        mChatDao.removeBlack(Long.valueOf(request.getUserId()));
                    }
                }).start();
            }

            @Override
            public void onError(ErrorCode errorCode) {

            }
        }, uiCallback);
    }
}
