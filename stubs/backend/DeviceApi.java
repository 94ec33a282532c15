// Stand-in for the app's backend: devices (bikes). The rider's device list, binding a scanned IMEI,
// a device's detail, nickname, photo, lost report, unbinding, the default bike, lending (with the
// experience key AccountApi makes) and taking a lent bike back. Which rider owns a bike is kept on
// the account (User.bikes); this class keeps what each bound bike carries besides. Also the bikes'
// Bluetooth side: the codes the factory line uploads (Bluetooth address, SIM, serial), the
// authorisation code the app gives the bike, the firmware the bikes report and the latest one
// (its offer and its file).
package backend;

import static backend.Backend.empty;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.valrario.bike.transport.http.constant.HttpConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class DeviceApi {

    // Answer codes of this area besides 1 (success) and the 70x session codes
    static final int FAILED = 0;// a field is missing or not valid
    static final int NOT_FOUND = 2;// no such device, or not one of the rider's
    static final int STATE = 3;// already bound / already reported lost / not lent

    static final int IMEI_LENGTH = 15;

    /** A bound bike: its owner and what the rider set on it. */
    private static final class Bike {
        final String imei;
        final String ownerId;
        final String bindTime;
        String nickname;
        String photo;
        int status = 1;// 1 normal, 2 reported lost
        int isLend;// 1 while lent by an experience key

        Bike(String imei, String ownerId) {
            this.imei = imei;
            this.ownerId = ownerId;
            this.bindTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
            this.nickname = "Bike " + imei.substring(imei.length() - 4);
        }
    }

    private final Map<String, Bike> bikes = new HashMap<>();// imei -> bound bike

    /** What the factory line uploaded for a bike (by its serial, the IMEI), and what its Bluetooth side reports. */
    private static final class Codes {
        final String bleAddr;// 12 hex digits
        final String iccid;
        final String authCode = String.format("%06d", Backend.random(1000000));
        String version;// the firmware the app last reported

        Codes(String bleAddr, String iccid) {
            this.bleAddr = bleAddr;
            this.iccid = iccid;
        }
    }

    private final Map<String, Codes> codes = new HashMap<>();// esn (imei) -> codes

    // The latest bike firmware (tests: Backend.firmware) and where its package is served.
    static String firmware = "1.0";
    static final String FIRMWARE_URL = HttpConstant.HOST_STR + "/firmware/";

    void routes() {
        Backend.on(HttpConstant.Device.DEVICE_V1_LIST, this::list);
        Backend.on(HttpConstant.Device.BIND_ADD, this::bindAdd);
        Backend.on(HttpConstant.Device.BIND_DELETE, this::bindDelete);
        Backend.on(HttpConstant.Device.DEVICE_INFO, this::info);
        Backend.on(HttpConstant.Device.DEVICE_V1_SAVE, this::save);
        Backend.on(HttpConstant.Device.DEVICE_SAVE_PHOTO, this::savePhoto);
        Backend.on(HttpConstant.Device.DEVICE_V1_LOST_ADD, this::lost);
        Backend.on(HttpConstant.Device.DEVICE_V1_WITHDRAW, this::withdraw);
        Backend.on(HttpConstant.APP_SETTING_V1_SAVE, this::settingSave);
        Backend.on(HttpConstant.Device.BIKE_BLUE_VERSION_SAVE, this::versionSave);
        Backend.on(HttpConstant.Device.BIKE_DEVICE_CODE_SAVE, this::codeSave);
        Backend.on(FIRMWARE_URL, this::firmwareFile);
    }

    /** The factory line's upload of a bike's codes (for tests, as the factory test screen sends it). */
    void codes(String esn, String bleAddr, String iccid) {
        codes.put(esn, new Codes(bleAddr, iccid));
    }

    /** Binds the bike to the rider (the first one becomes the default); false when it is bound already. */
    boolean bind(User u, String imei) {
        if (bikes.containsKey(imei)) {
            return false;
        }
        bikes.put(imei, new Bike(imei, u.id));
        Backend.rides.bind(u, imei);
        return true;
    }

    /** Marks the rider's bike lent (an experience key was made for it); NOT_FOUND when not the rider's. */
    void lend(String userId, String imei) {
        own(userId, imei).isLend = 1;
    }

    /** Whether the bike is lent now (an experience key for it may log in). */
    boolean lent(String imei) {
        Bike b = bikes.get(imei);
        return b != null && b.isLend == 1;
    }

    // ---- routes

    /** (userId: another rider, 0 for oneself) -> {list: the rider's devices, hasNext} */
    private Object list(Call c) {
        String own = Backend.session(c).userId;
        String asked = c.param("userId");
        User u = Backend.accounts.user(empty(asked) || Integer.parseInt(asked) <= 0 ? own : asked);
        List<Object> list = new ArrayList<>();
        if (u != null) {
            for (String imei : u.bikes) {
                list.add(device(u, bikes.computeIfAbsent(imei, i -> new Bike(i, u.id))));
            }
        }
        return ok(obj("list", list, "hasNext", 0));
    }

    /** imei -> binds it to the caller (2 not a device code, 3 bound already) */
    private Object bindAdd(Call c) {
        User u = Backend.accounts.user(Backend.session(c).userId);
        String imei = c.need("imei").trim();
        if (imei.length() != IMEI_LENGTH || !imei.chars().allMatch(Character::isDigit)) {
            throw new Reject(NOT_FOUND);
        }
        if (!bind(u, imei)) {
            throw new Reject(STATE);
        }
        return ok();
    }

    /** imei -> unbinds the caller's bike; the next one becomes the default */
    private Object bindDelete(Call c) {
        User u = Backend.accounts.user(Backend.session(c).userId);
        Bike b = own(u.id, c.need("imei"));
        bikes.remove(b.imei);
        u.bikes.remove(b.imei);
        if (b.imei.equals(u.defaultBike)) {
            u.defaultBike = u.bikes.isEmpty() ? null : u.bikes.get(0);
        }
        return ok();
    }

    /** imei -> {info: the caller's device} */
    private Object info(Call c) {
        User u = Backend.accounts.user(Backend.session(c).userId);
        return ok(obj("info", device(u, own(u.id, c.need("imei")))));
    }

    /** imei, nickname */
    private Object save(Call c) {
        String nickname = c.need("nickname").trim();
        own(Backend.session(c).userId, c.need("imei")).nickname = nickname;
        return ok();
    }

    /** imei, photo (an uploaded file's URL) */
    private Object savePhoto(Call c) {
        String photo = c.need("photo");
        own(Backend.session(c).userId, c.need("imei")).photo = photo;
        return ok();
    }

    /** imei, status: 1 reports the bike lost, 0 cancels the report (3 when already so) */
    private Object lost(Call c) {
        Bike b = own(Backend.session(c).userId, c.need("imei"));
        int lost = "1".equals(c.need("status")) ? 2 : 1;
        if (b.status == lost) {
            throw new Reject(STATE);
        }
        b.status = lost;
        return ok();
    }

    /** imei -> takes the lent bike back: its experience keys log in no more (3 when not lent) */
    private Object withdraw(Call c) {
        Bike b = own(Backend.session(c).userId, c.need("imei"));
        if (b.isLend != 1) {
            throw new Reject(STATE);
        }
        b.isLend = 0;
        return ok();
    }

    /** defaultDevice: one of the caller's bikes becomes the default */
    private Object settingSave(Call c) {
        Session s = Backend.session(c);
        String imei = c.param("defaultDevice");
        if (!empty(imei)) {
            own(s.userId, imei);
            Backend.accounts.user(s.userId).defaultBike = imei;
        }
        return ok();
    }

    /** blueVersion, imei: the firmware the bike reported */
    private Object versionSave(Call c) {
        Bike b = own(Backend.session(c).userId, c.need("imei"));
        Codes k = codes.get(b.imei);
        if (k == null) {
            throw new Reject(NOT_FOUND);
        }
        k.version = c.need("blueVersion").trim();
        return ok();
    }

    /** bleAddr, iccid, esn: the factory line's upload (no session) */
    private Object codeSave(Call c) {
        String bleAddr = c.need("bleAddr").replace(":", "").toUpperCase(Locale.US);
        String esn = c.need("esn").trim();
        if (!bleAddr.matches("[0-9A-F]{12}") || esn.isEmpty()) {
            throw new Reject(FAILED);
        }
        codes(esn, bleAddr, c.param("iccid"));
        return ok();
    }

    /** <version>.zip: the firmware package, its image the text "bike firmware <version>" */
    private Object firmwareFile(Call c) {
        String name = c.path.substring(c.path.lastIndexOf('/') + 1);
        if (!name.equals(firmware + ".zip")) {
            throw new Reject(NOT_FOUND);
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("manifest.json"));
                zip.write("{\"manifest\":{\"application\":{\"bin_file\":\"bike.bin\"}}}".getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("bike.bin"));
                zip.write(("bike firmware " + firmware).getBytes(StandardCharsets.UTF_8));
            }
            c.send(200, "application/zip", bytes.toByteArray());
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- helpers

    /** The rider's bound bike with that imei, else NOT_FOUND. */
    private Bike own(String userId, String imei) {
        Bike b = bikes.get(imei.trim());
        if (b == null || !b.ownerId.equals(userId)) {
            throw new Reject(NOT_FOUND);
        }
        return b;
    }

    private Map<String, Object> device(User u, Bike b) {
        Map<String, Object> device = obj("imei", b.imei, "nickname", b.nickname, "photo", b.photo, "status", b.status,
                "isLend", b.isLend, "userId", Integer.parseInt(u.id), "bindTime", b.bindTime,
                "isDefault", b.imei.equals(u.defaultBike) ? 1 : 0, "distance", Backend.rides.distance(b.imei));
        Codes k = codes.get(b.imei);
        if (k != null) {
            device.put("bleAddr", k.bleAddr);
            device.put("bleAuthCode", k.authCode);
            device.put("blueUpdate", obj("latestVersion", firmware,
                    "isUpdate", k.version == null || Double.parseDouble(k.version) < Double.parseDouble(firmware) ? 1 : 0,
                    "title", "Firmware " + firmware, "content", "Firmware " + firmware + " for your bike.",
                    "downloadUrl", FIRMWARE_URL + firmware + ".zip"));
        }
        return device;
    }
}
