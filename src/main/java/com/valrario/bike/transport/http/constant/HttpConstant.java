/*
 * Holds the app's endpoint and page addresses as compile-time String constants, grouped into
 * static nested classes by feature so callers refer to them as HttpConstant.Group.NAME. Nothing
 * here builds requests or keeps mutable state. Almost every address is written out in full as a
 * literal, and only one is assembled from a host constant. Because static final String constants
 * are inlined into the classes that use them, an edited value takes effect only once those callers
 * are recompiled too.
 */
package com.valrario.bike.transport.http.constant;

/**
 * Every member is static, including the nested classes and the enum, so nothing here needs an
 * instance.
 */
public final class HttpConstant {
    /**
     * No constant in this class is built from this base address: every API endpoint below repeats
     * it literally, so changing this value alone moves none of them.
     */
    public static final String HOST_STR = "https://appapi.rideco.example/bike";
    // 测试服地址
    public static final String HOST_STR_TEST = "http://factory.rideco.example";

	/**
	 * The constant expression folds to 10000 at compile time; nothing here fixes its unit, which
	 * is whatever the consuming client expects for a socket timeout.
	 */
	public static final int HTTP_SOCKET_TIMEOUT = 10 * 1000;

	public static final String AREA_PROVINCES = "https://appapi.rideco.example/bike/tools/area/provinces";
	public static final String AREA_CITIES = "https://appapi.rideco.example/bike/tools/area/cities";
	public static final String AREA_AREAS = "https://appapi.rideco.example/bike/tools/area/areas";
	public static final String UPLOAD_EXCEPTION = "https://appapi.rideco.example/bike/notify/v1/error/report";

	public static final String MESSAGE_V1_NOTIFY = "https://appapi.rideco.example/bike/message/v1/notify";
	/**
	 * Home data exists at several paths: HOME_V1_DATA and HOME_APP_DATA here, and
	 * Home.NEW_HOME_DATA and Home.HOME_V3_DATA further down; each is a distinct route, not an
	 * alias, so moving a caller between them changes which server endpoint answers.
	 */
	public static final String HOME_V1_DATA = "https://appapi.rideco.example/bike/home/v1/data";
	public static final String HOME_APP_DATA = "https://appapi.rideco.example/bike/home/v2/app/data";
	public static final String APPINFO_UPLOAD = "https://appapi.rideco.example/bike/notify/v2/user_appinfo/upload";
	public static final String APP_SETTING_V1_SAVE = "https://appapi.rideco.example/bike/app/setting/v1/save";
	public static final String LOCATION_SAVE = "https://appapi.rideco.example/bike/user/v2/location/save";

	/**
	 * Account endpoints use v1 paths, except USER_NICKNAME_CHECK and THIRD_LOGIN, which use v2.
	 */
	public static class Login{
		public static final String PHONENUM_CHECK = "https://appapi.rideco.example/bike/user/v1/phone/check";
    	public static final String USER_NICKNAME_CHECK = "https://appapi.rideco.example/bike/user/v2/nickname/check";
		public static final String USER_REG = "https://appapi.rideco.example/bike/user/v1/reg";
		public static final String LOGIN = "https://appapi.rideco.example/bike/user/v1/login";
		public static final String LOGOUT = "https://appapi.rideco.example/bike/user/v1/logout";
        public static final String SMS_VALIDATE = "https://appapi.rideco.example/bike/user/v1/sms/validate";
        public static final String SMS_VALIDATE_SEND = "https://appapi.rideco.example/bike/user/v1/sms/validate/send";
        /**
         * This is a separate path from SMS_VALIDATE_SEND, one segment longer, so the two are not
         * interchangeable strings.
         */
        public static final String SMS_VALIDATE_SEND_REG = "https://appapi.rideco.example/bike/user/v1/sms/validate/send/reg";
        public static final String PASSWORD_FORGET = "https://appapi.rideco.example/bike/user/v1/password/forget";
        public static final String PASSWORD_RESET = "https://appapi.rideco.example/bike/user/v1/password/reset";
        public static final String PASSWORD_UPDATE = "https://appapi.rideco.example/bike/user/v1/password/update";
		public static final String THIRD_LOGIN = "https://appapi.rideco.example/bike/user/v2/third/login";
	}

