// Stand-in for the app's backend: a rider's own area. Profiles (own and other riders'), follows
// and fans, favourites (HomeApi's, read here) and the wish list, messages (made when another rider
// answers the rider's comment, follows the rider or praises the rider's ride, and the warnings the
// rider's bike reports), and the black list.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;

import com.valrario.bike.transport.http.constant.HttpConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class MineApi {

    // Answer codes of this area besides 1 (success) and the 70x session codes
    static final int FAILED = 0;// a field is missing, or no such rider or item

    // Message categories, as the app's MessageListRequest names them
    static final int FOLLOW = 2;
    static final int COMMENT = 3;
    static final int PRAISE = 5;

    private static final int PAGE = 10;

    private static final class Message {
        int category;
        String senderId;
        String content;// what the sender wrote, or null
        String item;// what it is about (news, activity, record), or null
        int itemId;
        long createTime;
        boolean read;
    }

    private final HomeApi home;
    private final List<String[]> follows = new ArrayList<>();// {follower id, followed id}, oldest first
    private final Map<String, Set<String>> wishes = new HashMap<>();// user id -> "item:itemId", oldest first
    private final Map<String, List<Message>> messages = new HashMap<>();// user id -> messages, oldest first
    private final Map<String, List<Message>> warnings = new HashMap<>();// user id -> device warnings, oldest first
    private final Map<String, Map<String, Long>> blacks = new HashMap<>();// user id -> blocked id -> when

    MineApi(HomeApi home) {
        this.home = home;
    }

    void routes() {
        Backend.on(HttpConstant.User.USER_PROFILE, this::profile);
        Backend.on(HttpConstant.User.USER_V2_PROFILE, this::profiles);
        Backend.on(HttpConstant.RideTimeLine.FRIEND_FOLLOW_ADD, this::follow);
        Backend.on(HttpConstant.Friend.FRIEND_DELETE, this::unfollow);
        Backend.on(HttpConstant.User.FRIEND_FOLLOW_LIST, this::followList);
        Backend.on(HttpConstant.User.FRIEND_FANS_LIST, this::fansList);
        Backend.on(HttpConstant.User.FAVORITE_LIST, this::favoriteList);
        Backend.on(HttpConstant.User.WISH_LIST, this::wishList);
        Backend.on(HttpConstant.User.WISH_ADD, this::wishAdd);
        Backend.on(HttpConstant.User.WISH_DELETE, this::wishDelete);
        Backend.on(HttpConstant.MessageCenter.MESSAGE_V2_LIST, this::messageList);
        Backend.on(HttpConstant.MESSAGE_V1_NOTIFY, this::notices);
        Backend.on(HttpConstant.Device.MESSAGE_V1_DEVICE, this::deviceMessages);
        Backend.on(HttpConstant.Chat.BLACK_LIST, this::blackList);
        Backend.on(HttpConstant.Chat.ADD_BLACK, this::blackAdd);
        Backend.on(HttpConstant.Chat.REMOVE_BLACK, this::blackRemove);
    }

    // ---- what other areas hand on

    /** A comment answering one of the rider's (HomeApi calls this for every comment it stores). */
    void commented(String toUserId, String senderId, String content, String item, int itemId) {
        if (toUserId != null && !toUserId.equals(senderId)) {
            message(toUserId, COMMENT, senderId, content, item, itemId);
        }
    }

    /** A praise of one of the rider's items (for the area that keeps the praised items, the ride records). */
    void praised(String toUserId, String senderId, String item, int itemId) {
        if (!toUserId.equals(senderId)) {
            message(toUserId, PRAISE, senderId, null, item, itemId);
        }
    }

    /** A warning the rider's bike reports, for the device tab of the message centre. */
    void deviceWarning(String userId, String content) {
        Message m = new Message();
        m.content = content;
        m.createTime = System.currentTimeMillis();
        warnings.computeIfAbsent(userId, k -> new ArrayList<>()).add(m);
    }

    private void message(String toUserId, int category, String senderId, String content, String item, int itemId) {
        Message m = new Message();
        m.category = category;
        m.senderId = senderId;
        m.content = content;
        m.item = item;
        m.itemId = itemId;
        m.createTime = System.currentTimeMillis();
        messages.computeIfAbsent(toUserId, k -> new ArrayList<>()).add(m);
    }

    // ---- profiles

    /** (userId: another rider; none: the caller) -> UserResponse {info, total, unreadDevice, unreadNotify} */
    private Object profile(Call c) {
        Session s = Backend.session(c);
        String id = Backend.empty(c.param("userId")) ? s.userId : c.param("userId").trim();
        User u = rider(id);
        boolean own = id.equals(s.userId);
        Map<String, Object> info = obj("userId", u.id, "nickname", u.nickname, "photo", u.photo,
                "phone", own ? u.phone : null, "signature", u.signature, "gender", u.gender, "birthday", u.birthday,
                "height", number(u.height), "weight", number(u.weight), "province", u.province, "city", u.city);
        int unreadNotify = unread(messages.get(id));
        int unreadDevice = unread(warnings.get(id));
        Map<String, Object> total = obj("followCount", followed(id).size(), "followerCount", fans(id).size(),
                "relation", followed(s.userId).contains(id) ? 1 : 0, "unread", own ? unreadNotify + unreadDevice : 0);
        return ok(obj("info", info, "total", total,
                "unreadDevice", own ? unreadDevice : 0, "unreadNotify", own ? unreadNotify : 0));
    }

    /** userIds ("1,2,...") -> {list: [UserProfile {userid, photo, nickname}]} of those that exist */
    private Object profiles(Call c) {
        Backend.session(c);
        List<Object> list = new ArrayList<>();
        for (String id : c.need("userIds").split(",")) {
            User u = Backend.accounts.user(id.trim());
            if (u != null) {
                list.add(obj("userid", u.id, "photo", photo(u), "nickname", u.nickname));
            }
        }
        return ok(obj("list", list, "hasNext", 0));
    }

    // ---- follows

    /** friendId -> the caller follows that rider, who gets a message the first time */
    private Object follow(Call c) {
        Session s = Backend.session(c);
        String id = rider(c.need("friendId")).id;
        if (id.equals(s.userId)) {
            throw new Reject(FAILED);
        }
        if (!followed(s.userId).contains(id)) {
            follows.add(new String[] {s.userId, id});
            message(id, FOLLOW, s.userId, null, null, 0);
        }
        return ok();
    }

    /** userId -> the caller no longer follows that rider */
    private Object unfollow(Call c) {
        Session s = Backend.session(c);
        String id = rider(c.need("userId")).id;
        follows.removeIf(f -> f[0].equals(s.userId) && f[1].equals(id));
        return ok();
    }

    /** userId, start -> a page of Praise {userId, nickname, photo, relation}: whom that rider follows, newest first */
    private Object followList(Call c) {
        Session s = Backend.session(c);
        List<String> ids = followed(rider(c.need("userId")).id);
        Collections.reverse(ids);
        return page(c, riders(s, ids));
    }

    /** userId, start -> a page of Praise: who follows that rider, newest first */
    private Object fansList(Call c) {
        Session s = Backend.session(c);
        List<String> ids = fans(rider(c.need("userId")).id);
        Collections.reverse(ids);
        return page(c, riders(s, ids));
    }

    /** Whom the rider follows, oldest follow first. */
    List<String> followed(String userId) {
        List<String> ids = new ArrayList<>();
        for (String[] f : follows) {
            if (f[0].equals(userId)) {
                ids.add(f[1]);
            }
        }
        return ids;
    }

    /** Who follows the rider, oldest follow first. */
    private List<String> fans(String userId) {
        List<String> ids = new ArrayList<>();
        for (String[] f : follows) {
            if (f[1].equals(userId)) {
                ids.add(f[0]);
            }
        }
        return ids;
    }

    /** Rows of riders as the viewer sees them: relation 1 where the viewer follows the rider. */
    private List<Object> riders(Session viewer, List<String> ids) {
        List<Object> rows = new ArrayList<>();
        for (String id : ids) {
            User u = Backend.accounts.user(id);
            rows.add(obj("userId", Integer.parseInt(id), "nickname", u.nickname, "photo", photo(u),
                    "relation", followed(viewer.userId).contains(id) ? 1 : 0));
        }
        return rows;
    }

    // ---- favourites and wishes

    /** start -> a page of Favorite {item, itemId, coverPic, title, itemTagName}: the caller's favourites, newest first */
    private Object favoriteList(Call c) {
        Session s = Backend.session(c);
        List<Object> rows = new ArrayList<>();
        String prefix = s.userId + ":";
        for (String key : home.favourites) {// "userId:item:itemId"
            if (key.startsWith(prefix)) {
                rows.add(0, favorite(key.substring(prefix.length())));
            }
        }
        return page(c, rows);
    }

    /** start -> a page of Favorite: the caller's wish list, newest first */
    private Object wishList(Call c) {
        Session s = Backend.session(c);
        List<Object> rows = new ArrayList<>();
        for (String key : wishes.getOrDefault(s.userId, Collections.emptySet())) {
            rows.add(0, favorite(key));
        }
        return page(c, rows);
    }

    /** item (news or activity), itemId -> on the caller's wish list */
    private Object wishAdd(Call c) {
        Session s = Backend.session(c);
        String item = c.need("item");
        int itemId = home.itemId(item, c.need("itemId"));
        wishes.computeIfAbsent(s.userId, k -> new LinkedHashSet<>()).add(item + ":" + itemId);
        return ok();
    }

    /** item, itemId -> off the caller's wish list */
    private Object wishDelete(Call c) {
        Session s = Backend.session(c);
        wishes.getOrDefault(s.userId, Collections.emptySet()).remove(c.need("item") + ":" + c.need("itemId"));
        return ok();
    }

    /** "item:itemId" -> Favorite */
    private Map<String, Object> favorite(String itemKey) {
        String[] parts = itemKey.split(":");
        int itemId = Integer.parseInt(parts[1]);
        Map<String, Object> row = obj("item", parts[0], "itemId", itemId);
        row.putAll(home.describe(parts[0], itemId));
        return row;
    }

    // ---- messages

    /** category, start -> a page of Message of that category, newest first; the page is then read */
    private Object messageList(Call c) {
        Session s = Backend.session(c);
        int category = number(c.need("category"));
        List<Message> all = new ArrayList<>();
        for (Message m : messages.getOrDefault(s.userId, Collections.emptyList())) {
            if (m.category == category) {
                all.add(0, m);
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Message m : all) {
            User sender = Backend.accounts.user(m.senderId);
            Map<String, Object> row = obj("category", m.category, "senderId", Integer.parseInt(m.senderId),
                    "relation", followed(s.userId).contains(m.senderId) ? 1 : 0,
                    "nickname", sender.nickname, "photo", photo(sender), "createTime", time(m.createTime),
                    "content", m.content, "item", m.item, "itemId", m.itemId);
            if (m.item != null) {
                Map<String, Object> about = home.describe(m.item, m.itemId);
                row.put("title", about.get("title"));
                row.put("coverPic", about.get("coverPic"));
            }
            rows.add(row);
        }
        Map<String, Object> answer = page(c, rows);
        markRead(all, c);
        return answer;
    }

    /** start -> MessageCenterArray of the caller's messages told as notices, newest first; the page is then read */
    private Object notices(Call c) {
        Session s = Backend.session(c);
        List<Message> all = newestFirst(messages.get(s.userId));
        List<Object> rows = new ArrayList<>();
        for (Message m : all) {
            User sender = Backend.accounts.user(m.senderId);
            String who = Backend.empty(sender.nickname) ? "A rider" : sender.nickname;
            String text = m.category == FOLLOW ? who + " followed you"
                    : m.category == PRAISE ? who + " liked your ride"
                    : who + " replied to your comment: " + m.content;
            rows.add(obj("content", text, "createTime", time(m.createTime), "photo", photo(sender)));
        }
        return messageCenter(c, s, rows, all);
    }

    /** start -> MessageCenterArray of the warnings the caller's bike reported, newest first; the page is then read */
    private Object deviceMessages(Call c) {
        Session s = Backend.session(c);
        List<Message> all = newestFirst(warnings.get(s.userId));
        List<Object> rows = new ArrayList<>();
        for (Message m : all) {
            rows.add(obj("content", m.content, "createTime", time(m.createTime)));
        }
        return messageCenter(c, s, rows, all);
    }

    /** The page with both unread counts as they were before this page was shown. */
    private Map<String, Object> messageCenter(Call c, Session s, List<Object> rows, List<Message> shown) {
        Map<String, Object> answer = page(c, rows);
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) answer.get("data");
        data.put("unreadNotify", unread(messages.get(s.userId)));
        data.put("unreadDevice", unread(warnings.get(s.userId)));
        markRead(shown, c);
        return answer;
    }

    private static List<Message> newestFirst(List<Message> list) {
        List<Message> all = list == null ? new ArrayList<>() : new ArrayList<>(list);
        Collections.reverse(all);
        return all;
    }

    /** Marks read the messages of the page the call asked for. */
    private static void markRead(List<Message> all, Call c) {
        int start = Math.max(0, number(c.param("start")));
        for (int i = start; i < Math.min(all.size(), start + PAGE); i++) {
            all.get(i).read = true;
        }
    }

    private static int unread(List<Message> list) {
        int count = 0;
        for (Message m : list == null ? Collections.<Message>emptyList() : list) {
            if (!m.read) {
                count++;
            }
        }
        return count;
    }

    // ---- black list

    /** -> {list: [BlackUser {userId, createTime}]}: whom the caller blocked, newest first */
    private Object blackList(Call c) {
        Session s = Backend.session(c);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : blacks.getOrDefault(s.userId, Collections.emptyMap()).entrySet()) {
            list.add(0, obj("userId", e.getKey(), "createTime", time(e.getValue())));
        }
        return ok(obj("list", list, "hasNext", 0));
    }

    /** userId(, nickName, photo) -> the caller blocks that rider */
    private Object blackAdd(Call c) {
        Session s = Backend.session(c);
        String id = rider(c.need("userId")).id;
        if (id.equals(s.userId)) {
            throw new Reject(FAILED);
        }
        blacks.computeIfAbsent(s.userId, k -> new LinkedHashMap<>()).putIfAbsent(id, System.currentTimeMillis());
        return ok();
    }

    /** userId -> the caller no longer blocks that rider */
    private Object blackRemove(Call c) {
        Session s = Backend.session(c);
        blacks.getOrDefault(s.userId, Collections.emptyMap()).remove(c.need("userId").trim());
        return ok();
    }

    // ---- helpers

    /** The page of rows the call's start asks for: {list, hasNext, nextStart}. */
    private static Map<String, Object> page(Call c, List<Object> rows) {
        int start = Math.max(0, number(c.param("start")));
        List<Object> list = new ArrayList<>(rows.subList(Math.min(start, rows.size()), Math.min(rows.size(), start + PAGE)));
        int next = start + list.size();
        return ok(obj("list", list, "hasNext", next < rows.size() ? 1 : 0, "nextStart", next));
    }

    private static User rider(String id) {
        User u = Backend.accounts.user(id.trim());
        if (u == null) {
            throw new Reject(FAILED);
        }
        return u;
    }

    /** The rider's photo, "" when none (the app's list rows take no null). */
    private static String photo(User u) {
        return u.photo == null ? "" : u.photo;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    private static Integer number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Reject(FAILED);
        }
    }
}
