// Stand-in for the app's backend: the home feed, news, activities (with their places, so "full" is
// computed) and the applications to them, comments and favourites of news and activities, and the
// web pages and pictures these link to. Seeded at its start with a few news and activities dated
// around that day.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;

import com.valrario.bike.transport.http.constant.HttpConstant;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

final class HomeApi {

    // Answer codes of this area besides 1 (success) and the 70x session codes
    static final int FAILED = 0;// a field is missing, or no such item
    static final int FULL = 2;// every place of the activity is taken
    static final int NOT_OPEN = 3;// sign-up is not open
    static final int NOT_PAID = 4;// a paid activity is joined on its payment page

    private static final int ACTIVITY_PAGE = 5;
    private static final int COMMENT_PAGE = 10;
    private static final String BASE = HttpConstant.HOST_STR;
    private static final String PAY_PAGE = BASE + "/activity/pay";
    private static final String SUCCESS_MARK = "成功";// the mark the app's join page looks for

    private static final class News {
        int id;
        String title;
        String summary;
        String category;// a TagType desc
        String tagName;
        LocalDate date;
        String body;
    }

    private static final class Act {
        int id;
        String name;
        String actType;// "sport" or "normal"
        String target;// km, for sport
        String prize;
        String address;
        String price;// yuan; "0" is free
        LocalDate date;// in the feed
        LocalDate applyStart;
        LocalDate applyEnd;
        LocalDate start;
        LocalDate end;
        int places;
        String body;
        final Set<String> applicants = new LinkedHashSet<>();// user ids
    }

    private static final class Comment {
        int id;
        String item;
        int itemId;
        String userId;
        String content;
        long createTime;
        int parentId;
        String toUserId;
    }

    private final Map<Integer, News> news = new LinkedHashMap<>();
    private final Map<Integer, Act> activities = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    final Set<String> favourites = new LinkedHashSet<>();// "userId:item:itemId", oldest first (MineApi lists them)
    private final Map<String, byte[]> pictures = new HashMap<>();// "news-1.png" -> bytes
    private int nextCommentId = 1;

    HomeApi() {
        seed(LocalDate.now());
    }

    void routes() {
        Backend.on(HttpConstant.Home.HOME_V3_DATA, this::homeData);
        Backend.on(HttpConstant.Home.NEWS_DETAIL, this::newsDetail);
        Backend.on(HttpConstant.Home.ACTIVITY_LIST, this::activityList);
        Backend.on(HttpConstant.Home.ACTIVITY_DETAIL, this::activityDetail);
        Backend.on(HttpConstant.Home.ACTIVITY_ISFULL, this::activityIsFull);
        Backend.on(HttpConstant.Home.ACTIVITY_APPLY, this::activityApply);
        Backend.on(HttpConstant.RideTimeLine.FAVORITE_SAVE, this::favoriteSave);
        Backend.on(HttpConstant.RideTimeLine.COMMENT_ADD, this::commentAdd);
        Backend.on(HttpConstant.RideTimeLine.COMMENT_LIST, this::commentList);
        Backend.on(BASE + "/news/page", this::newsPage);
        Backend.on(BASE + "/activity/page", this::activityPage);
        Backend.on(PAY_PAGE, this::payPage);
        Backend.on(BASE + "/home/pic/", this::picture);
    }

    // ---- seed

