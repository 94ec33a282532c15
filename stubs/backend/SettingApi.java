// Stand-in for the app's backend: app settings. The version check against the current release,
// and the app information each signed-in user's app uploads.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;

import com.valrario.bike.transport.http.constant.HttpConstant;

import java.util.HashMap;
import java.util.Map;

final class SettingApi {

    static final String CURRENT_VERSION = "1.0";// the release the server offers

    private final Map<String, Map<String, String>> appInfo = new HashMap<>();// user id -> last upload

    void routes() {
        Backend.on(HttpConstant.Setting.CHECK_VERSION, this::checkVersion);
        Backend.on(HttpConstant.APPINFO_UPLOAD, this::appinfoUpload);
    }

    /** version -> VersionCheck: hasNewVersion 1 (with info) while version is older than the current one */
    private Object checkVersion(Call c) {
        String version = c.need("version");
        if (compare(version, CURRENT_VERSION) >= 0) {
            return ok(obj("hasNewVersion", 0, "isForce", 0));
        }
        return ok(obj("hasNewVersion", 1, "isForce", 0,
                "info", obj("title", "Version " + CURRENT_VERSION,
                        "content", "Version " + CURRENT_VERSION + " replaces " + version + ".",
                        "appstore", HttpConstant.ThirdLogin.APP_DOWNLOAD_URL_STR)));
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); a part that is no number counts 0. */
    private static int compare(String a, String b) {
        String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int d = Integer.compare(number(pa, i), number(pb, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Stores the app's channel and version (request headers) for the signed-in user. */
    private Object appinfoUpload(Call c) {
        Session s = Backend.session(c);
        Map<String, String> info = new HashMap<>();
        info.put("channel", c.requestHeader("channel"));
        info.put("appversion", c.requestHeader("appversion"));
        appInfo.put(s.userId, info);
        return ok();
    }
}