	/**
	 * 第三方登陆
	 */
    public static class ThirdLogin {
        /**
         * Unlike the rest of the class, these two target the WeChat open platform rather than the
         * app's own server; their paths are its OAuth2 access-token and user-info endpoints.
         */
        public static final String WECHAT_HOST = "https://api.weixin.qq.com/sns/oauth2/access_token";
        public static final String WECHAT_USERINFO = "https://api.weixin.qq.com/sns/userinfo";
        /**
         * These two are plain http addresses of a web page and an image, not API endpoints.
         */
        public static final String APP_DOWNLOAD_URL_STR = "http://www.rideco.example/app";
        public static final String APP_LOGO_URL_STR = "http://test.api.rideco.example/m/record/2014/11/13/5697323603Zp.jpg";
        /**
         * The constant names differ from the strings they carry, so code that needs the provider
         * string must call getType rather than name() or toString(); for example,
         * WX_TYPE.getType() returns weixin while WX_TYPE.name() returns WX_TYPE.
         */
        public static enum ThirdLoginType {
			WX_TYPE("weixin"), QQ_TYPE("qq"), WB_TYPE("weibo");

			/**
			 * Not declared final, but it is assigned only in the constructor and has no setter, so
			 * each constant's string stays fixed after class initialisation.
			 */
			private String type;

			private ThirdLoginType(String type) {
				this.type = type;
			}

			public String getType() {
				return type;
			}
		}
    }

	/**
	 * USER_PROFILE and USER_V2_PROFILE are separate v1 and v2 routes, and the bind, modify and
	 * third-party paths below all use v2.
	 */
	public static class User{
		public static final String USER_PROFILE = "https://appapi.rideco.example/bike/user/v1/profile";
		public static final String USER_V2_PROFILE = "https://appapi.rideco.example/bike/user/v2/profile";

		public static final String USER_SAVE = "https://appapi.rideco.example/bike/user/v1/save";
		public static final String USER_UPDATE = "https://appapi.rideco.example/bike/user/v1/update";
		
		public static final String USER_BIND_PHONE = "https://appapi.rideco.example/bike/user/v2/bind/phone";
		public static final String USER_PHONE_MODIFY = "https://appapi.rideco.example/bike/user/v2/phone/modify";
		public static final String USER_THIRD_BIND = "https://appapi.rideco.example/bike/user/v2/third/bind";
		public static final String USER_BIND_THIRD_DEL = "https://appapi.rideco.example/bike/user/v2/third/del";
		
		public static final String FRIEND_FOLLOW_LIST = "https://appapi.rideco.example/bike/friend/follow/list";//关注列表
        public static final String FRIEND_FANS_LIST = "https://appapi.rideco.example/bike/friend/fans/list";//粉丝列表

		public static final String RECORD_LIST = "https://appapi.rideco.example/bike/record/list";//记录列表

		/**
		 * The annotation only makes the compiler warn wherever this field is referenced; the
		 * string itself stays available.
		 */
		@Deprecated
		public static final String ACTIVITY_LIST_MY = "https://appapi.rideco.example/bike/activity/list/my";//我的活动

        public static final String DATA_COMPLAIN = "https://appapi.rideco.example/bike/data/v2/complain/add";

        //wish
		public static final String WISH_LIST = "https://appapi.rideco.example/bike/wish/list";
        public static final String WISH_ADD = "https://appapi.rideco.example/bike/wish/add";
        public static final String WISH_DELETE = "https://appapi.rideco.example/bike/wish/delete";

        //favorite
        public static final String FAVORITE_LIST = "https://appapi.rideco.example/bike/favorite/list";
	}
	
	/**
	 * Ride statistics come in two series, v1 paths with an up/n segment and v2 paths with a down/n
	 * segment plus today. They are separate endpoints, so switching a caller from one series to
	 * the other changes the server route.
	 */
	public static class BikeData{

		public static final String SPOTS = "https://appapi.rideco.example/bike/data/v2/one/spots";//单次骑行轨迹接口
		public static final String DATA_DAYS_URL = "https://appapi.rideco.example/bike/data/v1/days";
		public static final String DATA_DAY_URL = "https://appapi.rideco.example/bike/data/v1/day";
		public static final String DATA_WEEK_UP_N_URL = "https://appapi.rideco.example/bike/data/v1/week/up/n";
		public static final String DATA_MONTH_UP_N_URL = "https://appapi.rideco.example/bike/data/v1/month/up/n";
		public static final String DATA_TOTAL_URL = "https://appapi.rideco.example/bike/data/v1/total";
		/**
		 * The upload path sits under gps, not under data like SPOTS, so the two track endpoints
		 * share no prefix beyond the base address.
		 */
		public static final String GPS_SPOT_UPLOAD = "https://appapi.rideco.example/bike/gps/spot/upload";//单次骑行轨迹上传接口
		
