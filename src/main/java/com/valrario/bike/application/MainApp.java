package com.valrario.bike.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCacheService;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.bike.data.BikeDataService;
import com.valrario.bike.service.launcher.login.LoginService;
import com.valrario.bike.service.launcher.thirdpart.QQService;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.service.launcher.thirdpart.weibo.WeiboService;
import com.valrario.bike.service.mine.RankService;
import com.valrario.bike.service.mine.chat.ChatService;
import com.valrario.bike.service.mine.friends.FriendService;
import com.valrario.bike.service.mine.info.UserService;
import com.valrario.bike.service.setting.AreaService;
import com.valrario.bike.service.setting.SettingService;
import com.valrario.bike.transport.TransportManager;
import com.valrario.bike.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The application: sets up state, storage, transport, images and services once, and keeps the
 * stack of open activities.
 */
public class MainApp extends Application {

    private final LinkedList<Activity> mActivities = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The user must be restored before the services are built, since they keep AppState.getUser().
        AppUtils.restoreLoginState(this);
        AppUtils.initScreenMetrics(this);
        AppUtils.getStatusBarHeight(this);
        AppConfig.setAppVersion(AppUtils.getAppVersionName(this));

        PersistenceManager.getInstance().init(this);
        TransportManager.getInstance().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // Looked up by simple class name; LoginService comes before QQService, which fetches it.
        ServiceManager manager = ServiceManager.getInstance();
        manager.addService(new HttpCommonService(this));
        manager.addService(new HttpCacheService(this));
        manager.addService(new LoginService(this));
        manager.addService(new QQService(this));
        manager.addService(new WeChatService(this));
        manager.addService(new WeiboService(this));
        manager.addService(new BikeDataService(this));
        manager.addService(new FriendService(this));
        manager.addService(new RankService(this));
        manager.addService(new AreaService(this));
        manager.addService(new UserService(this));
        manager.addService(new SettingService(this));
        manager.addService(new ChatService(this));
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity, boolean finish) {
        mActivities.remove(activity);
        if (finish && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Back leaves the screen: its soft keyboard goes first. */
    public void handleBack(Activity activity) {
        AppUtils.hideSoftInputFromActivity(activity);
    }

    /** Finishes every open activity. */
    public void exitApp() {
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    /**
     * Opens the main screen. With clearStack every open activity (the login flow) is finished,
     * otherwise only the caller.
     */
    public void enterMainFlow(Activity from, boolean clearStack) {
        from.startActivity(new Intent(from, MainActivity.class));
        if (clearStack) {
            exitApp();
        } else {
            from.finish();
        }
    }

    /**
     * Forgets the signed-in user. The user object is cleared in place because the services hold it;
     * the login kind is left for the logout that follows, which reads it.
     */
    public void onLogout() {
        AppState.getUser().setUserId("");
        AppState.getUser().setNickname("");
        AppState.getUser().setPhoto("");
        AppState.getUser().setPhone("");
        AppState.photoUrl = "";
        AppState.currentImei = "";
        AppState.defaultDevice = "";
        AppState.deviceNum = 0;
        AppState.hasDefaultDevice = false;
        exitApp();
    }
}