    private void seed(LocalDate today) {
        addNews(1, today, "Spring check: tyres, brakes and chain", "cargo", "Gear",
                "Five minutes before the first ride of the season.", "Pump the tyres, squeeze the brakes, oil the chain.");
        addNews(2, today.minusDays(1), "She rides 40 km to work every day", "person", "People",
                "A commuter tells how she started.", "It began with one ride a week; now the bus pass has expired.");
        addNews(3, today.minusDays(2), "New bike lanes open downtown", "city", "City",
                "Twelve kilometres of protected lanes.", "The lanes link the station, the river and the university.");
        addNews(4, today.minusDays(3), "Choosing lights for night rides", "cargo", "Gear",
                "Front, rear and something in between.", "A bright front light, a blinking rear one, reflectors on the wheels.");
        addNews(5, today.minusDays(4), "The mechanic of Harbour Street", "person", "People",
                "Thirty years of fixing bikes.", "He learned from his father and now teaches the neighbours' children.");
        addNews(6, today.minusDays(5), "Bikes allowed on weekend trains", "city", "City",
                "Two carriages per train take bikes.", "From Saturday on, the regional trains carry bikes for free.");
        addNews(7, today.minusDays(6), "Saddle height in three steps", "cargo", "Gear",
                "Knees and back will thank you.", "Heel on the pedal, leg straight, then lower a little.");

        Act a = addActivity(1, today, "Lakeside 30 km Sunday ride", "sport", "0", 50);
        a.target = "30";
        a.prize = "Finisher medal";
        dates(a, today.minusDays(3), today.plusDays(5), today.plusDays(6), today.plusDays(6));
        a = addActivity(2, today.minusDays(1), "City night ride", "normal", "20", 30);
        a.address = "Central Square";
        dates(a, today.minusDays(2), today.plusDays(3), today.plusDays(4), today.plusDays(4));
        a = addActivity(3, today.minusDays(2), "Mountain challenge", "sport", "0", 2);
        a.target = "80";
        a.prize = "Jersey";
        dates(a, today.minusDays(5), today.plusDays(7), today.plusDays(8), today.plusDays(8));
        a.applicants.add("seed-rider-1");
        a.applicants.add("seed-rider-2");
        a = addActivity(4, today.minusDays(5), "Coffee ride for two", "normal", "0", 1);
        a.address = "Harbour Street";
        dates(a, today.minusDays(6), today.plusDays(2), today.plusDays(3), today.plusDays(3));
        a = addActivity(5, today.minusDays(6), "Autumn tour", "normal", "0", 40);
        a.address = "North Gate";
        dates(a, today.plusDays(3), today.plusDays(20), today.plusDays(21), today.plusDays(23));
        a = addActivity(6, today.minusDays(7), "Spring race", "sport", "0", 100);
        a.target = "50";
        a.prize = "Cup";
        dates(a, today.minusDays(30), today.minusDays(10), today.minusDays(9), today.minusDays(9));
    }

    private void addNews(int id, LocalDate date, String title, String category, String tagName, String summary, String body) {
        News n = new News();
        n.id = id;
        n.date = date;
        n.title = title;
        n.category = category;
        n.tagName = tagName;
        n.summary = summary;
        n.body = body;
        news.put(id, n);
        pictures.put("news-" + id + ".png", png(0xFF000000 | (id * 0x3A5F17 & 0xFFFFFF)));
    }

    private Act addActivity(int id, LocalDate date, String name, String actType, String price, int places) {
        Act a = new Act();
        a.id = id;
        a.date = date;
        a.name = name;
        a.actType = actType;
        a.price = price;
        a.places = places;
        a.body = "Meet 15 minutes early. Helmets required.";
        activities.put(id, a);
        pictures.put("activity-" + id + ".png", png(0xFF000000 | (id * 0x1B7C4D + 0x402000 & 0xFFFFFF)));
        return a;
    }

    private static void dates(Act a, LocalDate applyStart, LocalDate applyEnd, LocalDate start, LocalDate end) {
        a.applyStart = applyStart;
        a.applyEnd = applyEnd;
        a.start = start;
        a.end = end;
    }

