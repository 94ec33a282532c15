// Stand-in for the app's backend: the friends' ranking (today, this month, all time) computed from
// the stored rides (RideApi) of the rider and the riders the rider follows (MineApi), and the
// riders nearby, from the position each account last sent with its own nearby request.
package backend;

import static backend.Backend.empty;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.valrario.bike.transport.http.constant.HttpConstant;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class RankApi {

    static final int FAILED = 0;// a field is missing or not valid

    private static final int PAGE = 10;
    private static final double EARTH_RADIUS_KM = 6371;

    private final Map<String, double[]> positions = new HashMap<>();// user id -> {lng, lat}

    void routes() {
        Backend.on(HttpConstant.Friend.FRIEND_RANK, c -> rank(c, Period.TODAY));
        Backend.on(HttpConstant.Friend.FRIEND_RANK_MONTH, c -> rank(c, Period.MONTH));
        Backend.on(HttpConstant.Friend.FRIEND_RANK_TOTAL, c -> rank(c, Period.TOTAL));
        Backend.on(HttpConstant.Friend.FRIEND_NEARBY, this::nearby);
    }

    private enum Period {
        TODAY("today"), MONTH("this month"), TOTAL("in all");

        final String words;

        Period(String words) {
            this.words = words;
        }

        Predicate<RideApi.Ride> counts() {
            String today = LocalDate.now().toString();
            switch (this) {
                case TODAY:
                    return r -> r.date.equals(today);
                case MONTH:
                    return r -> r.date.startsWith(today.substring(0, 7));
                default:
                    return r -> true;
            }
        }
    }

    // ---- ranking

    /**
     * start -> RankResp: a page of FriendBean (the rider and the riders followed, by distance in
     * the period, most first; rides marked abnormal do not count), the rider's own UserRankInfo
     * with the ranks of all three periods, and today's TodayRideData.
     */
    private Object rank(Call c, Period period) {
        User me = Backend.accounts.user(Backend.session(c).userId);
        List<User> board = board(me, period);
        int start = start(c);
        List<Object> list = new ArrayList<>();
        for (int i = start; i < board.size() && i < start + PAGE; i++) {
            User u = board.get(i);
            list.add(friend(u, distance(u, period)));
        }
        int place = board.indexOf(me) + 1;
        double distance = distance(me, period);
        String rankTips = board.size() == 1 ? "Follow riders to rank with them"
                : "Ahead of " + (board.size() - place) + " of the " + (board.size() - 1) + " riders you follow " + period.words;
        Map<String, Object> info = obj("userId", Integer.parseInt(me.id), "nickname", me.nickname, "photo", photo(me),
                "distance", distance, "rank", String.valueOf(place), "rankTips", rankTips,
                "dayRank", String.valueOf(board(me, Period.TODAY).indexOf(me) + 1),
                "monthRank", String.valueOf(board(me, Period.MONTH).indexOf(me) + 1),
                "totalRank", String.valueOf(board(me, Period.TOTAL).indexOf(me) + 1),
                "tip", "No. " + place + " of " + board.size() + " " + period.words + " with " + oneDecimal(distance) + " km");
        return ok(obj("list", list, "hasNext", start + PAGE < board.size() ? 1 : 0, "nextStart", start + list.size(),
                "info", info, "todayRideData", today(me)));
    }

    /** The rider and the riders followed, by distance in the period (most first, then by id). */
    private List<User> board(User me, Period period) {
        List<User> board = new ArrayList<>();
        board.add(me);
        for (String id : Backend.mine.followed(me.id)) {
            User u = Backend.accounts.user(id);
            if (u != null && u != me) {
                board.add(u);
            }
        }
        board.sort((a, b) -> {
            int byDistance = Double.compare(distance(b, period), distance(a, period));
            return byDistance != 0 ? byDistance : Integer.compare(Integer.parseInt(a.id), Integer.parseInt(b.id));
        });
        return board;
    }

    /** The km of the rider's valid rides in the period, to one decimal. */
    private static double distance(User u, Period period) {
        Predicate<RideApi.Ride> counts = period.counts();
        double km = 0;
        for (RideApi.Ride r : Backend.rides.rides()) {
            if (r.userId.equals(u.id) && r.isValid() == 1 && counts.test(r)) {
                km += number(r.distance);
            }
        }
        return Math.round(km * 10) / 10.0;
    }

    /** TodayRideData {distance, avgSpeed, maxSpeed, calori} of all the rider's rides today. */
    private static Map<String, Object> today(User u) {
        String today = LocalDate.now().toString();
        double km = 0, calorie = 0, maxSpeed = 0;
        long seconds = 0;
        for (RideApi.Ride r : Backend.rides.rides()) {
            if (r.userId.equals(u.id) && r.date.equals(today)) {
                km += number(r.distance);
                calorie += number(r.calorie);
                maxSpeed = Math.max(maxSpeed, number(r.maxSpeed));
                seconds += r.timeLen;
            }
        }
        return obj("distance", oneDecimal(km), "avgSpeed", oneDecimal(seconds > 0 ? km * 3600 / seconds : 0),
                "maxSpeed", oneDecimal(maxSpeed), "calori", oneDecimal(calorie));
    }

    // ---- nearby

    /**
     * lng, lat, start -> a page of FriendBean: the other riders by the distance (km) of the
     * position each last sent from this one, nearest first; the caller's position is kept.
     */
    private Object nearby(Call c) {
        String own = Backend.session(c).userId;
        double[] here;
        try {
            here = new double[] {Double.parseDouble(c.need("lng")), Double.parseDouble(c.need("lat"))};
        } catch (NumberFormatException e) {
            throw new Reject(FAILED);
        }
        positions.put(own, here);
        List<Map<String, Object>> riders = new ArrayList<>();
        for (Map.Entry<String, double[]> e : positions.entrySet()) {
            User u = Backend.accounts.user(e.getKey());
            if (!e.getKey().equals(own) && u != null) {
                riders.add(friend(u, Math.round(km(here, e.getValue()) * 100) / 100.0));
            }
        }
        riders.sort((a, b) -> Double.compare((Float) a.get("distance"), (Float) b.get("distance")));
        int start = start(c);
        List<Object> list = new ArrayList<>(riders.subList(Math.min(start, riders.size()), Math.min(start + PAGE, riders.size())));
        return ok(obj("list", list, "hasNext", start + PAGE < riders.size() ? 1 : 0, "nextStart", start + list.size()));
    }

    /** Great-circle distance in km between two {lng, lat} points. */
    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]);
        double dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }

    // ---- helpers

    /** FriendBean {userId, nickname, photo, distance, signature, has700Device (1: a bike is bound)}. */
    private static Map<String, Object> friend(User u, double distance) {
        return obj("userId", Integer.parseInt(u.id), "nickname", u.nickname, "photo", photo(u),
                "distance", (float) distance, "signature", u.signature, "has700Device", u.bikes.isEmpty() ? 0 : 1);
    }

    private static String photo(User u) {
        return u.photo == null ? "" : u.photo;
    }

    private static int start(Call c) {
        try {
            return empty(c.param("start")) ? 0 : Math.max(0, Integer.parseInt(c.param("start")));
        } catch (NumberFormatException e) {
            throw new Reject(FAILED);
        }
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
