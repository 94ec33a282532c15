// Stand-in for the app's backend: rides. The phone's ride upload (summary and track), the ride
// tab's today data, a day's rides and one ride's track, the appeal against a ride marked abnormal,
// the week and month totals with their days, and the bike's defence (lock) switch; the rider's
// bound bikes are kept on the account (User).
package backend;

import static backend.Backend.empty;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.valrario.bike.transport.http.constant.HttpConstant;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class RideApi {

    static final int FAILED = 0;// a field is missing or not valid, or no such ride
    static final int NO_SUCH_BIKE = 2;// the bike is not one of the rider's (device_v1_defence)

    /** The esn of rides the phone recorded. */
    static final String PHONE = "gps";
    /** A ride faster than this on average (km/h), or at any moment, is no bike ride: abnormal. */
    static final double MAX_AVG_SPEED = 45;
    static final double MAX_SPEED = 90;

    /** One stored ride. Distance in km, speeds in km/h, times as the app sent them. */
    static final class Ride {
        String userId;
        String esn;
        String date;// yyyy-MM-dd
        long start;// ms
        long end;
        String distance;
        long timeLen;// s
        String maxSpeed;
        String avgSpeed;
        String calorie;
        int maxAltitude;
        List<double[]> spots = new ArrayList<>();// {lng, lat}
        boolean appealed;

        String key() {
            return clock(start);
        }

        int isValid() {
            return number(avgSpeed) > MAX_AVG_SPEED || number(maxSpeed) > MAX_SPEED ? 0 : 1;
        }
    }

    private final List<Ride> rides = new ArrayList<>();
    private final Set<String> defended = new HashSet<>();// IMEIs whose defence is on

    void routes() {
        Backend.on(HttpConstant.BikeData.GPS_SPOT_UPLOAD, this::upload);
        Backend.on(HttpConstant.HOME_V1_DATA, this::homeData);
        Backend.on(HttpConstant.BikeData.DATA_TODAY_URL, this::today);
        Backend.on(HttpConstant.BikeData.DATA_DAY_DOWN_N_URL, this::daysBefore);
        Backend.on(HttpConstant.BikeData.SPOTS, this::spots);
        Backend.on(HttpConstant.BikeData.DATA_WEEK_DOWN_N_URL, c -> periodsDown(c, ChronoUnit.WEEKS));
        Backend.on(HttpConstant.BikeData.DATA_WEEK_UP_N_URL, c -> periodsUp(c, ChronoUnit.WEEKS));
        Backend.on(HttpConstant.BikeData.DATA_MONTH_DOWN_N_URL, c -> periodsDown(c, ChronoUnit.MONTHS));
        Backend.on(HttpConstant.BikeData.DATA_MONTH_UP_N_URL, c -> periodsUp(c, ChronoUnit.MONTHS));
        Backend.on(HttpConstant.User.DATA_COMPLAIN, this::complain);
        Backend.on(HttpConstant.Device.DEFENCE_ADD, c -> defence(c, true));
        Backend.on(HttpConstant.Device.DEFENCE_DELETE, c -> defence(c, false));
    }

    // ---- upload

    /**
     * distance (km), timeLen (s), maxSpeed, avgSpeed (km/h), calorie, maxAltitude, date, startTime,
     * endTime (ms) and data, the track as [[lng, lat, lng, lat, ptime, ...], ...]: stores the phone
     * ride; the same start again replaces it. A track sent without its summary (the test
     * recorder's: only date and data) gets its times and figures from its spots.
     */
    private Object upload(Call c) {
        Session s = Backend.session(c);
        Ride r = new Ride();
        r.userId = s.userId;
        r.esn = PHONE;
        r.date = c.need("date");
        try {
            double[][] track = empty(c.param("data")) ? new double[0][] : Backend.GSON.fromJson(c.param("data"), double[][].class);
            for (double[] spot : track) {
                r.spots.add(new double[] {spot[0], spot[1]});
            }
            if (empty(c.param("distance"))) {
                fromTrack(r, track);
            } else {
                r.start = Long.parseLong(c.need("startTime"));
                r.end = Long.parseLong(c.need("endTime"));
                r.timeLen = Long.parseLong(c.need("timeLen"));
                r.maxAltitude = empty(c.param("maxAltitude")) ? 0 : Integer.parseInt(c.param("maxAltitude"));
                r.distance = c.need("distance");
                r.maxSpeed = c.need("maxSpeed");
                r.avgSpeed = c.need("avgSpeed");
                r.calorie = c.need("calorie");
            }
        } catch (RuntimeException e) {
            throw new Reject(FAILED);
        }
        rides.removeIf(old -> old.userId.equals(r.userId) && old.esn.equals(r.esn) && old.start == r.start);
        rides.add(r);
        return ok();
    }

    /** Start and end from the first and last spot's time, distance and speeds from the legs between spots. */
    private static void fromTrack(Ride r, double[][] track) {
        r.start = (long) track[0][4];
        r.end = (long) track[track.length - 1][4];
        r.timeLen = (r.end - r.start) / 1000;
        double distance = 0, maxSpeed = 0;
        for (int i = 1; i < track.length; i++) {
            double km = RankApi.km(track[i - 1], track[i]);
            distance += km;
            if (track[i][4] > track[i - 1][4]) {
                maxSpeed = Math.max(maxSpeed, km * 3600000 / (track[i][4] - track[i - 1][4]));
            }
        }
        r.distance = oneDecimal(distance);
        r.maxSpeed = oneDecimal(maxSpeed);
        r.avgSpeed = oneDecimal(r.timeLen > 0 ? distance * 3600 / r.timeLen : 0);
        r.calorie = "0";
    }

    // ---- the ride tab and the day pages

    /** The ride tab's data: the rider's bikes, the default one's defence, and today's bike rides. */
    private Object homeData(Call c) {
        User u = Backend.accounts.user(Backend.session(c).userId);
        List<Ride> bikeRides = new ArrayList<>();
        for (Ride r : ridesOf(u.id, today())) {
            if (!PHONE.equals(r.esn)) {
                bikeRides.add(r);
            }
        }
        Map<String, Object> data = obj("deviceNum", u.bikes.size());
        if (!empty(u.defaultBike)) {
            data.put("defaultDevice", u.defaultBike);
            data.put("isUser", 1);
            data.put("defense", defended.contains(u.defaultBike) ? 1 : 0);
        }
        long timeLen = 0;
        double distance = 0, calorie = 0, maxSpeed = 0;
        for (Ride r : bikeRides) {
            timeLen += r.timeLen;
            distance += number(r.distance);
            calorie += number(r.calorie);
            maxSpeed = Math.max(maxSpeed, number(r.maxSpeed));
        }
        data.put("timeLen", timeLen);
        data.put("distance", oneDecimal(distance));
        data.put("calori", oneDecimal(calorie));
        data.put("maxSpeed", oneDecimal(maxSpeed));
        return ok(data);
    }

    /** (userId: another rider, 0 for oneself) -> today's rides as a BikeData */
    private Object today(Call c) {
        String today = today();
        return ok(day(rider(c), today, ridesOf(rider(c), today)));
    }

    /** date, num(, userId) -> the num latest days before date that have rides, newest first */
    private Object daysBefore(Call c) {
        String userId = rider(c);
        String before = c.need("date");
        int num = empty(c.param("num")) ? 10 : Integer.parseInt(c.param("num"));
        TreeMap<String, List<Ride>> byDay = new TreeMap<>();
        for (Ride r : rides) {
            if (r.userId.equals(userId) && r.date.compareTo(before) < 0) {
                byDay.computeIfAbsent(r.date, d -> new ArrayList<>()).add(r);
            }
        }
        List<Object> list = new ArrayList<>();
        for (String date : byDay.descendingKeySet()) {
            if (list.size() == num) {
                break;
            }
            list.add(day(userId, date, byDay.get(date)));
        }
        return ok(obj("list", list, "hasNext", byDay.size() > num ? 1 : 0));
    }

    private static Map<String, Object> day(String userId, String date, List<Ride> dayRides) {
        List<Object> segments = new ArrayList<>();
        long timeLen = 0;
        double distance = 0, calorie = 0, maxSpeed = 0;
        int maxAltitude = 0;
        for (Ride r : dayRides) {
            segments.add(obj("key", r.key(), "startTime", r.key(), "endTime", clock(r.end),
                    "distance", r.distance, "timeLen", r.timeLen, "avgSpeed", r.avgSpeed,
                    "maxSpeed", r.maxSpeed, "maxAltitude", String.valueOf(r.maxAltitude),
                    "calori", r.calorie, "esn", r.esn, "isValid", r.isValid()));
            timeLen += r.timeLen;
            distance += number(r.distance);
            calorie += number(r.calorie);
            maxSpeed = Math.max(maxSpeed, number(r.maxSpeed));
            maxAltitude = Math.max(maxAltitude, r.maxAltitude);
        }
        Map<String, Object> info = null;
        if (!dayRides.isEmpty()) {
            info = obj("distance", oneDecimal(distance), "timeLen", timeLen, "maxSpeed", oneDecimal(maxSpeed),
                    "avgSpeed", oneDecimal(timeLen > 0 ? distance * 3600 / timeLen : 0),
                    "maxAltitude", String.valueOf(maxAltitude), "calori", oneDecimal(calorie));
        }
        return obj("date", date, "info", info, "list", segments, "hasNext", 0);
    }

    /** date, imei (the ride's esn), startTime (its key) -> the ride's track as [{lat, lng}] */
    private Object spots(Call c) {
        Ride r = find(Backend.session(c).userId, c.param("date"), c.need("imei"), c.need("startTime"));
        List<Object> list = new ArrayList<>();
        if (r != null) {
            for (double[] spot : r.spots) {
                list.add(obj("lat", String.valueOf(spot[1]), "lng", String.valueOf(spot[0])));
            }
        }
        return ok(obj("list", list, "hasNext", 0));
    }

    /** startTime ("HH:mm:ss"), esn -> the rider's latest such ride marked abnormal is appealed */
    private Object complain(Call c) {
        Ride r = find(Backend.session(c).userId, null, c.need("esn"), c.need("startTime"));
        if (r == null || r.isValid() != 0) {
            throw new Reject(FAILED);
        }
        r.appealed = true;
        return ok();
    }

    // ---- weeks (Monday to Sunday) and months

    /**
     * date, num(, userId) -> the num weeks or months counting back from the one holding date, down
     * to the one of the rider's first ride, newest first
     */
    private Object periodsDown(Call c, ChronoUnit unit) {
        String userId = rider(c);
        LocalDate first = firstDay(userId);
        int num = empty(c.param("num")) ? 10 : Integer.parseInt(c.param("num"));
        List<Object> list = new ArrayList<>();
        LocalDate start = periodStart(date(c), unit);
        for (; !periodEnd(start, unit).isBefore(first) && list.size() < num; start = start.minus(1, unit)) {
            list.add(period(userId, start, unit));
        }
        return ok(obj("list", list, "hasNext", periodEnd(start, unit).isBefore(first) ? 0 : 1));
    }

    /**
     * date, num (-1: all)(, userId) -> the weeks or months from the one holding date up to the
     * current one (at most num of them, from date on), newest first
     */
    private Object periodsUp(Call c, ChronoUnit unit) {
        String userId = rider(c);
        int num = empty(c.param("num")) ? -1 : Integer.parseInt(c.param("num"));
        LocalDate from = periodStart(date(c), unit);
        LocalDate to = periodStart(LocalDate.now(), unit);
        if (num > 0 && from.plus(num - 1, unit).isBefore(to)) {
            to = from.plus(num - 1, unit);
        }
        List<Object> list = new ArrayList<>();
        for (LocalDate start = to; !start.isBefore(from); start = start.minus(1, unit)) {
            list.add(period(userId, start, unit));
        }
        return ok(obj("list", list, "hasNext", 0));
    }

    /** One week or month as a BikeTotalInfo: its totals and each of its days' distance. */
    private Map<String, Object> period(String userId, LocalDate start, ChronoUnit unit) {
        LocalDate end = periodEnd(start, unit);
        List<Object> days = new ArrayList<>();
        long timeLen = 0;
        double distance = 0, calorie = 0;
        for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
            double dayDistance = 0;
            for (Ride r : ridesOf(userId, day.toString())) {
                dayDistance += number(r.distance);
                timeLen += r.timeLen;
                calorie += number(r.calorie);
            }
            distance += dayDistance;
            days.add(obj("date", day.toString(), "distance", oneDecimal(dayDistance)));
        }
        return obj("start", start.toString(), "end", end.toString(), "dayList", days,
                "distance", oneDecimal(distance), "timeLen", timeLen, "calori", oneDecimal(calorie));
    }

    private static LocalDate date(Call c) {
        try {
            return LocalDate.parse(c.need("date"));
        } catch (RuntimeException e) {
            throw new Reject(FAILED);
        }
    }

    private static LocalDate periodStart(LocalDate day, ChronoUnit unit) {
        return unit == ChronoUnit.WEEKS ? day.minusDays(day.getDayOfWeek().getValue() - 1) : day.withDayOfMonth(1);
    }

    private static LocalDate periodEnd(LocalDate start, ChronoUnit unit) {
        return start.plus(1, unit).minusDays(1);
    }

    /** The day of the rider's first ride, or today when there is none yet. */
    private LocalDate firstDay(String userId) {
        LocalDate first = LocalDate.now();
        for (Ride r : rides) {
            if (r.userId.equals(userId) && LocalDate.parse(r.date).isBefore(first)) {
                first = LocalDate.parse(r.date);
            }
        }
        return first;
    }

    // ---- bikes

    /** (imei: the rider's default bike when none) -> the bike's defence on or off */
    private Object defence(Call c, boolean on) {
        User u = Backend.accounts.user(Backend.session(c).userId);
        String imei = empty(c.param("imei")) ? u.defaultBike : c.param("imei");
        if (empty(imei) || !u.bikes.contains(imei)) {
            throw new Reject(NO_SUCH_BIKE);
        }
        if (on) {
            defended.add(imei);
        } else {
            defended.remove(imei);
        }
        return ok();
    }

    /** Binds the bike to the rider; the first one becomes the default. */
    void bind(User u, String imei) {
        if (!u.bikes.contains(imei)) {
            u.bikes.add(imei);
        }
        if (empty(u.defaultBike)) {
            u.defaultBike = imei;
        }
    }

    // ---- helpers

    /** All stored rides (RankApi ranks riders by them). */
    List<Ride> rides() {
        return rides;
    }

    /** The km of the rides stored for that bike. */
    String distance(String imei) {
        double distance = 0;
        for (Ride r : rides) {
            if (r.esn.equals(imei)) {
                distance += number(r.distance);
            }
        }
        return oneDecimal(distance);
    }

    /** The rider the request asks about: its userId when that is another rider, else the caller. */
    private static String rider(Call c) {
        String own = Backend.session(c).userId;
        String asked = c.param("userId");
        return empty(asked) || Integer.parseInt(asked) <= 0 ? own : asked;
    }

    private List<Ride> ridesOf(String userId, String date) {
        List<Ride> list = new ArrayList<>();
        for (Ride r : rides) {
            if (r.userId.equals(userId) && r.date.equals(date)) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(a.start, b.start));
        return list;
    }

    /** The latest ride of the rider with that esn and start ("HH:mm:ss"), on date when given. */
    private Ride find(String userId, String date, String esn, String start) {
        Ride found = null;
        for (Ride r : rides) {
            if (r.userId.equals(userId) && r.esn.equals(esn) && r.key().equals(start)
                    && (empty(date) || r.date.equals(date)) && (found == null || r.start > found.start)) {
                found = r;
            }
        }
        return found;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String clock(long ms) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(ms));
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String oneDecimal(double value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
