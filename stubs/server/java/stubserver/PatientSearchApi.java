// Part of the backend stand-in (see StubServer): the calls of the patient's search, doctor details and booking, and provider cards.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.Store.Account;

public class PatientSearchApi {

    public static void register(Router r, final Store store) {
        r.post("customer/search-doc-by-csd", PatientSearchApi::searchDoctors);
        r.post("customer/get-doctor-availability", PatientSearchApi::availability);
        r.post("customer/create-doctor-appointment", PatientSearchApi::book);
        r.post("customer/collection-center-search", PatientSearchApi::searchLabs);
        r.post("list-nearest-collection-center", PatientSearchApi::nearestLabs);
        r.post("HCP/HcpSearch", PatientSearchApi::searchProviders);
        r.post("HCP/list-nearest-hcp", PatientSearchApi::nearestProviders);
    }

    // ---- doctors --------------------------------------------------------------------------------

    /**
     * Body {"doctor":{country, state, district, practice, department, hcp, start, limit, city}}: approved
     * doctors matching every non-empty filter (hcp: linked to that provider) and whose name, city or
     * department contains the text sent as "city". Answers a page and the total as a string.
     */
    static JSONObject searchDoctors(Req req) throws Exception {
        req.auth();
        Store s = req.store;
        JSONObject d = req.obj("doctor");
        String text = d.optString("city").trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Account a : s.accounts) {
            if (!a.role.equals(Store.ROLE_DOCTOR) || !a.confirm) continue;
            JSONObject p = a.profile;
            if (!matches(p, d, "country", "state", "district", "practice")) continue;
            if (!d.optString("department").isEmpty() && !d.optString("department").equals(p.optString("medical_department"))) continue;
            List<String> providers = providerNames(s, a.roleId);
            if (!d.optString("hcp").isEmpty() && !linkedProviders(s, a.roleId).contains(d.optString("hcp"))) continue;
            String department = name(s, "department", p.optString("medical_department"));
            String name = p.optString("first_name") + " " + p.optString("last_name");
            if (!text.isEmpty() && !(name.toLowerCase().contains(text) || p.optString("city").toLowerCase().contains(text)
                    || department.toLowerCase().contains(text))) continue;
            JSONObject o = new JSONObject();
            o.put("id", a.roleId);
            for (String k : new String[]{"first_name", "last_name", "qualification", "email", "mobile", "city", "land_phone", "description"})
                o.put(k, p.optString(k));
            o.put("medical_department", department);
            o.put("address_line1", p.optString("address_line_1"));
            o.put("address_line2", p.optString("address_line_2"));
            String g = p.optString("gender");
            o.put("gender", g.equals("1") ? "Male" : g.equals("2") ? "Female" : g.equals("3") ? "Other" : "");
            if (!p.optString("image_name").isEmpty()) o.put("image_name", p.optString("image_name"));
            JSONArray names = new JSONArray();
            for (String n : providers) names.put(new JSONObject().put("name", n));
            o.put("providername", names);
            rows.add(o);
        }
        return page(rows, d);
    }

    /** Provider role ids a doctor is linked with (accepted hcp_doctors rows). */
    static List<String> linkedProviders(Store s, int doctor) {
        List<String> out = new ArrayList<String>();
        for (JSONObject l : s.table("hcp_doctors"))
            if (l.optInt("doctor") == doctor && l.optInt("status") == 1) out.add(l.optString("hcp"));
        return out;
    }

    static List<String> providerNames(Store s, int doctor) {
        List<String> out = new ArrayList<String>();
        for (String hcp : linkedProviders(s, doctor)) {
            Account p = s.byRoleId(Store.ROLE_PROVIDER, hcp);
            if (p != null) out.add(p.profile.optString("name"));
        }
        return out;
    }

    /**
     * Body {"appointment":{doctor, date "yyyy-MM-dd", hcp}}: the doctor's consultation times on that
     * weekday (only at that provider's place when hcp is given), leaving out places where he is out of
     * station that day; none for a past day.
     */
    static JSONObject availability(Req req) throws Exception {
        req.auth();
        Store s = req.store;
        JSONObject a = req.obj("appointment");
        LocalDate date = date(a.optString("date"));
        if (date == null) return Router.error("Please choose a valid date");
        String doctor = a.optString("doctor"), hcp = a.optString("hcp");
        List<JSONObject> slots = new ArrayList<JSONObject>();
        if (!date.isBefore(LocalDate.now())) {
            for (JSONObject t : s.table("consult_times")) {
                if (!t.optString("doctor").equals(doctor) || t.optInt("weekday") != weekday(date)) continue;
                JSONObject loc = s.row("consult_locations", t.opt("location"));
                if (loc == null || (!hcp.isEmpty() && !hcp.equals(loc.optString("hcp")))) continue;
                if (outOfStation(s, doctor, loc.optString("id"), date)) continue;
                slots.add(t);
            }
        }
        Collections.sort(slots, new Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                return x.optString("start").compareTo(y.optString("start"));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject t : slots) {
            JSONObject o = new JSONObject();
            o.put("loc_name", s.row("consult_locations", t.opt("location")).optString("location"));
            o.put("start_time", t.optString("start"));
            o.put("end_time", t.optString("end"));
            o.put("consult_id", t.optInt("id"));
            out.put(o);
        }
        return Router.ok(out);
    }

    /** consult_times weekday: seed `weekday` ids, 1 Sunday ... 7 Saturday. */
    static int weekday(LocalDate date) {
        return date.getDayOfWeek().getValue() % 7 + 1;
    }

    static boolean outOfStation(Store s, String doctor, String location, LocalDate date) {
        for (JSONObject o : s.table("out_of_station")) {
            if (!o.optString("doctor").equals(doctor) || !o.optString("location").equals(location)) continue;
            LocalDate from = date(o.optString("date_from")), to = date(o.optString("date_to"));
            if (from != null && to != null && !date.isBefore(from) && !date.isAfter(to)) return true;
        }
        return false;
    }

    /**
     * Body {"appointment":{healthapp_id, doctor, consult_id, consult_date, request_time, health_problem}}:
     * stores a requested appointment (status 0) for the doctor's appointment requests, after checking
     * that the patient is the caller or a family member he acts for, and that the slot is the doctor's,
     * on that weekday, not past, not out of station, and holds the time.
     */
    static JSONObject book(Req req) throws Exception {
        Account caller = req.auth();
        Store s = req.store;
        JSONObject a = req.obj("appointment");
        Account patient = s.byRoleId(Store.ROLE_PATIENT, a.optString("healthapp_id"));
        if (patient == null || !PatientApi.mayActFor(s, caller, patient.username))
            return Router.error("You can't book an appointment for " + a.optString("healthapp_id"));
        JSONObject slot = s.row("consult_times", a.optString("consult_id"));
        if (slot == null || !slot.optString("doctor").equals(a.optString("doctor")))
            return Router.error("This consultation time is no longer available");
        LocalDate date = date(a.optString("consult_date"));
        if (date == null || date.isBefore(LocalDate.now())) return Router.error("Please choose a date from today on");
        if (weekday(date) != slot.optInt("weekday")) return Router.error("The doctor does not consult there on that day");
        LocalTime time = time(a.optString("request_time")), start = time(slot.optString("start")), end = time(slot.optString("end"));
        if (time == null || start == null || end == null || time.isBefore(start) || time.isAfter(end))
            return Router.error("Please choose a time between " + slot.optString("start") + " and " + slot.optString("end"));
        if (outOfStation(s, slot.optString("doctor"), slot.optString("location"), date))
            return Router.error("The doctor is out of station on that day");
        JSONObject row = new JSONObject();
        row.put("id", s.nextId("appointments"));
        row.put("doctor", slot.optInt("doctor"));
        row.put("patient", patient.username);
        row.put("consult_id", slot.optInt("id"));
        row.put("location", slot.optInt("location"));
        row.put("consult_date", date.toString());
        row.put("request_time", time.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        row.put("approve_time", "");
        row.put("health_problem", a.optString("health_problem"));
        row.put("status", 0);
        row.put("created", CoreApi.now());
        s.table("appointments").add(row);
        return Router.ok("Appointment request sent successfully");
    }

    // ---- labs -----------------------------------------------------------------------------------

    /**
     * Body {"collection_center":{start, limit, country, state, district, search, get_all_confirmed_labs}}:
     * approved labs (only collection centres unless get_all_confirmed_labs is "1") in the region whose
     * name or city contains the search text; a page and the total as a string.
     */
    static JSONObject searchLabs(Req req) throws Exception {
        req.auth();
        Store s = req.store;
        JSONObject c = req.obj("collection_center");
        String text = c.optString("search").trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Account a : labs(s, c.optString("get_all_confirmed_labs").equals("1"))) {
            JSONObject p = a.profile;
            if (!matches(p, c, "country", "state", "district")) continue;
            if (!text.isEmpty() && !(p.optString("lab_name").toLowerCase().contains(text)
                    || p.optString("city").toLowerCase().contains(text))) continue;
            JSONObject o = lab(s, a);
            o.put("address_line1", p.optString("address_line_1"));
            o.put("address_line2", p.optString("address_line_2"));
            rows.add(o);
        }
        return page(rows, c);
    }

    /**
     * Body {"laboritory":{longitude, latitude, distance (km), get_all_confirmed_labs}}: the approved labs
     * within that distance, nearest first, or status "failure".
     */
    static JSONObject nearestLabs(Req req) throws Exception {
        req.auth();
        Store s = req.store;
        JSONObject l = req.obj("laboritory");
        List<Account> near = new ArrayList<Account>();
        for (Account a : labs(s, l.optString("get_all_confirmed_labs").equals("1"))) near.add(a);
        near = nearest(near, l);
        if (near.isEmpty()) return Router.reply("failure", "No collection centers found within " + l.optDouble("distance") + " km");
        JSONArray out = new JSONArray();
        for (Account a : near) {
            JSONObject o = lab(s, a);
            o.put("address_line_1", a.profile.optString("address_line_1"));
            o.put("address_line_2", a.profile.optString("address_line_2"));
            out.put(o);
        }
        return Router.ok(out);
    }

    static List<Account> labs(Store s, boolean all) {
        List<Account> out = new ArrayList<Account>();
        for (Account a : s.accounts)
            if (a.role.equals(Store.ROLE_LAB) && a.confirm && (all || collectionCenter(a))) out.add(a);
        return out;
    }

    static boolean collectionCenter(Account lab) {
        return lab.profile.optString("collection_center_request").matches("1|true");
    }

    /** A lab as the lab lists read it; `collection_center` is a JSON boolean. */
    static JSONObject lab(Store s, Account a) throws Exception {
        JSONObject p = a.profile, o = new JSONObject();
        o.put("id", a.roleId);
        for (String k : new String[]{"lab_name", "contact_person_mobile", "contact_person_name", "start_time", "close_time", "city"})
            o.put(k, p.optString(k));
        o.put("collection_center", collectionCenter(a));
        o.put("facilities", CoreApi.names(s, "facility", p.optJSONArray("facilities")));
        return o;
    }

    // ---- providers ------------------------------------------------------------------------------------

    /**
     * Body {"hcp":{start, limit, country, state, district, id (provider type), search}}: approved
     * providers of that type in the region whose name or address contains the text; a page and the
     * total as a string.
     */
    static JSONObject searchProviders(Req req) throws Exception {
        req.auth();
        Store s = req.store;
        JSONObject h = req.obj("hcp");
        String text = h.optString("search").trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Account a : providers(s, h.optString("id"))) {
            JSONObject p = a.profile;
            if (!matches(p, h, "country", "state", "district")) continue;
            String where = (p.optString("name") + " " + p.optString("address_line_1") + " " + p.optString("address_line_2")).toLowerCase();
            if (!text.isEmpty() && !where.contains(text)) continue;
            rows.add(provider(s, a));
        }
        return page(rows, h);
    }

    /** Body {"hcp":{longitude, latitude, distance (km), id (provider type)}}: nearest first, or "failure". */
    static JSONObject nearestProviders(Req req) throws Exception {
        req.auth();
        Store s = req.store;
        JSONObject h = req.obj("hcp");
        List<Account> near = nearest(providers(s, h.optString("id")), h);
        if (near.isEmpty()) return Router.reply("failure", "No providers found within " + h.optDouble("distance") + " km");
        JSONArray out = new JSONArray();
        for (Account a : near) out.put(provider(s, a));
        return Router.ok(out);
    }

    static List<Account> providers(Store s, String type) {
        List<Account> out = new ArrayList<Account>();
        for (Account a : s.accounts)
            if (a.role.equals(Store.ROLE_PROVIDER) && a.confirm && (type.isEmpty() || type.equals(a.profile.optString("provider_type"))))
                out.add(a);
        return out;
    }

    /** A provider as the provider tabs read it: lists of facilities, extra phones and pictures. */
    static JSONObject provider(Store s, Account a) throws Exception {
        JSONObject p = a.profile, o = new JSONObject();
        o.put("id", a.roleId);
        o.put("health_care_provider_id", a.roleId);
        for (String k : new String[]{"name", "land_phone", "mobile", "address_line_1", "address_line_2", "email", "website",
                "description", "start_time", "close_time"})
            o.put(k, p.optString(k));
        o.put("username", a.username);
        String type = s.name("provider_type", p.optString("provider_type"));
        o.put("ProviderTypeName", type == null ? "" : type);
        for (String k : new String[]{"country", "state", "district"}) o.put(k, name(s, k, p.optString(k)));
        o.put("facilities", CoreApi.names(s, "provider_facility", p.optJSONArray("facilities")));
        o.put("land_phones", CoreApi.wrap(p.optJSONArray("optional_land_phone"), "land_phone_number"));
        o.put("mobiles", CoreApi.wrap(p.optJSONArray("optional_mobile"), "mobile_number"));
        JSONArray images = new JSONArray(), stored = p.optJSONArray("images");
        for (int i = 0; stored != null && i < stored.length(); i++)
            images.put(new JSONObject().put("file_name", stored.getJSONObject(i).optString("file_name")));
        o.put("images", images);
        return o;
    }

    // ---- helpers ------------------------------------------------------------------------------------

    /** True when every filter key that is not empty in the body equals the profile's value. */
    static boolean matches(JSONObject profile, JSONObject body, String... keys) {
        for (String k : keys)
            if (!body.optString(k).isEmpty() && !body.optString(k).equals(profile.optString(k))) return false;
        return true;
    }

    /** {"status":"success","data":{"count":"<total>","data":[rows from start, at most limit]}}. */
    static JSONObject page(List<JSONObject> rows, JSONObject body) throws Exception {
        int start = Math.max(0, body.optInt("start", 0)), limit = body.optInt("limit", 25);
        JSONArray data = new JSONArray();
        for (int i = start; i < rows.size() && i < start + limit; i++) data.put(rows.get(i));
        JSONObject o = new JSONObject();
        o.put("count", String.valueOf(rows.size()));
        o.put("data", data);
        return Router.ok(o);
    }

    /** Accounts whose profile latitude/longitude lie within body.distance km of body's point, nearest first. */
    static List<Account> nearest(List<Account> accounts, JSONObject body) {
        final double lat = body.optDouble("latitude"), lon = body.optDouble("longitude"), max = body.optDouble("distance");
        List<Account> out = new ArrayList<Account>();
        final List<Double> dist = new ArrayList<Double>();
        for (Account a : accounts) {
            double d = km(lat, lon, number(a.profile.optString("latitude")), number(a.profile.optString("longitude")));
            if (d <= max) {
                int i = 0;
                while (i < dist.size() && dist.get(i) <= d) i++;
                dist.add(i, d);
                out.add(i, a);
            }
        }
        return out;
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in km; NaN (never within reach) when a coordinate is missing. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static String name(Store s, String table, String id) {
        String n = s.name(table, id);
        return n == null ? "" : n;
    }

    static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** "H:mm" or "HH:mm:ss" as the screens send and store times. */
    static LocalTime time(String text) {
        try {
            String[] p = text.trim().split(":");
            return LocalTime.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p.length > 2 ? Integer.parseInt(p[2]) : 0);
        } catch (Exception e) {
            return null;
        }
    }
}
