/*
 * Runs manual checks of the app's services from one screen. On creation it starts a Weibo login.
 * Most other methods fill one request object, hand it to a service taken from ServiceManager or
 * built on the spot, and report the result as a toast, a log line or nothing at all. Network tests
 * mostly call excute with a Gson TypeToken naming the response type and treat response code 1 as
 * success. The two dialog tests share mDv, testSpots draws on mDrawMap from its callback, and
 * testDao writes day and segment rows through ORMLite and reads them back.
 */
package com.valrario.bike.ui.test;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder;
import com.valrario.bike.component.view.dialog.builder.DialogKinds;
import com.valrario.bike.component.view.dialog.view.AlertDialogView;
import com.valrario.bike.component.view.dialog.view.DialogFactory;
import com.valrario.bike.component.view.map.BikeMapView;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.db.bike.BikeDayDao;
import com.valrario.bike.persistence.db.bike.BikeDayEntity;
import com.valrario.bike.persistence.db.bike.BikeSegmentDao;
import com.valrario.bike.persistence.db.bike.BikeSegmentEntity;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.bike.data.BikeDataService;
import com.valrario.bike.service.launcher.thirdpart.QQService;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.service.launcher.thirdpart.weibo.WeiboLogin;
import com.valrario.bike.service.mine.friends.FriendService;
import com.valrario.bike.transport.http.model.request.bike.data.DayDownNRequest;
import com.valrario.bike.transport.http.model.request.bike.data.SpotsRequest;
import com.valrario.bike.transport.http.model.request.bike.data.TodayDataRequest;
import com.valrario.bike.transport.http.model.request.bike.device.AlarmCloseRequest;
import com.valrario.bike.transport.http.model.request.bike.device.BatteryLookRequest;
import com.valrario.bike.transport.http.model.request.bike.device.BindAddRequest;
import com.valrario.bike.transport.http.model.request.bike.device.BindDeleteRequest;
import com.valrario.bike.transport.http.model.request.bike.device.DefenceAddRequest;
import com.valrario.bike.transport.http.model.request.bike.device.DefenceDeleteRequest;
import com.valrario.bike.transport.http.model.request.bike.device.DefenceLookRequest;
import com.valrario.bike.transport.http.model.request.bike.device.FollowCloseRequest;
import com.valrario.bike.transport.http.model.request.bike.device.FollowOpenRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.LoginRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.LogoutRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.PwdForgetRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.PwdUpdateRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.RegRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.ThirdLoginRequest;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendAddRequest;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendDeleteRequest;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendListRequest;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendNearbyRequest;
import com.valrario.bike.transport.http.model.request.mine.friends.FriendRankRequest;
import com.valrario.bike.transport.http.model.request.mine.info.UserInfoRequest;
import com.valrario.bike.transport.http.model.request.mine.info.UserUpdateRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.base.data.sub.PageData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.bike.transport.http.model.response.bike.device.BatteryLookResp;
import com.valrario.bike.transport.http.model.response.bike.device.DefenceLookResp;
import com.valrario.bike.transport.http.model.response.launcher.login.LoginResp;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;
import com.valrario.bike.transport.http.model.response.mine.info.UserResponse;
import com.valrario.bike.ui.base.BaseActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Each test method builds its own request, service and listener, so they have no ordering needs
 * between them, except that the two dialog tests both write the single mDv field.
 */