    /** A plain picture of one colour. */
    private static byte[] png(int argb) {
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- home feed

    /**
     * num, date ("yyyy-MM-dd") -> {list: [{date, list: [Recommend]}], hasNext}: the news and
     * activities of whole days, newest first, from date back, until num items are reached.
     */
    private Object homeData(Call c) {
        int num = number(c.need("num"));
        LocalDate date = day(c.need("date"));
        TreeMap<LocalDate, List<Object>> byDay = new TreeMap<>();
        for (News n : news.values()) {
            if (!n.date.isAfter(date)) {
                byDay.computeIfAbsent(n.date, k -> new ArrayList<>()).add(obj("title", n.title, "tagName", n.tagName,
                        "pic", picUrl("news-" + n.id), "itemType", "news", "itemId", n.id));
            }
        }
        for (Act a : activities.values()) {
            if (!a.date.isAfter(date)) {
                byDay.computeIfAbsent(a.date, k -> new ArrayList<>()).add(obj("title", a.name, "tagName", "Events",
                        "pic", picUrl("activity-" + a.id), "itemType", "activity", "itemId", a.id));
            }
        }
        List<Object> days = new ArrayList<>();
        int count = 0;
        while (!byDay.isEmpty() && count < num) {
            Map.Entry<LocalDate, List<Object>> day = byDay.pollLastEntry();
            days.add(obj("date", day.getKey().toString(), "list", day.getValue()));
            count += day.getValue().size();
        }
        return ok(obj("list", days, "hasNext", byDay.isEmpty() ? 0 : 1));
    }

    private static String picUrl(String name) {
        return BASE + "/home/pic/" + name + ".png";
    }

    // ---- news

    /** newsId -> NewsDetail */
    private Object newsDetail(Call c) {
        Session s = Backend.session(c);
        News n = news(c.need("newsId"));
        String page = BASE + "/news/page?newsId=" + n.id;
        return ok(obj("title", n.title, "summary", n.summary, "category", n.category,
                "commentNum", commentCount("news", n.id), "favoriteStatus", favourite(s, "news", n.id),
                "mobileUrl", page, "inlineUrl", page, "shareUrl", page));
    }

    private News news(String id) {
        News n = news.get(number(id));
        if (n == null) {
            throw new Reject(FAILED);
        }
        return n;
    }

    /** The article: its picture, its text and a link to the article before it. */
    private Object newsPage(Call c) {
        News n = news(c.need("newsId"));
        StringBuilder html = new StringBuilder("<h1>").append(esc(n.title)).append("</h1>")
                .append("<p>").append(esc(n.summary)).append("</p>")
                .append("<img src=\"").append(picUrl("news-" + n.id)).append("\" width=\"100%\">")
                .append("<p>").append(esc(n.body)).append("</p>");
        News older = news.get(n.id + 1);
        if (older != null) {
            html.append("<p>Read next: <a href=\"").append(BASE).append("/news/page?newsId=").append(older.id)
                    .append("\">").append(esc(older.title)).append("</a></p>");
        }
        return page(c, n.title, html.toString());
    }

    // ---- activities

    /** start(, userId: only the activities that rider joined) -> a page of Activity, newest first */
    private Object activityList(Call c) {
        int start = Math.max(0, number(c.param("start")));
        String userId = c.param("userId");
        List<Act> all = new ArrayList<>();
        for (Act a : activities.values()) {
            if (userId == null || "0".equals(userId) || a.applicants.contains(userId)) {
                all.add(a);
            }
        }
        List<Object> list = new ArrayList<>();
        for (int i = start; i < Math.min(all.size(), start + ACTIVITY_PAGE); i++) {
            Act a = all.get(i);
            list.add(obj("activityId", a.id, "activityName", a.name, "coverPic", picUrl("activity-" + a.id),
                    "actType", a.actType, "target", a.target, "prize", a.prize, "address", a.address,
                    "price", a.price, "activityStatus", status(a), "countdown", countdown(a)));
        }
        int next = start + list.size();
        return ok(obj("list", list, "hasNext", next < all.size() ? 1 : 0, "nextStart", next));
    }

    /** activityId -> ActivityDetail for the caller */
    private Object activityDetail(Call c) {
        Session s = Backend.session(c);
        Act a = activity(c.need("activityId"));
        LocalDate today = LocalDate.now();
        String page = BASE + "/activity/page?activityId=" + a.id;
        boolean paid = !"0".equals(a.price);
        return ok(obj("activityId", a.id, "activityName", a.name, "maxNum", a.places,
                "isPrice", paid ? 1 : 0, "applyStatus", a.applicants.contains(s.userId) ? 1 : 0,
                "applyEndStatus", today.isBefore(a.applyStart) ? 0 : today.isAfter(a.applyEnd) ? 2 : 1,
                "activityStatus", status(a), "redirectUrl", paid ? PAY_PAGE + "?activityId=" + a.id : null,
                "isOtherApply", 0,
                "commentNum", commentCount("activity", a.id), "favoriteStatus", favourite(s, "activity", a.id),
                "mobileUrl", page, "inlineUrl", page, "shareUrl", page));
    }

    /** activityId -> {isFull: 1 when every place is taken} */
    private Object activityIsFull(Call c) {
        Backend.session(c);
        Act a = activity(c.need("activityId"));
        return ok(obj("isFull", full(a) ? 1 : 0));
    }

    /** activityId, userId (the caller) -> joins a free activity while its sign-up is open */
    private Object activityApply(Call c) {
        Session s = Backend.session(c);
        Act a = activity(c.need("activityId"));
        if (!s.userId.equals(c.need("userId"))) {
            throw new Reject(FAILED);
        }
        if (!"0".equals(a.price)) {
            throw new Reject(NOT_PAID);
        }
        apply(a, s.userId);
        return ok();
    }

    private void apply(Act a, String userId) {
        if (a.applicants.contains(userId)) {
            return;
        }
        int status = status(a);
        if (status == 5) {
            throw new Reject(FULL);
        }
        if (status != 1 && status != 2) {
            throw new Reject(NOT_OPEN);
        }
        a.applicants.add(userId);
    }

    private Act activity(String id) {
        Act a = activities.get(number(id));
        if (a == null) {
            throw new Reject(FAILED);
        }
        return a;
    }

    private static boolean full(Act a) {
        return a.applicants.size() >= a.places;
    }

    /**
     * 0 sign-up not open yet, 1 sign-up open, 2 under way with sign-up still open, 3 sign-up closed,
     * 4 ended, 5 full (while sign-up would be open).
     */
    private static int status(Act a) {
        LocalDate today = LocalDate.now();
        if (today.isAfter(a.end)) {
            return 4;
        }
        if (today.isBefore(a.applyStart)) {
            return 0;
        }
        if (today.isAfter(a.applyEnd)) {
            return 3;
        }
        if (full(a)) {
            return 5;
        }
        return today.isBefore(a.start) ? 1 : 2;
    }

    private static String countdown(Act a) {
        long days = ChronoUnit.DAYS.between(LocalDate.now(), a.applyStart);
        return status(a) == 0 ? "Sign-up in " + days + (days == 1 ? " day" : " days") : null;
    }

    /** The activity's page: picture, dates, place and the places left. */
    private Object activityPage(Call c) {
        Act a = activity(c.need("activityId"));
        String html = "<h1>" + esc(a.name) + "</h1>"
                + "<img src=\"" + picUrl("activity-" + a.id) + "\" width=\"100%\">"
                + "<p>Sign-up " + a.applyStart + " to " + a.applyEnd + "; ride on " + a.start + ".</p>"
                + (a.address != null ? "<p>Meeting point: " + esc(a.address) + "</p>" : "")
                + (a.target != null ? "<p>Distance: " + a.target + " km. Prize: " + esc(a.prize) + "</p>" : "")
                + "<p>" + Math.max(0, a.places - a.applicants.size()) + " of " + a.places + " places left.</p>"
                + "<p>" + esc(a.body) + "</p>";
        return page(c, a.name, html);
    }

    /**
     * The payment page of a paid activity (the join page the app opens): activityId shows the price
     * and a pay link; with confirm=1 the caller pays and joins, and the answer is the success page
     * (marked as the app looks for it) or, when that fails, a page titled "Payment failed".
     */
    private Object payPage(Call c) {
        Session s = Backend.session(c);
        Act a = activity(c.need("activityId"));
        if ("1".equals(c.param("confirm")) && !a.applicants.contains(s.userId)) {
            try {
                apply(a, s.userId);
            } catch (Reject r) {
                return page(c, "Payment failed", "<h1>Payment failed</h1><p>"
                        + (r.code == FULL ? "Every place is taken." : "Sign-up is closed.")
                        + " Nothing was charged.</p><button onclick=\"history.back()\">Back</button>");
            }
        }
        if (a.applicants.contains(s.userId)) {
            return page(c, "Paid", "<h1><i title=\"" + SUCCESS_MARK + "\">&#10004;</i> Paid</h1><p>You have joined "
                    + esc(a.name) + ".</p>");
        }
        return page(c, "Pay", "<h1>" + esc(a.name) + "</h1><p>Price: " + a.price + " yuan</p><p><a href=\""
                + PAY_PAGE + "?activityId=" + a.id + "&confirm=1\">Pay " + a.price + " yuan</a></p>");
    }

    // ---- favourites and comments

    /** item (news or activity), itemId, favorite (1 add, 0 remove) */
    private Object favoriteSave(Call c) {
        Session s = Backend.session(c);
        String item = c.need("item");
        int itemId = itemId(item, c.need("itemId"));
        String key = s.userId + ":" + item + ":" + itemId;
        if ("1".equals(c.need("favorite"))) {
            favourites.add(key);
        } else {
            favourites.remove(key);
        }
        return ok();
    }

    private int favourite(Session s, String item, int itemId) {
        return favourites.contains(s.userId + ":" + item + ":" + itemId) ? 1 : 0;
    }

    /** item, itemId, content, parentId (0, or the comment answered), toUserId (0, or its writer) */
    private Object commentAdd(Call c) {
        Session s = Backend.session(c);
        String item = c.need("item");
        int itemId = itemId(item, c.need("itemId"));
        Comment comment = new Comment();
        comment.content = c.need("content").trim();
        comment.parentId = number(c.param("parentId"));
        if (comment.parentId != 0) {
            Comment parent = null;
            for (Comment other : comments) {
                if (other.id == comment.parentId && other.item.equals(item) && other.itemId == itemId) {
                    parent = other;
                }
            }
            if (parent == null) {
                throw new Reject(FAILED);
            }
            comment.toUserId = parent.userId;
        }
        comment.id = nextCommentId++;
        comment.item = item;
        comment.itemId = itemId;
        comment.userId = s.userId;
        comment.createTime = System.currentTimeMillis();
        comments.add(comment);
        Backend.mine.commented(comment.toUserId, s.userId, comment.content, item, itemId);
        return ok();
    }

    /** item, itemId, start -> CommentLstResp: a page of comments, newest first, and the total */
    private Object commentList(Call c) {
        String item = c.need("item");
        int itemId = itemId(item, c.need("itemId"));
        int start = Math.max(0, number(c.param("start")));
        List<Comment> all = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).item.equals(item) && comments.get(i).itemId == itemId) {
                all.add(comments.get(i));
            }
        }
        List<Object> list = new ArrayList<>();
        for (int i = start; i < Math.min(all.size(), start + COMMENT_PAGE); i++) {
            Comment comment = all.get(i);
            User writer = Backend.accounts.user(comment.userId);
            User to = comment.toUserId == null ? null : Backend.accounts.user(comment.toUserId);
            list.add(obj("commentId", comment.id, "userId", number(comment.userId),
                    "nickname", writer == null ? null : writer.nickname,
                    "photo", writer == null || writer.photo == null ? "" : writer.photo,
                    "content", comment.content, "createTime", comment.createTime, "parentId", comment.parentId,
                    "toNickname", to == null ? null : to.nickname));
        }
        int next = start + list.size();
        return ok(obj("list", list, "hasNext", next < all.size() ? 1 : 0, "nextStart", next, "total", all.size()));
    }

    int commentCount(String item, int itemId) {
        int count = 0;
        for (Comment comment : comments) {
            if (comment.item.equals(item) && comment.itemId == itemId) {
                count++;
            }
        }
        return count;
    }

    /** The id of an existing news item, activity or ride record. */
    int itemId(String item, String id) {
        if ("news".equals(item)) {
            return news(id).id;
        }
        if ("activity".equals(item)) {
            return activity(id).id;
        }
        if ("record".equals(item)) {
            return Backend.records.record(id).id;
        }
        throw new Reject(FAILED);
    }

    /**
     * {title, coverPic, itemTagName} of an existing news item or activity, as a favourite or a
     * message shows it; nothing for another kind of item.
     */
    Map<String, Object> describe(String item, int itemId) {
        if ("news".equals(item)) {
            News n = news(String.valueOf(itemId));
            return obj("title", n.title, "coverPic", picUrl("news-" + n.id), "itemTagName", n.tagName);
        }
        if ("activity".equals(item)) {
            Act a = activity(String.valueOf(itemId));
            return obj("title", a.name, "coverPic", picUrl("activity-" + a.id), "itemTagName", "Events");
        }
        return obj();
    }

    // ---- pages and pictures

    private static Object page(Call c, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
        try {
            c.send(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }

    /** GET /bike/home/pic/<name>.png, also with the app's "!<style>" suffix */
    private Object picture(Call c) {
        String name = c.path.substring(c.path.lastIndexOf('/') + 1).replaceFirst("!.*$", "");
        try {
            if (!pictures.containsKey(name)) {
                c.json(404, obj("code", -1));
            } else {
                c.send(200, "image/png", pictures.get(name));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Reject(FAILED);
        }
    }

    private static LocalDate day(String value) {
        try {
            return LocalDate.parse(value.trim());
        } catch (RuntimeException e) {
            throw new Reject(FAILED);
        }
    }
}