		public static final String DATA_TODAY_URL = "https://appapi.rideco.example/bike/data/v2/today";// 今日骑行数据
		public static final String DATA_WEEK_DOWN_N_URL = "https://appapi.rideco.example/bike/data/v2/week/down/n";
		public static final String DATA_MONTH_DOWN_N_URL = "https://appapi.rideco.example/bike/data/v2/month/down/n";
		public static final String DATA_DAY_DOWN_N_URL = "https://appapi.rideco.example/bike/data/v2/day/down/n";
	}
	
	/**
	 * All endpoints here use v1 paths. The four rank constants differ only in their final segment
	 * (today, week, month, total), while the follow and fan lists live in User and RideTimeLine
	 * instead.
	 */
	public static class Friend{
	    public static final String FRIEND_ADD = "https://appapi.rideco.example/bike/friend/v1/add";
		public static final String FRIEND_DELETE = "https://appapi.rideco.example/bike/friend/v1/delete";
		public static final String FRIEND_LIST = "https://appapi.rideco.example/bike/friend/v1/list";
		public static final String FRIEND_NEARBY = "https://appapi.rideco.example/bike/friend/v1/nearby";
		public static final String FRIEND_RANK = "https://appapi.rideco.example/bike/friend/v1/rank/distance/today";
		public static final String FRIEND_RANK_WEEK = "https://appapi.rideco.example/bike/friend/v1/rank/distance/week";
		public static final String FRIEND_RANK_MONTH = "https://appapi.rideco.example/bike/friend/v1/rank/distance/month";
		public static final String FRIEND_RANK_TOTAL = "https://appapi.rideco.example/bike/friend/v1/rank/distance/total";
	}
	
	public static class Seek{
		public static final String NEWS_LIST_URL = "https://appapi.rideco.example/bike/news/n_list";//资讯列表
	}
	
	/**
	 * Most paths here are under device/v1, but BLEVERSION_CHECK is under app/setting,
	 * MESSAGE_V1_DEVICE is under message, and the last two carry no version segment; membership in
	 * this group follows the feature, not the path.
	 */
	public static class Device{
	    public static final String DEVICE_INFO = "https://appapi.rideco.example/bike/device/v1/info";
	    public static final String DEVICE_V1_SAVE = "https://appapi.rideco.example/bike/device/v1/save";
	    public static final String DEVICE_V1_LIST = "https://appapi.rideco.example/bike/device/v1/list";
	    public static final String DEVICE_SAVE_PHOTO = "https://appapi.rideco.example/bike/device/v1/save/photo";
	    public static final String BIND_ADD = "https://appapi.rideco.example/bike/device/v1/bind/add";
	    public static final String BIND_DELETE = "https://appapi.rideco.example/bike/device/v1/bind/delete";
        public static final String REGAIN = "https://appapi.rideco.example/bike/device/v1/regain";
        public static final String FOLLOW_OPEN = "https://appapi.rideco.example/bike/device/v1/follow/open";
        public static final String FOLLOW_CLOSE = "https://appapi.rideco.example/bike/device/v1/follow/close";
        public static final String ALARM_CLOSE = "https://appapi.rideco.example/bike/device/v1/alarm/close";
        public static final String DEFENCE_LOOK = "https://appapi.rideco.example/bike/device/v1/defence/look";
        public static final String DEFENCE_ADD = "https://appapi.rideco.example/bike/device/v1/defence/add";
        public static final String DEFENCE_DELETE = "https://appapi.rideco.example/bike/device/v1/defence/delete";
        public static final String BLEVERSION_CHECK = "https://appapi.rideco.example/bike/app/setting/v1/bleversion/check";
        public static final String BATTERY_LOOK = "https://appapi.rideco.example/bike/device/v1/battery/look";
        public static final String LEND = "https://appapi.rideco.example/bike/device/v1/lend";
        public static final String DEVICE_V1_RETURN = "https://appapi.rideco.example/bike/device/v1/return";
        public static final String DEVICE_V1_WITHDRAW = "https://appapi.rideco.example/bike/device/v1/withdraw";
        public static final String DEVICE_V1_LOST_ADD = "https://appapi.rideco.example/bike/device/v1/lost/add";//车辆挂失
        public static final String DEVICE_V1_LATEST = "https://appapi.rideco.example/bike/device/v1/location/latest";//寻车
        public static final String MESSAGE_V1_DEVICE = "https://appapi.rideco.example/bike/message/v1/device";
        public static final String BIKE_BLUE_VERSION_SAVE = "https://appapi.rideco.example/bike/blue/version/save";
        /**
         * Both operands are constants, so the concatenation is still a compile-time constant and
         * is inlined into callers. It follows HOST_STR_TEST rather than HOST_STR.
         */
        public static final String BIKE_DEVICE_CODE_SAVE = HOST_STR_TEST + "/device/code/save";
    }