public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the login starts, so the activity already has its content view
        // when WeiboLogin receives it as a context.
        setContentView(R.layout.test_layout_activity);
        testWeiboAuth();
    }

    /**
     * Builds a WeiboLogin bound to this activity, gives it a callback, then starts the login with
     * an app key, redirect URL and scope. The callback must be set first so it is in place
     * whenever the login completes.
     */
    private void testWeiboAuth() {
        WeiboLogin login = new WeiboLogin(this);
        // On success a short toast appears. handleError has an empty body, so a failed login
        // produces no visible output from this screen.
        login.setCallBack(new UICallbackListener<Data<LoginResp>>(this) {

            @Override
            public void handleSuccess(Data<LoginResp> data) {
                Toast.makeText(TestActivity.this, "aaaa", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void handleError(ErrorCode e) {

            }

        });
        String appId = "YOUR_WEIBO_APP_KEY";
        String redirectUrl = "http://app.rideco.example/callback/weibo";
        // The three literals join into one comma-separated string with no spaces. Every piece but
        // the last ends in a comma, so the result holds eight scope entries, from email through
        // invitation_write.
        String scope = "email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write";
        // The activity is passed a second time here, separately from the constructor argument, as
        // the context the login flow runs from.
        login.login(this, appId, redirectUrl, scope);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adds nothing to the base handling; results delivered to this activity reach only
        // BaseActivity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void testQQShare() {
        // getService is looked up by class, and the cast to QQService holds only if the registry
        // returns an instance of that class; anything else fails with ClassCastException.
        QQService service = (QQService) ServiceManager.getInstance().getService(QQService.class);
        service.shareImgToQZone(this, null, null);
    }

    public void testShareWebPage() {
        QQService service = (QQService) ServiceManager.getInstance().getService(QQService.class);
        service.shareWebpageToQZone(this, "http://www.rideco.example", "test", "hahhha", "http://www.baidu.com",
                "http://img.rideco.example/upload/20141029163205369.jpg");
    }

    public void testWeChatShare() {
        // Same registry lookup as the QQ tests, keyed by WeChatService.class, so the cast matches
        // the key.
        WeChatService wcs = (WeChatService) ServiceManager.getInstance().getService(WeChatService.class);
        wcs.shareWebpage("http://img.rideco.example/upload/20141029163205369.jpg", "lala", "hehe",
                "http://img.rideco.example/upload/20141029163205369.jpg", true);
    }

    public void testQQShareApp() {
        QQService service = (QQService) ServiceManager.getInstance().getService(QQService.class);
        service.doShareAppByqq(this, "valueNow");
    }

    public void testWeChatShareImg() {
        WeChatService wcs = (WeChatService) ServiceManager.getInstance().getService(WeChatService.class);
        wcs.shareText("7788", false);
    }

    /**
     * Holds whichever dialog was created last by testShowDialogWithTitleTips or
     * testShowDialogOnlyOption. The cancel handlers read it at click time, so a later dialog test
     * replaces what they dismiss.
     */
    private AlertDialogView mDv;

    private void testShowDialogWithTitleTips() {
        // The factory returns a general dialog type chosen by DialogKind, so the result is cast to
        // DialogBuilder to reach the chained setters below.
        DialogBuilder builder = (DialogBuilder) DialogFactory.create(DialogKinds.DialogKind.DIALOGBUILDER, this);
        // 测试只有标题和提示的弹窗
        builder.setTitle(getResources().getString(R.string.hint))// 设置标题
                .setMessage(getResources().getString(R.string.delete_tips))// 设置提示语
                .setGravity(Gravity.TOP)// 设置弹窗位置
                .setItems(new String[] { getResources().getString(R.string.cancel),
                        getResources().getString(R.string.sure) })// 设置操作选项
                .setItemIds(new int[] { R.string.cancel, R.string.sure });
        // create is called after every setter, because the option views built from setItems and
        // setItemIds must exist before they can be looked up by id below.
        mDv = (AlertDialogView) builder.create();
        // 添加监听
        mDv.getView().findViewById(R.string.cancel).setOnClickListener(new View.OnClickListener() {
            // The lookup above uses R.string.cancel, the same value given to setItemIds at index
            // 0, so the id lines up with the first label in setItems.
            @Override
            public void onClick(View arg0) {
                // Dismisses through the field, which at this point still refers to the dialog just
                // created in this method.
                mDv.dismiss();
            }
        });
        // The confirm handler only shows a toast and does not dismiss, so the dialog stays on
        // screen after it is tapped.
        mDv.getView().findViewById(R.string.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 处理确定点击后的操作

                Toast.makeText(TestActivity.this, "sure", Toast.LENGTH_SHORT).show();
            }
        });
        // show comes last, after both listeners are attached, so no tap can reach an option before
        // its handler exists.
        mDv.show();
    }

    private void testShowDialogOnlyOption() {
        // Unlike the first dialog test, this one wires its listeners on the builder before create,
        // keyed by the same ids passed to setItemIds.
        DialogBuilder builder = (DialogBuilder) DialogFactory.create(DialogKinds.DialogKind.DIALOGBUILDER, this);
        // 测试只有提示选项的弹窗
        builder.setItems(new String[] { getResources().getString(R.string.album),
                getResources().getString(R.string.camera), getResources().getString(R.string.cancel) })
                .setItemIds(new int[] { R.string.album, R.string.camera, R.string.cancel }).setStyle(1)// 设置弹窗样式
                .setGravity(Gravity.BOTTOM);

        // Each setButtonListener call pairs an id from the itemIds array with a handler. Album is
        // index 0 in both the label and the id arrays.
        builder.setButtonListener(R.string.album, new DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick() {
                // 处理提示选项为相册时的操作
                Toast.makeText(TestActivity.this, "album", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setButtonListener(R.string.camera, new DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick() {
                // 处理提示选项为相机时的操作
                Toast.makeText(TestActivity.this, "camera", Toast.LENGTH_SHORT).show();
            }
        });
        // This handler reads mDv, which is assigned only after create below. That works because
        // onClick can run only after show, by which time the field holds this dialog.
        builder.setButtonListener(R.string.cancel, new DialogBuilder.OnButtonClickListener() {
            @Override
            public void onClick() {
                // 处理提示选项为取消时的操作
                mDv.dismiss();
            }
        });
        // Assigning mDv here overwrites any dialog stored by the other dialog test.
        mDv = (AlertDialogView) builder.create();
        mDv.show();
    }

    private void testBikeToday() {
        // The BikeDataService wraps the request and decodes the nested response type itself, so no
        // TypeToken is passed here.
        BikeDataService bikeService = (BikeDataService) ServiceManager.getInstance().getService(BikeDataService.class);
        TodayDataRequest todayData = new TodayDataRequest();
        todayData.setImei("100001");
        // The listener's type spells out the full nesting the service returns: a Data wrapper
        // around BikeData of BikeDayInfo.
        bikeService.fetchTodayBikeData(todayData, new UICallbackListener<Data<BikeData<BikeDayInfo>>>(this) {

            @Override
            public void handleSuccess(Data<BikeData<BikeDayInfo>> data) {
                // String concatenation logs the whole Data object through its toString.
                Log.d("testBikeToday", "today = " + data);
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
        
    }
    
    private void testBikeDayN() {
        // Asks for several days of bike data ending at or around a given date for one device; the
        // count comes from setNum.
        BikeDataService bikeService = (BikeDataService) ServiceManager.getInstance().getService(BikeDataService.class);
        DayDownNRequest request = new DayDownNRequest();
        request.setDate("2015-02-28");
        request.setImei("100001");
        // Five days are requested, so a full answer carries up to five BikeData entries in the
        // list logged below.
        request.setNum(5);
        bikeService.fetchBikeDayN(request, new UICallbackListener<Data<ArrayData<BikeData<BikeDayInfo>>>>(this) {

            @Override
            public void handleSuccess(Data<ArrayData<BikeData<BikeDayInfo>>> data) {
                // Reaches the entries through two layers: getData returns the ArrayData, and
                // getList returns its items.
                Log.d("testBikeDayN", "n = " + data.getData().getList());
            }

            @Override
            public void handleError(ErrorCode e) {
                // Unlike most tests here, the error path is logged, so a failed fetch is visible
                // in logcat under the same tag.
                Log.d("testBikeDayN", "error = " + e);
            }
        });
    }
    
    private void testDao() {
        // Creates one day row, three segment rows pointing at it, then queries days back by device
        // and user and logs how many segments each day holds.
        BikeDayDao dao = (BikeDayDao) PersistenceManager.getInstance().getDao(BikeDayEntity.class);
        BikeDayEntity day = new BikeDayEntity();
        day.setAvgSpeed("50");
        day.setCalori("100");
        day.setDate("2012-01-03 12:12:12");
        day.setDistance("123");
        day.setImei("100001");
        day.setMaxAltitude("1111");
        day.setMaxSpeed("2222");
        day.setTimeLen("500");
        day.setUserId("10023");
        try {
            // If this insert throws, the exception is only printed and execution continues, so the
            // segments below are still written against a day that was never saved.
            dao.create(day);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        
        
        BikeSegmentDao segmentDao = (BikeSegmentDao) PersistenceManager.getInstance().getDao(BikeSegmentEntity.class);
        // Three segments are written per run. Their string fields are built by appending the loop
        // index, e.g. i = 1 gives avgSpeed "9991" and calori "8881".
        for(int i = 0; i < 3; i++) {
            BikeSegmentEntity segment = new BikeSegmentEntity();
            segment.setAvgSpeed("999" + i);
            // Each segment links to the same day object, which ties all three to that one day row.
            segment.setBikeDay(day);
            segment.setCalori("888" + i);
            segment.setDistance("777" + i);
            segment.setEndTime("666" + i);
            segment.setMaxAltitude("555" + i);
            segment.setMaxSpeed("444" + i);
            segment.setStartTime("333" + i);
            segment.setTimeLen("222" + i);
            try {
                // A failure here is printed and the loop moves on, so a run can leave fewer than
                // three segments.
                segmentDao.create(segment);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        
        try {
            // The query is built with column names, not field names, so "imei" and "user_id" must
            // match the column names the entity maps to.
            QueryBuilder<BikeDayEntity, Long> b = dao.queryBuilder();
            Where<BikeDayEntity, Long> w = b.where();
            w.eq("imei", "100001");
            // and() joins the second condition to the first, giving imei = "100001" AND user_id =
            // "10023".
            w.and().eq("user_id", "10023");
            // Each run inserts another day with the same device and user values, so the result
            // grows by one row per run, not just the row written above.
            List<BikeDayEntity> lists = b.query();
            for (BikeDayEntity e : lists) {
                // Logs the segment count per matching day. A day saved on a run where all three
                // inserts succeeded reports size 3.
                Log.d("dao", "size:" +  e.getSegments().size());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        
    }
    
    /**
     * testSpots calls getAMap on this view inside its success callback, so it must refer to a map
     * view by the time that callback runs.
     */
    private BikeMapView mDrawMap;
    
    private void testMap() {
        // The spot request is started from a new background thread rather than the calling thread.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                testSpots();
            }
        }).start();
        
        
    }
    
    private void testUserUpdate() {
        // Region names and ids are sent together; the service receives both forms of province,
        // city and area.
        UserUpdateRequest request = new UserUpdateRequest();
        request.setArea("海淀区");
        request.setAreaId("110101");
        request.setCity("海淀");
        request.setCityId("110101");
        request.setProvince("北京");
        request.setProvinceId("110101");
        HttpCommonService service = (HttpCommonService) ServiceManager.getInstance().getService(HttpCommonService.class);
        // The anonymous TypeToken subclass keeps the full generic type Data of UserResponse at
        // runtime, which plain class literals lose to erasure, so the response can be decoded into
        // that nested type.
        service.excute(request, new TypeToken<Data<UserResponse>>() {
        }, new UICallbackListener<Data<UserResponse>>(this) {

            @Override
            public void handleSuccess(Data<UserResponse> data) {
                // A response that arrives on the success path is still checked: only code 1 counts
                // as success, and every other code shows the failure toast.
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " user update success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " user update failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testUserProfile() {
        // The request is sent with no fields set.
        UserInfoRequest request = new UserInfoRequest();
        
        HttpCommonService service = (HttpCommonService) ServiceManager.getInstance().getService(HttpCommonService.class);
        service.excute(request, new TypeToken<Data<UserResponse>>() {
        }, new UICallbackListener<Data<UserResponse>>(this) {

            @Override
            public void handleSuccess(Data<UserResponse> data) {
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " user profile success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " user profile failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testPwdForget() {
        PwdForgetRequest request = new PwdForgetRequest();
        
        HttpCommonService service = (HttpCommonService) ServiceManager.getInstance().getService(HttpCommonService.class);
        // Calls that return no payload decode into SimpleData, which still exposes getCode for the
        // success check below.
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " user forget pwd success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " user forget pwd failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testPwdUpdate() {
        PwdUpdateRequest request = new PwdUpdateRequest();
        // Both the current and the new password go in one request; the server result is reported
        // only as code 1 or not.
        request.setPassword("labalabala");
        request.setNewPassword("labalabalaba");
        
        HttpCommonService service = (HttpCommonService) ServiceManager.getInstance().getService(HttpCommonService.class);
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " user update pwd success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " user update pwd failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testLogout() {
        LogoutRequest request = new LogoutRequest();
        
        HttpCommonService service = (HttpCommonService) ServiceManager.getInstance().getService(HttpCommonService.class);
        // Same SimpleData pattern as the other account calls; only the toast text differs.
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " user Logout success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " user Logout Login failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
        
    }
    
    private void testUserThirdLogin() {
        // A third-party login carries an access token, an account type and the third-party user id
        // together in one request.
        ThirdLoginRequest request = new ThirdLoginRequest();
        request.setAccessToken("balabala");
        request.setAccountType("qq");
        request.setThirdId("openid");
        
        HttpCommonService service = (HttpCommonService) ServiceManager.getInstance().getService(HttpCommonService.class);
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " user Third Login success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " user Third Login failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testUserLogin() {
        LoginRequest request = new LoginRequest();
        // Email and password are the only fields set before the request is sent.
        request.setEmail("login.user@mail.example");
        request.setPassword("fsjdlfjls");
        HttpCommonService service = (HttpCommonService) ServiceManager.getInstance().getService(HttpCommonService.class);
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " user Login success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " user Login failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testUserReg() {
        // Registration follows the same shape as login, with a different request class and toast
        // text.
        RegRequest request = new RegRequest();
        request.setEmail("reg.user@mail.example");
        request.setPassword("123456");
        HttpCommonService service = (HttpCommonService) ServiceManager.getInstance().getService(HttpCommonService.class);
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " user reg success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " user reg failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testFriendRank() {
        FriendRankRequest request = new FriendRankRequest();
        // Rank type 1 is the only rank type tried here.
        request.setRankType(1);
        FriendService service = (FriendService) ServiceManager.getInstance().getService(FriendService.class);
        // FriendService has typed methods for its list calls, so no TypeToken is passed; results
        // arrive as a Data wrapper around a PageData of FriendBean.
        service.fetchFriendRank(request, new UICallbackListener<Data<PageData<FriendBean>>>(this) {

            @Override
            public void handleSuccess(Data<PageData<FriendBean>> data) {
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " fetch friend rank success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " fetch friend rank failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testFriendDel() {
        FriendDeleteRequest request = new FriendDeleteRequest();
        // Delete and add use the same user id, so running testFriendAdd after this restores the
        // relation this call removes.
        request.setUserId(10043);
        HttpCommonService service = (HttpCommonService) ServiceManager.getInstance().getService(HttpCommonService.class);
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " Friend delete success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " Friend delete failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testFriendAdd() {
        FriendAddRequest request = new FriendAddRequest();
        request.setUserId(10043);
        HttpCommonService service = (HttpCommonService) ServiceManager.getInstance().getService(HttpCommonService.class);
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " Friend add success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " Friend add failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testFetchFriendList() {
        FriendListRequest request = new FriendListRequest();
        // The list request is sent with no filters set.
        FriendService service = (FriendService) ServiceManager.getInstance().getService(FriendService.class);
        service.fetchFriendList(request, new UICallbackListener<Data<PageData<FriendBean>>>(this) {

            @Override
            public void handleSuccess(Data<PageData<FriendBean>> data) {
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " fetch friend list success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " fetch friend list failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testFetchFriendNearby() {
        FriendNearbyRequest request = new FriendNearbyRequest();
        // Coordinates are sent as strings. String.valueOf on a double gives its shortest decimal
        // form, so 116.3974811279 is sent as "116.3974811279".
        request.setLng(String.valueOf(116.3974811279));
        request.setLat(String.valueOf(39.9085350566));
        request.setGender("M");
        request.setTime("7D");
        request.setBikeModel("");
        FriendService service = (FriendService) ServiceManager.getInstance().getService(FriendService.class);
        service.fetchNearbyFriend(request, new UICallbackListener<Data<PageData<FriendBean>>>(this) {

            @Override
            public void handleSuccess(Data<PageData<FriendBean>> data) {
                if (data.getCode() == 1) {
                    Toast.makeText(TestActivity.this, " fetch nearby friend success", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TestActivity.this, " fetch nearby friend failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testSpots() {
        // This log line and the one at the end of the callback share a tag, which brackets the
        // fetch and the draw in logcat.
        Log.d("asdasd", "begin get point");
        SpotsRequest request = new SpotsRequest();
        // The same time value is set as both start time and begin; begin and end bound a one-hour
        // window on the given date for one device.
        request.setStartTime("15:00:00");
        request.setBegin("15:00:00");
        request.setEnd("16:00:00");
        request.setDate("2015-02-06");
        request.setImei("100001");
        BikeDataService service = (BikeDataService) ServiceManager.getInstance().getService(BikeDataService.class);
        // The listener receives the track as a LinkedList of LatLng points.
        service.fetchSpot(request, new UICallbackListener<LinkedList<LatLng>>(this) {

            @Override
            public void handleSuccess(LinkedList<LatLng> data) {
                // draws a fixed sample route; the received points are not used
                WalkPath path = new WalkPath();
                // Builds a walk path by hand: one WalkStep whose polyline has three LatLonPoint
                // values, given as latitude then longitude.
                List<WalkStep> list = new ArrayList<WalkStep>();
                WalkStep step = new WalkStep();
                List<LatLonPoint> points = new ArrayList<LatLonPoint>();
                points.add(new LatLonPoint(39.907, 116.38));
                points.add(new LatLonPoint(39.90701, 116.39));
                points.add(new LatLonPoint(39.907, 116.399));
                step.setPolyline(points);
                list.add(step);
                path.setSteps(list);

                // The overlay's start and end markers use the first and last polyline points, so
                // the markers sit on the line's ends.
                WalkRouteOverlay draw = new WalkRouteOverlay(TestActivity.this, mDrawMap.getAMap(), path, new LatLonPoint(39.907, 116.38), new LatLonPoint(39.907, 116.399));
                // Clearing first means a repeated callback replaces the earlier drawing of this
                // overlay instead of stacking a second copy.
                draw.removeFromMap();
                draw.addToMap();
                // Moves the camera so the whole path fits on screen after it has been added.
                draw.zoomToSpan();
                
                Log.d("asdasd", "begin draw map");
            }

            @Override
            public void handleError(ErrorCode e) {

            }
        });
    }
    
    private void testBatteryLook() {
        BatteryLookRequest request = new BatteryLookRequest();
        // Every device test below uses the same AppConfig.IMEI, so all of them act on one
        // configured device.
        request.setImei(AppConfig.IMEI);
        HttpCommonService service = (HttpCommonService) ServiceManager.getInstance().getService(HttpCommonService.class);
        // The battery response is decoded into Data of BatteryLookResp, but both handlers are
        // empty, so the result shows no output.
        service.excute(request, new TypeToken<Data<BatteryLookResp>>() {
        }, new UICallbackListener<Data<BatteryLookResp>>(this) {

            @Override
            public void handleSuccess(Data<BatteryLookResp> data) {
            }

            @Override
            public void handleError(ErrorCode e) {
            }
        });
    }

    private void testFollowClose() {
        FollowCloseRequest request = new FollowCloseRequest();
        request.setImei(AppConfig.IMEI);
        // From here on the service is built directly with this activity instead of being taken
        // from ServiceManager, so each call gets its own HttpCommonService instance.
        HttpCommonService service = new HttpCommonService(this);
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
            }

            @Override
            public void handleError(ErrorCode e) {
            }
        });
    }

    private void testFollowOpen() {
        FollowOpenRequest request = new FollowOpenRequest();
        request.setImei(AppConfig.IMEI);
        // Pairs with testFollowClose: same device id and response type, different request class.
        HttpCommonService service = new HttpCommonService(this);
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
            }

            @Override
            public void handleError(ErrorCode e) {
            }
        });
    }

    private void testDefenceLook() {
        DefenceLookRequest request = new DefenceLookRequest();
        request.setImei(AppConfig.IMEI);

        HttpCommonService service = new HttpCommonService(this);
        // This is the only device query that reads a payload, decoded into Data of
        // DefenceLookResp.
        service.excute(request, new TypeToken<Data<DefenceLookResp>>() {
        }, new UICallbackListener<Data<DefenceLookResp>>(this) {

            @Override
            public void handleSuccess(Data<DefenceLookResp> data) {
            }

            @Override
            public void handleError(ErrorCode e) {
            }
        });
    }
    
    private void testDefenceDelete() {
        DefenceDeleteRequest request = new DefenceDeleteRequest();
        request.setImei(AppConfig.IMEI);

        HttpCommonService service = new HttpCommonService(this);
        // Add and delete defence requests carry only the device id; the handlers show nothing
        // either way.
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
            }

            @Override
            public void handleError(ErrorCode e) {
            }
        });
    }
    
    private void testDefenceAdd() {
        DefenceAddRequest request = new DefenceAddRequest();
        request.setImei(AppConfig.IMEI);

        HttpCommonService service = new HttpCommonService(this);
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
            }

            @Override
            public void handleError(ErrorCode e) {
            }
        });
    }
    
    private void testBindDelete() {
        BindDeleteRequest request = new BindDeleteRequest();
        request.setImei(AppConfig.IMEI);

        HttpCommonService service = new HttpCommonService(this);
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
            }

            @Override
            public void handleError(ErrorCode e) {
            }
        });
    }
    
    private void testBindAdd() {
        BindAddRequest request = new BindAddRequest();
        request.setImei(AppConfig.IMEI);

        HttpCommonService service = new HttpCommonService(this);
        // The bind result is the only device outcome reported. It goes to standard output, which
        // Android sends to logcat.
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
                // As with the account calls, code 1 is treated as success and any other code as
                // failure.
                if (data.getCode() == 1) {
                    System.out.println("bind success");
                } else {
                    System.out.println("bind failed");
                }
            }

            @Override
            public void handleError(ErrorCode e) {
            }
        });
    }
    
    private void testAlarmClose() {
        AlarmCloseRequest request = new AlarmCloseRequest();
        request.setImei(AppConfig.IMEI);

        HttpCommonService service = new HttpCommonService(this);
        // Closing the alarm sends only the device id and shows no output for either outcome.
        service.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener<SimpleData>(this) {

            @Override
            public void handleSuccess(SimpleData data) {
            }

            @Override
            public void handleError(ErrorCode e) {
            }
        });
    }
}
