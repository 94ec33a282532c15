// Stand-in for the app's backend: app settings. The version check against the current release,
// and the app information each signed-in user's app uploads; the release's package file, and the
// riders' feedback.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;

import com.valrario.bike.transport.http.constant.HttpConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class SettingApi {

    // The release the server offers: the backend.release property (the README's run sets a newer
    // one than the app's), else the app's own version.
    static String release = System.getProperty("backend.release", "1.0");
    // Where the release's package is served (the app downloads it over HTTPS from this server).
    static final String PACKAGE_URL = HttpConstant.ThirdLogin.APP_DOWNLOAD_URL_STR.replace("http://", "https://") + "/bike.apk";

    private final List<String[]> feedback = new ArrayList<>();// {user id, content}

    private final Map<String, Map<String, String>> appInfo = new HashMap<>();// user id -> last upload

    void routes() {
        Backend.on(HttpConstant.Setting.CHECK_VERSION, this::checkVersion);
        Backend.on(HttpConstant.APPINFO_UPLOAD, this::appinfoUpload);
        Backend.on(HttpConstant.Setting.ADVICE_HOST, this::advice);
        Backend.on(PACKAGE_URL, this::releasePackage);
    }

    /** version -> VersionCheck: hasNewVersion 1 (with info) while version is older than the current one */
    private Object checkVersion(Call c) {
        String version = c.need("version");
        if (compare(version, release) >= 0) {
            return ok(obj("hasNewVersion", 0, "isForce", 0));
        }
        return ok(obj("hasNewVersion", 1, "isForce", 0,
                "info", obj("title", "Version " + release,
                        "content", "Version " + release + " replaces " + version + ".",
                        "appstore", PACKAGE_URL)));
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

    /** content -> stores the signed-in rider's feedback */
    private Object advice(Call c) {
        Session s = Backend.session(c);
        feedback.add(new String[] {s.userId, c.need("content")});
        return ok();
    }

    /** The release's package file (a zip archive, as an Android package is, named for the release). */
    private Object releasePackage(Call c) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\nImplementation-Version: " + release + "\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            c.send(200, "application/vnd.android.package-archive", bytes.toByteArray());
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
