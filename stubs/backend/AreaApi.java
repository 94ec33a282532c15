// Stand-in for the app's backend: the place names the profile's region picker offers (the app
// fetches the provinces once at its start and keeps them), their cities, and the districts of
// the direct-controlled cities, all from the data file areas.txt next to this class.
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;

import com.valrario.bike.transport.http.constant.HttpConstant;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class AreaApi {

    private final List<String> provinces = new ArrayList<>();
    private final List<String[]> cities = new ArrayList<>();// by province index

    AreaApi() {
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("backend.areas", "stubs/backend/areas.txt")),
                    StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (line.startsWith("#") || colon < 0) {
                    continue;
                }
                provinces.add(line.substring(0, colon).trim());
                cities.add(line.substring(colon + 1).trim().split("\\s*,\\s*"));
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read the area data", e);
        }
    }

    void routes() {
        // The app asks these hosts (ProvincesRequest, CitiesRequest), not HttpConstant.AREA_PROVINCES's.
        Backend.on("https://api.ridehub.example/bike/tools/area/provinces", this::provinces);
        Backend.on("https://api.ridehub.example/bike/tools/area/cities", this::cities);
        Backend.on(HttpConstant.AREA_AREAS, this::areas);
    }

    /** -> {list: [Province {provinceId, name}]} */
    private Object provinces(Call c) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < provinces.size(); i++) {
            list.add(obj("provinceId", i + 1, "name", provinces.get(i)));
        }
        return ok(obj("list", list, "hasNext", 0));
    }

    /** provinceId -> {list: [City {cityId, name}]}; city ids are provinceId * 100 + their place (from 1) */
    private Object cities(Call c) {
        int province = id(c.need("provinceId"));
        List<Object> list = new ArrayList<>();
        String[] names = cities.get(province - 1);
        for (int i = 0; i < names.length; i++) {
            list.add(obj("cityId", province * 100 + i + 1, "name", names[i]));
        }
        return ok(obj("list", list, "hasNext", 0));
    }

    /**
     * cityId -> {list: [Area {areaId, name}]}: the districts of a direct-controlled city, which the
     * app asks for by its province id (the same names the cities call answers for it).
     */
    private Object areas(Call c) {
        int province = id(c.need("cityId"));
        List<Object> list = new ArrayList<>();
        String[] names = cities.get(province - 1);
        for (int i = 0; i < names.length; i++) {
            list.add(obj("areaId", province * 100 + i + 1, "name", names[i]));
        }
        return ok(obj("list", list, "hasNext", 0));
    }

    private int id(String value) {
        try {
            int id = Integer.parseInt(value.trim());
            if (id >= 1 && id <= provinces.size()) {
                return id;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new Reject(AccountApi.FAILED);
    }
}
