// Stand-in for the app's backend: accounts. Phone registration with SMS codes, password and
// third-party login, password recovery, logout, the demo (experience) login and the profile steps.
package backend;

import static backend.Backend.empty;
import static backend.Backend.obj;
import static backend.Backend.ok;

import com.valrario.bike.transport.http.constant.HttpConstant;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {

    // Answer codes of this area besides 1 (success) and the 70x session codes
    static final int FAILED = 0;// a field is missing or not valid
    static final int NOT_FOUND = 2;// no account with that phone, or no such experience key
    static final int PHONE_TAKEN = 3;// the phone is already registered
    static final int WRONG_PASSWORD = 4;
    static final int WRONG_SMS_CODE = 5;// wrong or expired SMS code
    static final int NICKNAME_TAKEN = 6;
    static final int RESET_TOKEN_INVALID = 7;// the password-reset token is wrong or expired
    static final int THIRD_TAKEN = 8;// that QQ, WeChat or Weibo account is bound to another rider

    private static final long SMS_VALID_MS = 10 * 60 * 1000;
    private static final long RESET_VALID_MS = 30 * 60 * 1000;
    private static final List<String> THIRD_TYPES = Arrays.asList("qq", "weibo", "weixin");

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byThirdAccount = new HashMap<>();// "type:thirdId"
    private final Map<String, String> smsCodes = new HashMap<>();// phone -> last code sent
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private final Map<String, Boolean> smsUsed = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();// phone -> token
    private final Map<String, Long> resetIssuedAt = new HashMap<>();
    private final Map<String, String[]> experienceKeys = new HashMap<>();// key -> {owner id, imei}
    private int nextUserId = 10001;

    void routes() {
        Backend.on(HttpConstant.Login.PHONENUM_CHECK, this::phoneCheck);
        Backend.on(HttpConstant.Login.SMS_VALIDATE_SEND, this::smsSend);
        Backend.on(HttpConstant.Login.SMS_VALIDATE_SEND_REG, this::smsSendRegistered);
        Backend.on(HttpConstant.Login.SMS_VALIDATE, this::smsValidate);
        Backend.on(HttpConstant.Login.USER_REG, this::register);
        Backend.on(HttpConstant.Login.LOGIN, this::login);
        Backend.on(HttpConstant.Login.THIRD_LOGIN, this::thirdLogin);
        Backend.on(HttpConstant.Login.PASSWORD_FORGET, this::passwordForget);
        Backend.on(HttpConstant.Login.PASSWORD_RESET, this::passwordReset);
        Backend.on(HttpConstant.Login.PASSWORD_UPDATE, this::passwordUpdate);
        Backend.on(HttpConstant.Login.LOGOUT, this::logout);
        Backend.on(HttpConstant.Login.USER_NICKNAME_CHECK, this::nicknameCheck);
        Backend.on(HttpConstant.Experience.EXPERIENCE_KEY, this::experienceKey);
        Backend.on(HttpConstant.Experience.EXPERIENCE_LOGIN, this::experienceLogin);
        Backend.on(HttpConstant.Experience.EXPERIENCE_LOGOUT, this::experienceLogout);
        Backend.on(HttpConstant.User.USER_UPDATE, this::userUpdate);
        Backend.on(HttpConstant.User.USER_SAVE, this::userSave);
        Backend.on(HttpConstant.User.USER_BIND_PHONE, this::bindPhone);
        Backend.on(HttpConstant.User.USER_THIRD_BIND, this::thirdBind);
        Backend.on(HttpConstant.User.USER_BIND_THIRD_DEL, this::thirdDelete);
    }

    /** The account with that id, or null. */
    User user(String id) {
        return users.get(id);
    }

    /** The account with that phone, or null. */
    /** Every account (RecordApi recommends and searches riders among them). */
    java.util.Collection<User> users() {
        return users.values();
    }

    User userByPhone(String phone) {
        return byPhone.get(phone);
    }

    String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---- phone, SMS

    /** phone(, countryCode) -> {exist: 1 when registered} */
    private Object phoneCheck(Call c) {
        return ok(obj("exist", byPhone.containsKey(c.need("phone")) ? 1 : 0));
    }

    /** phone -> sends a new code to any phone */
    private Object smsSend(Call c) {
        sendSms(c.need("phone"));
        return ok();
    }

    /** phone(, countryCode) -> sends a new code to a registered phone (password recovery) */
    private Object smsSendRegistered(Call c) {
        String phone = c.need("phone");
        if (!byPhone.containsKey(phone)) {
            throw new Reject(NOT_FOUND);
        }
        sendSms(phone);
        return ok();
    }

    /** phone, smsVerifyCode -> checks the code without using it up */
    private Object smsValidate(Call c) {
        checkSms(c.need("phone"), c.need("smsVerifyCode"), false);
        return ok();
    }

    private void sendSms(String phone) {
        String code = String.format("%04d", Backend.random(10000));// the app takes 4 digits
        smsCodes.put(phone, code);
        smsSentAt.put(phone, System.currentTimeMillis());
        smsUsed.put(phone, false);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
    }

    private void checkSms(String phone, String code, boolean useUp) {
        Long sentAt = smsSentAt.get(phone);
        if (sentAt == null || smsUsed.get(phone) || System.currentTimeMillis() - sentAt > SMS_VALID_MS
                || !smsCodes.get(phone).equals(code.trim())) {
            throw new Reject(WRONG_SMS_CODE);
        }
        if (useUp) {
            smsUsed.put(phone, true);
        }
    }

    // ---- registration and login

    /** phone, password, smsVerifyCode(, countryCode, email) -> LoginResp and a new session */
    private Object register(Call c) {
        String phone = c.need("phone");
        String password = c.need("password");
        String code = c.need("smsVerifyCode");
        if (byPhone.containsKey(phone)) {
            throw new Reject(PHONE_TAKEN);
        }
        checkSms(phone, code, true);
        User u = newUser();
        u.phone = phone;
        u.password = password;
        u.countryCode = empty(c.param("countryCode")) ? "86" : c.param("countryCode");
        u.email = c.param("email");
        byPhone.put(phone, u);
        Backend.openSession(c, u.id);
        return ok(loginResp(u));
    }

    /** phone, password(, countryCode) -> LoginResp and a new session */
    private Object login(Call c) {
        User u = byPhone.get(c.need("phone"));
        String password = c.need("password");
        if (u == null) {
            throw new Reject(NOT_FOUND);
        }
        if (!password.equals(u.password)) {
            throw new Reject(WRONG_PASSWORD);
        }
        Backend.openSession(c, u.id);
        return ok(loginResp(u));
    }

    /** accountType (qq, weibo, weixin), thirdId, accessToken -> LoginResp; a new id makes an account */
    private Object thirdLogin(Call c) {
        String type = c.need("accountType");
        String thirdId = c.need("thirdId");
        c.need("accessToken");// the provider's token; the provider is not reachable from here
        if (!THIRD_TYPES.contains(type)) {
            throw new Reject(FAILED);
        }
        String key = type + ":" + thirdId;
        User u = byThirdAccount.get(key);
        if (u == null) {
            u = newUser();
            byThirdAccount.put(key, u);
        }
        Backend.openSession(c, u.id);
        return ok(loginResp(u));
    }

    private User newUser() {
        User u = new User(String.valueOf(nextUserId++));
        users.put(u.id, u);
        return u;
    }

    private static Map<String, Object> loginResp(User u) {
        return obj("userId", u.id, "nickName", u.nickname, "photo", u.photo, "phone", u.phone,
                "process", u.process1(), "process2", u.process2());
    }

    /** Ends the caller's session. */
    private Object logout(Call c) {
        Backend.closeSession(Backend.session(c));
        return ok();
    }

    // ---- passwords

    /** phone, smsVerifyCode -> {bikeToken}: the token for the password reset */
    private Object passwordForget(Call c) {
        String phone = c.need("phone");
        String code = c.need("smsVerifyCode");
        if (!byPhone.containsKey(phone)) {
            throw new Reject(NOT_FOUND);
        }
        checkSms(phone, code, true);
        String token = Backend.token();
        resetTokens.put(phone, token);
        resetIssuedAt.put(phone, System.currentTimeMillis());
        return ok(obj("bikeToken", token));
    }

    /** phone, bikeToken (from passwordForget), newPassword */
    private Object passwordReset(Call c) {
        String phone = c.need("phone");
        String token = c.need("bikeToken");
        String newPassword = c.need("newPassword");
        Long issuedAt = resetIssuedAt.get(phone);
        if (issuedAt == null || System.currentTimeMillis() - issuedAt > RESET_VALID_MS
                || !token.equals(resetTokens.get(phone))) {
            throw new Reject(RESET_TOKEN_INVALID);
        }
        resetTokens.remove(phone);
        resetIssuedAt.remove(phone);
        byPhone.get(phone).password = newPassword;
        return ok();
    }

    /** password (the current one), newPassword; needs a session */
    private Object passwordUpdate(Call c) {
        User u = users.get(Backend.session(c).userId);
        String password = c.need("password");
        String newPassword = c.need("newPassword");
        if (!password.equals(u.password)) {
            throw new Reject(WRONG_PASSWORD);
        }
        u.password = newPassword;
        return ok();
    }

    // ---- profile

    /** nickname -> 1 when no other account has it */
    private Object nicknameCheck(Call c) {
        Session s = Backend.sessionOrNull(c);
        checkNickname(c.need("nickname"), s == null ? null : s.userId);
        return ok();
    }

    private void checkNickname(String nickname, String ownId) {
        for (User other : users.values()) {
            if (!other.id.equals(ownId) && nickname.trim().equals(other.nickname)) {
                throw new Reject(NICKNAME_TAKEN);
            }
        }
    }

    /** Any of photo, nickname, signature, gender, height, weight, birthday, province(Id), city(Id), area(Id) -> ProcessResp */
    private Object userUpdate(Call c) {
        User u = users.get(Backend.session(c).userId);
        String nickname = c.param("nickname");
        if (!empty(nickname)) {
            checkNickname(nickname, u.id);
            u.nickname = nickname.trim();
        }
        if (c.param("photo") != null) {
            u.photo = c.param("photo");
        }
        if (c.param("signature") != null) {
            u.signature = c.param("signature");
        }
        if (c.param("gender") != null) {
            u.gender = c.param("gender");
        }
        if (c.param("height") != null) {
            u.height = c.param("height");
        }
        if (c.param("weight") != null) {
            u.weight = c.param("weight");
        }
        if (c.param("birthday") != null) {
            u.birthday = c.param("birthday");
        }
        if (c.param("province") != null) {
            u.province = c.param("province");
        }
        if (c.param("provinceId") != null) {
            u.provinceId = c.param("provinceId");
        }
        if (c.param("city") != null) {
            u.city = c.param("city");
        }
        if (c.param("cityId") != null) {
            u.cityId = c.param("cityId");
        }
        if (c.param("area") != null) {
            u.area = c.param("area");
        }
        if (c.param("areaId") != null) {
            u.areaId = c.param("areaId");
        }
        return ok(processResp(u));
    }

    /** height, weight, age, birthday (the registration's body data) -> ProcessResp */
    private Object userSave(Call c) {
        User u = users.get(Backend.session(c).userId);
        u.height = c.need("height");
        u.weight = c.need("weight");
        u.birthday = c.need("birthday");
        u.age = c.param("age");
        return ok(processResp(u));
    }

    private static Map<String, Object> processResp(User u) {
        return obj("process1", u.process1(), "process2", u.process2());
    }

    // ---- phone and social bindings

    /**
     * phone, smsVerifyCode, password; needs a session -> binds the phone to the caller, or replaces
     * the one it has. An account with a password must give it; one without (signed in through QQ,
     * WeChat or Weibo) sets it with this.
     */
    private Object bindPhone(Call c) {
        User u = users.get(Backend.session(c).userId);
        String phone = c.need("phone");
        String code = c.need("smsVerifyCode");
        String password = c.need("password");
        User owner = byPhone.get(phone);
        if (owner != null && owner != u) {
            throw new Reject(PHONE_TAKEN);
        }
        if (u.password != null && !u.password.equals(password)) {
            throw new Reject(WRONG_PASSWORD);
        }
        checkSms(phone, code, true);
        if (u.phone != null) {
            byPhone.remove(u.phone);
        }
        u.phone = phone;
        u.password = password;
        byPhone.put(phone, u);
        return ok();
    }

    /** thirdId, accountType (qq, weibo, weixin); needs a session -> binds that account to the caller */
    private Object thirdBind(Call c) {
        User u = users.get(Backend.session(c).userId);
        String type = thirdType(c);
        String key = type + ":" + c.need("thirdId").trim();
        User owner = byThirdAccount.get(key);
        if (owner != null && owner != u) {
            throw new Reject(THIRD_TAKEN);
        }
        String old = thirdId(u, type);
        if (old != null) {
            byThirdAccount.remove(type + ":" + old);
        }
        byThirdAccount.put(key, u);
        return ok();
    }

    /** thirdId, accountType; needs a session -> the caller's binding of that kind is removed */
    private Object thirdDelete(Call c) {
        User u = users.get(Backend.session(c).userId);
        String type = thirdType(c);
        String key = type + ":" + c.need("thirdId").trim();
        if (byThirdAccount.get(key) != u) {
            throw new Reject(NOT_FOUND);
        }
        byThirdAccount.remove(key);
        return ok();
    }

    private static String thirdType(Call c) {
        String type = c.need("accountType");
        if (!THIRD_TYPES.contains(type)) {
            throw new Reject(FAILED);
        }
        return type;
    }

    /** The id of the rider's bound account of that kind (qq, weibo, weixin), or null. */
    String thirdId(User u, String type) {
        for (Map.Entry<String, User> e : byThirdAccount.entrySet()) {
            if (e.getValue() == u && e.getKey().startsWith(type + ":")) {
                return e.getKey().substring(type.length() + 1);
            }
        }
        return null;
    }

    // ---- demo (experience) login: a bike owner hands out a key for one bike

    /** imei -> {experienceKey}: a 10-character key (the app's scanner takes 10) for the caller's bike */
    private Object experienceKey(Call c) {
        Session s = Backend.session(c);
        String imei = c.need("imei");
        Backend.devices.lend(s.userId, imei);
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String key;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                sb.append(chars.charAt(Backend.random(chars.length())));
            }
            key = sb.toString();
        } while (experienceKeys.containsKey(key));
        experienceKeys.put(key, new String[] {s.userId, imei});
        return ok(obj("experienceKey", key));
    }

    /** experienceKey -> {userId} of a new demo account, and its ExperienceToken */
    private Object experienceLogin(Call c) {
        String[] ownerAndImei = experienceKeys.get(c.need("experienceKey").trim());
        if (ownerAndImei == null || !Backend.devices.lent(ownerAndImei[1])) {
            throw new Reject(NOT_FOUND);
        }
        User u = newUser();
        u.experienceOwnerId = ownerAndImei[0];
        u.experienceImei = ownerAndImei[1];
        Backend.openExperience(c, u.id);
        return ok(obj("userId", Integer.parseInt(u.id)));
    }

    /** Ends the caller's demo session. */
    private Object experienceLogout(Call c) {
        Backend.closeSession(Backend.experienceSession(c));
        return ok();
    }
}
