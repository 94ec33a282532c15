// Stand-in for the app's backend: file upload (multipart, part "myfile") and the files served back
// under /bike/file/ on the host they were uploaded to.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class FileApi {

    private static final int MAX_IMAGE_BYTES = 5 * 1024 * 1024;

    private final Map<String, byte[]> files = new HashMap<>();// "<id>.<ext>" -> bytes
    private final Map<String, String> types = new HashMap<>();
    private final Map<String, String> owners = new HashMap<>();// "<id>.<ext>" -> uploader's user id
    private int nextId = 1;

    void routes() {
        Backend.on("https://appapi.cycleshop.example/bike/upload", this::upload);
        Backend.on("https://appapi.cycleshop.example/bike/file/", this::file);
    }

    /** myfile (image/jpeg or video/*)(, userId) -> UploadImg {urls: [url of the stored file]} */
    private Object upload(Call c) {
        byte[] data = c.file("myfile");
        String type = c.fileType("myfile");
        if (data == null || data.length == 0) {
            throw new Reject(714);
        }
        String ext;
        if (type != null && type.startsWith("image/")) {
            if (data.length > MAX_IMAGE_BYTES) {
                throw new Reject(701);
            }
            ext = "jpg";
        } else if (type != null && type.startsWith("video/")) {
            ext = "mp4";
        } else {
            throw new Reject(713);
        }
        String name = (nextId++) + "." + ext;
        files.put(name, data);
        types.put(name, ext.equals("jpg") ? "image/jpeg" : "video/mp4");
        if (c.param("userId") != null) {
            owners.put(name, c.param("userId"));
        }
        return ok(obj("urls", Collections.singletonList("https://" + c.host + "/bike/file/" + name)));
    }

    /** GET /bike/file/<id>.<ext> -> the stored bytes */
    private Object file(Call c) {
        String name = c.path.substring(c.path.lastIndexOf('/') + 1).replaceFirst("!.*$", "");// also with the app's "!<width>" suffix
        try {
            if (!files.containsKey(name)) {
                c.json(404, obj("code", -1));
            } else {
                c.send(200, types.get(name), files.get(name));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }
}