    public static class Setting{
        /**
         * Despite the name, the value is an HTTPS endpoint on the app API whose path ends in
         * rpc_server/info, not a broker address itself.
         */
        public static final String MQTT_HOST = "https://appapi.rideco.example/bike/app/setting/v1/rpc_server/info";
        public static final String ADVICE_HOST = "https://appapi.rideco.example/bike/user/v1/advice";
        public static final String CHECK_VERSION = "https://appapi.rideco.example/bike/app/setting/v1/version/check";
    }
    
    /**
     * Only BikeFriendly holds constants; Recommend and Activities have no members.
     */
    public static class Find{
    	
    	public static class BikeFriendly{
	        public static final String SHOP_DETAIL = "https://appapi.rideco.example/bike/shop/n_detail";
	        public static final String SHOP_LIST = "https://appapi.rideco.example/bike/shop/nlist";
			public static final String SHOP_VOTE = "https://appapi.rideco.example/bike/shop/vote";
	        public static final String PUMP_DETAIL = "https://appapi.rideco.example/bike/pump/n_detail";
	        public static final String PUMP_LIST = "https://appapi.rideco.example/bike/pump/nlist";
	        public static final String BIKE_FRIENDLY = "https://appapi.rideco.example/bike/shop/bikefriendly/nlist";
	        
	        /**
	         * These comment and favorite paths carry a v1 segment, unlike the unversioned
	         * RideTimeLine.COMMENT_ADD and RideTimeLine.FAVORITE_SAVE, so pick the group that
	         * matches the target route.
	         */
	        public static final String GET_COMMENT_LIST = "https://appapi.rideco.example/bike/v1/comment/list";
	        public static final String COMMENT_ADD = "https://appapi.rideco.example/bike/v1/comment/add";
	        public static final String FAVORITE_ADD = "https://appapi.rideco.example/bike/v1/favorite/add";
    	}
    	
    	public static class Recommend{
    		
    	}
    	
    	public static class Activities{
    		
    	}
    	
    	
    }
    
    public static class RideTimeLine{
    	public static final String RECORD_TIMELINE = "https://appapi.rideco.example/bike/record/timeline";
    	public static final String RECORD_ADD = "https://appapi.rideco.example/bike/record/add";
    	public static final String RECORD_TAG_LIST = "https://appapi.rideco.example/bike/record/tag/list";
    	public static final String RECORD_DEL = "https://appapi.rideco.example/bike/record/del";
    	public static final String RECORD_DETAIL = "https://appapi.rideco.example/bike/record/detail";
    	
    	public static final String PRAISE_LIST = "https://appapi.rideco.example/bike/praise/list";
    	public static final String PRAISE_SAVE = "https://appapi.rideco.example/bike/praise/save";
    	
    	public static final String COMMENT_LIST = "https://appapi.rideco.example/bike/comment/list";
    	/**
    	 * This shares its simple name with Find.BikeFriendly.COMMENT_ADD but points to a different
    	 * path. References must keep the enclosing class qualifier, since static imports of both
    	 * would make the bare name ambiguous.
    	 */
    	public static final String COMMENT_ADD = "https://appapi.rideco.example/bike/comment/add";
    	public static final String USER_RECOMMEND_LIST = "https://appapi.rideco.example/bike/user/v2/recommend/list";//推荐好友
    	public static final String USER_SEARCH_NICKNAME = "https://appapi.rideco.example/bike/user/v2/search/nickname";//昵称搜索
		public static final String FAVORITE_SAVE = "https://appapi.rideco.example/bike/favorite/save";//收藏

