// Stand-in for WeChat's open-platform API (api.weixin.qq.com), which the app calls directly: the
// OAuth code exchange and the user info. Answers have WeChat's shape: no "code", and
// errcode/errmsg on failure. A code, as the WeChat SDK stand-in (stubs/com/tencent/mm) makes it,
// names the WeChat user who signed in, then "." and a one-time part; the same user gets the same
// openid in one app every time, and the same unionid in every app.
package backend;

import static backend.Backend.obj;

import com.valrario.bike.transport.http.constant.HttpConstant;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class WeChatApi {

    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String> openIdByToken = new HashMap<>();// access_token -> openid
    private final Map<String, String> unionIdByOpenId = new HashMap<>();
    private final Map<String, String> openIdByUser = new HashMap<>();// "appid:user" -> openid
    private final Map<String, String> unionIdByUser = new HashMap<>();

    void routes() {
        Backend.on(HttpConstant.ThirdLogin.WECHAT_HOST, this::accessToken);
        Backend.on(HttpConstant.ThirdLogin.WECHAT_USERINFO, this::userinfo);
    }

    /** appid, secret, code, grant_type -> access_token, openid, unionid; each code works once */
    private Object accessToken(Call c) {
        String appId = c.param("appid");
        String code = c.param("code");
        if (Backend.empty(appId)) {
            return error(41002, "appid missing");
        }
        if (Backend.empty(code)) {
            return error(41008, "missing code");
        }
        int dot = code.indexOf('.');
        if (dot <= 0) {
            return error(40029, "invalid code");
        }
        if (!usedCodes.add(appId + ":" + code)) {
            return error(40163, "code been used");
        }
        String user = code.substring(0, dot);
        String openId = openIdByUser.computeIfAbsent(appId + ":" + user, k -> "o" + Backend.token().substring(0, 27));
        String token = Backend.token() + Backend.token();
        openIdByToken.put(token, openId);
        unionIdByOpenId.put(openId, unionIdByUser.computeIfAbsent(user, k -> "u" + Backend.token().substring(0, 27)));
        return obj("access_token", token, "expires_in", 7200, "refresh_token", Backend.token() + Backend.token(),
                "openid", openId, "scope", "snsapi_userinfo", "unionid", unionIdByOpenId.get(openId));
    }

    /** access_token, openid -> nickname, sex (0 unknown), headimgurl, ... */
    private Object userinfo(Call c) {
        String token = c.param("access_token");
        String openId = c.param("openid");
        if (Backend.empty(token) || !openIdByToken.containsKey(token)) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!openIdByToken.get(token).equals(openId)) {
            return error(40003, "invalid openid");
        }
        return obj("openid", openId, "nickname", "wx_" + openId.substring(openId.length() - 6), "sex", 0,
                "province", "", "city", "", "country", "", "headimgurl", "",
                "privilege", Collections.emptyList(), "unionid", unionIdByOpenId.get(openId));
    }

    private static Object error(int code, String message) {
        return obj("errcode", code, "errmsg", message);
    }
}
