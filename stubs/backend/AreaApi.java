// Stand-in for the app's backend: the place names the profile's region picker offers (the app
// fetches the provinces once at its start and keeps them).
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;

import java.util.ArrayList;
import java.util.List;

final class AreaApi {

    private static final String[] PROVINCES = {"Beijing", "Tianjin", "Hebei", "Shanxi", "Shanghai", "Jiangsu",
            "Zhejiang", "Anhui", "Fujian", "Shandong", "Henan", "Hubei", "Hunan", "Guangdong", "Sichuan", "Yunnan"};

    void routes() {
        // The app asks this host (ProvincesRequest), not HttpConstant.AREA_PROVINCES's.
        Backend.on("https://api.ridehub.example/bike/tools/area/provinces", this::provinces);
    }

    /** -> {list: [Province {provinceId, name}]} */
    private Object provinces(Call c) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < PROVINCES.length; i++) {
            list.add(obj("provinceId", i + 1, "name", PROVINCES[i]));
        }
        return ok(obj("list", list, "hasNext", 0));
    }
}
