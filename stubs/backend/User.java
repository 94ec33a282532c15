// Stand-in for the app's backend: one account and its profile (all values as the app sends them).
package backend;

import java.util.ArrayList;
import java.util.List;

final class User {

    final String id;// numeric, since the demo login answers it as a number
    String phone;
    String countryCode;
    String email;
    String password;

    String nickname;
    String photo;
    String signature;
    String gender;// "M" or "F"
    String height;
    String weight;
    String birthday;
    String age;
    String province;
    String provinceId;
    String city;
    String cityId;
    String area;
    String areaId;

    /** A demo account made by an experience key: the bike it may use and whose bike it is. */
    String experienceImei;
    String experienceOwnerId;

    /** The bikes (IMEIs) bound to this account, and the default one (null when none). */
    final List<String> bikes = new ArrayList<>();
    String defaultBike;

    User(String id) {
        this.id = id;
    }

    /** 1 once the first profile step (nickname and gender) is done. */
    int process1() {
        return !Backend.empty(nickname) && !Backend.empty(gender) ? 1 : 0;
    }

    /**
     * 1 once the second profile step (height, weight and birthday) is done: the app saves that
     * step first (user/v1/save) and sends nickname and gender after it.
     */
    int process2() {
        return !Backend.empty(height) && !Backend.empty(weight) && !Backend.empty(birthday) ? 1 : 0;
    }
}
