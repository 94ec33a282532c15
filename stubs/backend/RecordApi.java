// Stand-in for the app's backend: the ride timeline. Ride records (text, photos with their sizes and
// angles, tags), their praise, the timeline of the caller and the riders they follow, the record
// tags, and riders to follow (recommended, or found by nickname). Comments and favourites of
// records are HomeApi's (item "record"); praise messages go to MineApi.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;

import com.valrario.bike.transport.http.constant.HttpConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class RecordApi {

    // Answer codes of this area besides 1 (success) and the 70x session codes
    static final int FAILED = 0;// a field is missing, or no such record or rider

    private static final int PAGE = 10;
    private static final int RECOMMENDS = 5;
    private static final String[] TAGS = {"Commute", "Weekend ride", "Mountain", "Night ride"};

    static final class Record {
        int id;
        String userId;
        String content;
        String tags;
        String pic;
        String pics;
        String picSize;
        String picSizes;
        String picAngles;
        long createTime;
        final Set<String> praisers = new LinkedHashSet<>();// user ids, oldest first
    }

    private final Map<Integer, Record> records = new LinkedHashMap<>();// oldest first
    private int nextId = 1;

    void routes() {
        Backend.on(HttpConstant.RideTimeLine.RECORD_TIMELINE, this::timeline);
        Backend.on(HttpConstant.RideTimeLine.RECORD_ADD, this::add);
        Backend.on(HttpConstant.RideTimeLine.RECORD_TAG_LIST, this::tags);
        Backend.on(HttpConstant.RideTimeLine.RECORD_DETAIL, this::detail);
        Backend.on(HttpConstant.RideTimeLine.PRAISE_SAVE, this::praiseSave);
        Backend.on(HttpConstant.RideTimeLine.PRAISE_LIST, this::praiseList);
        Backend.on(HttpConstant.RideTimeLine.USER_RECOMMEND_LIST, this::recommendList);
        Backend.on(HttpConstant.RideTimeLine.USER_SEARCH_NICKNAME, this::searchNickname);
    }

    /** An existing record (HomeApi takes comments and favourites of it). */
    Record record(String id) {
        Record r;
        try {
            r = records.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            throw new Reject(FAILED);
        }
        if (r == null) {
            throw new Reject(FAILED);
        }
        return r;
    }

    /** The record an item/itemId pair names; only records are praised here. */
    private Record item(Call c) {
        if (!"record".equals(c.need("item"))) {
            throw new Reject(FAILED);
        }
        return record(c.need("itemId"));
    }

    /**
     * start -> RecordTimelineResp: a page of the records of the caller and of the riders the
     * caller follows, newest first; the first page also carries riders to follow (recommends).
     */
    private Object timeline(Call c) {
        Session s = Backend.session(c);
        List<String> followed = Backend.mine.followed(s.userId);
        List<Record> all = new ArrayList<>();
        for (Record r : records.values()) {
            if (r.userId.equals(s.userId) || followed.contains(r.userId)) {
                all.add(0, r);
            }
        }
        int start = Math.max(0, number(c.param("start")));
        List<Object> list = new ArrayList<>();
        for (int i = start; i < Math.min(all.size(), start + PAGE); i++) {
            Record r = all.get(i);
            User u = Backend.accounts.user(r.userId);
            list.add(obj("recordId", r.id, "userId", number(r.userId), "viewType", 0,
                    "photo", photo(u), "nickname", u.nickname, "createTime", time(r.createTime),
                    "content", r.content, "pics", r.pics, "picSizes", r.picSizes, "picSize", r.picSize,
                    "commentNum", Backend.home.commentCount("record", r.id),
                    "praiseNum", r.praisers.size(), "praiseStatus", r.praisers.contains(s.userId) ? 1 : 0));
        }
        int next = start + list.size();
        return ok(obj("list", list, "hasNext", next < all.size() ? 1 : 0, "nextStart", next,
                "recommends", start == 0 ? recommends(s) : null));
    }

    /** content, tags, pic, pics, picSize, picSizes, picAngles -> a new record of the caller (text or photos needed) */
    private Object add(Call c) {
        Session s = Backend.session(c);
        Record r = new Record();
        r.content = c.param("content") == null ? "" : c.param("content").trim();
        r.pics = c.param("pics");
        if (r.content.isEmpty() && Backend.empty(r.pics)) {
            throw new Reject(FAILED);
        }
        r.tags = c.param("tags");
        r.pic = c.param("pic");
        r.picSize = c.param("picSize");
        r.picSizes = c.param("picSizes");
        r.picAngles = c.param("picAngles");
        if (!Backend.empty(r.pics) && !Backend.empty(r.picSizes)
                && r.pics.split(",").length != r.picSizes.split(",").length) {
            throw new Reject(FAILED);// a size for each photo
        }
        r.id = nextId++;
        r.userId = s.userId;
        r.createTime = System.currentTimeMillis();
        records.put(r.id, r);
        return ok(obj("recordId", r.id));
    }

    /** -> {list: [Tag {tagId, tagName}]} */
    private Object tags(Call c) {
        Backend.session(c);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < TAGS.length; i++) {
            list.add(obj("tagId", i + 1, "tagName", TAGS[i]));
        }
        return ok(obj("list", list, "hasNext", 0));
    }

    /** recordId -> RecordDetailResp for the caller */
    private Object detail(Call c) {
        Session s = Backend.session(c);
        Record r = record(c.need("recordId"));
        User u = Backend.accounts.user(r.userId);
        return ok(obj("userId", number(r.userId), "photo", photo(u), "nickname", u.nickname,
                "createTime", r.createTime, "content", r.content, "type", 0, "pics", r.pics,
                "commentNum", Backend.home.commentCount("record", r.id), "praiseNum", r.praisers.size(),
                "praiseStatus", r.praisers.contains(s.userId) ? 1 : 0,
                "favorite", Backend.home.favourites.contains(s.userId + ":record:" + r.id) ? 1 : 0));
    }

    /** item (record), itemId, praise (1 praise, 0 take back) -> the writer gets a message for a new praise */
    private Object praiseSave(Call c) {
        Session s = Backend.session(c);
        Record r = item(c);
        if ("1".equals(c.need("praise"))) {
            if (r.praisers.add(s.userId)) {
                Backend.mine.praised(r.userId, s.userId, "record", r.id);
            }
        } else {
            r.praisers.remove(s.userId);
        }
        return ok();
    }

    /** item (record), itemId, start -> PraiseLstResp: who praised it, newest first */
    private Object praiseList(Call c) {
        Session s = Backend.session(c);
        Record r = item(c);
        List<String> ids = new ArrayList<>();
        for (String id : r.praisers) {
            ids.add(0, id);
        }
        int start = Math.max(0, number(c.param("start")));
        List<Object> list = new ArrayList<>();
        for (int i = start; i < Math.min(ids.size(), start + PAGE); i++) {
            list.add(rider(s, Backend.accounts.user(ids.get(i))));
        }
        int next = start + list.size();
        return ok(obj("list", list, "hasNext", next < ids.size() ? 1 : 0, "nextStart", next));
    }

    /** -> {list: [RiderReconmmend]}: riders the caller does not follow yet */
    private Object recommendList(Call c) {
        return ok(obj("list", recommends(Backend.session(c)), "hasNext", 0));
    }

    /** nickname -> {list: [RiderReconmmend]}: the other riders whose nickname holds it */
    private Object searchNickname(Call c) {
        Session s = Backend.session(c);
        String part = c.need("nickname").trim().toLowerCase(Locale.ROOT);
        List<Object> list = new ArrayList<>();
        for (User u : Backend.accounts.users()) {
            if (!u.id.equals(s.userId) && u.nickname != null && u.nickname.toLowerCase(Locale.ROOT).contains(part)) {
                list.add(rider(s, u));
            }
        }
        return ok(obj("list", list, "hasNext", 0));
    }

    private List<Object> recommends(Session s) {
        List<String> followed = Backend.mine.followed(s.userId);
        List<Object> list = new ArrayList<>();
        for (User u : Backend.accounts.users()) {
            if (list.size() < RECOMMENDS && !u.id.equals(s.userId) && !followed.contains(u.id) && !Backend.empty(u.nickname)) {
                list.add(rider(s, u));
            }
        }
        return list;
    }

    /** A rider as the viewer sees them: RiderReconmmend / Praise {userId, nickname, photo, relation, district}. */
    private static Map<String, Object> rider(Session viewer, User u) {
        return obj("userId", number(u.id), "nickname", u.nickname, "photo", photo(u),
                "relation", Backend.mine.followed(viewer.userId).contains(u.id) ? 1 : 0,
                "district", u.city != null ? u.city : u.province);
    }

    private static String photo(User u) {
        return u == null || u.photo == null ? "" : u.photo;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Reject(FAILED);
        }
    }
}