    	public static final String WEIBO_FRIEND_LIST = "https://appapi.rideco.example/bike/user/v2/weibo/friend/list";//微博好友
    	/**
    	 * Follow-add lives here while the follow list is User.FRIEND_FOLLOW_LIST; both sit under
    	 * the unversioned friend/follow prefix rather than Friend's v1 paths.
    	 */
    	public static final String FRIEND_FOLLOW_ADD = "https://appapi.rideco.example/bike/friend/follow/add";

    }
    
    /**
     * Blacklist and report endpoints sit under user/v1, while the chat-ticket ones sit under
     * ticket/v1. BLACK_LIST and BE_BLACKED_LIST differ only by black versus blacked in the path,
     * so they are easy to swap by mistake.
     */
    public static class Chat{
    	public static final String BLACK_LIST = "https://appapi.rideco.example/bike/user/v1/black/list";//黑名单列表
    	public static final String BE_BLACKED_LIST = "https://appapi.rideco.example/bike/user/v1/blacked/list";//拉黑列表
    	public static final String ADD_BLACK = "https://appapi.rideco.example/bike/user/v1/black/add";//拉黑
    	public static final String TICKET_CREATE = "https://appapi.rideco.example/bike/ticket/v1/create";//获取聊天凭证
		public static final String TICKET_CONFIRM = "https://appapi.rideco.example/bike/ticket/v1/confirm";//确认进入聊天
		public static final String PROSECUTE = "https://appapi.rideco.example/bike/user/v1/report/add";//拉黑举报
		public static final String REMOVE_BLACK = "https://appapi.rideco.example/bike/user/v1/black/delete";//移出黑名单
    }
    
    /**
     * The three paths share the user/v1/experience prefix and differ only in their last segment:
     * get, login and logout.
     */
    public static class Experience{
    	public static final String EXPERIENCE_KEY = "https://appapi.rideco.example/bike/user/v1/experience/get";
    	public static final String EXPERIENCE_LOGIN = "https://appapi.rideco.example/bike/user/v1/experience/login";
    	public static final String EXPERIENCE_LOGOUT = "https://appapi.rideco.example/bike/user/v1/experience/logout";
    }
    
    /**
     * These are v2 message routes; the v1 ones are MESSAGE_V1_NOTIFY at the top level and
     * Device.MESSAGE_V1_DEVICE.
     */
    public static class MessageCenter{
    	public static final String MESSAGE_V2_LIST = "https://appapi.rideco.example/bike/message/v2/list";
    	public static final String MESSAGE_V2_UNREAD_COUNT = "https://appapi.rideco.example/bike/message/v2/unread/count";
    }
    
    public static class Home{
		/**
		 * HOME_V3_DATA carries a v3 segment while NEW_HOME_DATA below is v2, so the constant named
		 * new is not the highest version.
		 */
		public static final String HOME_V3_DATA = "https://appapi.rideco.example/bike/home/v3/data";
    	
    	
    	public static final String ACTIVITY_LIST = "https://appapi.rideco.example/bike/activity/list";
		public static final String ACTIVITY_DETAIL = "https://appapi.rideco.example/bike/activity/detail";
		public static final String ACTIVITY_APPLY = "https://appapi.rideco.example/bike/activity/apply";
		
		/**
		 * The path segment is camel case (isFull). URL paths are case-sensitive under the URI
		 * standard, so this spelling has to be kept exactly.
		 */
		public static final String ACTIVITY_ISFULL = "https://appapi.rideco.example/bike/activity/isFull";
		
		public static final String NEW_HOME_DATA = "https://appapi.rideco.example/bike/home/v2/data";
		
		/**
		 * Home.NEWS_LIST and Seek.NEWS_LIST_URL are different paths (news/list versus news/n_list)
		 * on the same base.
		 */
		public static final String NEWS_LIST = "https://appapi.rideco.example/bike/news/list";
		public static final String NEWS_DETAIL = "https://appapi.rideco.example/bike/news/detail";
    }
    
    /**
     * These four are pages on the plain http website rather than API endpoints, and three of them
     * end in .html.
     */
    public static final String ABOUT = "http://www.rideco.example/team";
    public static final String QA = "http://www.rideco.example/htm/app/faq.html";
    public static final String PROTOCOL = "http://www.rideco.example/htm/app/protocol.html";
    public static final String SYNOPSIS = "http://www.rideco.example/htm/app/intro.html";
}
