// Part of the backend stand-in (see StubServer): the calls of the health-care provider's screens
// (its record and pictures, its doctors and their consultation times, the appointments, notes and
// ratings at its places). Tables: hcp_doctors (this module's), consult_locations, consult_times,
// out_of_station, appointments, appointment_notes (DoctorApi's), ratings (PatientApi's).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Store.Account;

import static stubserver.CoreApi.now;
import static stubserver.DoctorApi.patientById;
import static stubserver.PatientApi.hhmm;

public class HospitalApi {

    public static void register(Router r, final Store store) {
        r.post("update-health-care-provider", HospitalApi::updateProvider);
        r.post("HCP/HcpNewImage", HospitalApi::newImage);
        r.post("HCP/HcpRemoveImage", HospitalApi::removeImage);

        r.get("HCP/HcpApprovedDoctors", req -> doctors(req, 1));
        r.get("HCP/HcpPendingDoctors", req -> doctors(req, 0));
        r.get("HCP/ShowDoctors", HospitalApi::showDoctors);
        r.post("HCP/HcpFindDoctor", HospitalApi::findDoctor);
        r.post("HCP/HcpAddDoctor", HospitalApi::addDoctor);
        r.post("HCP/DeleteDoctor", HospitalApi::deleteDoctor);

        r.post("HCP/doctor-consult-time-creation", HospitalApi::createConsultTime);
        r.post("HCP/doctor-consultation", HospitalApi::consultTimes);
        r.get("HCP/delete-doctor-consultation", HospitalApi::deleteConsultTime);

        r.post("HCP/appointment-requests-all", HospitalApi::appointments);
        r.get("HCP/appointment-status-update-all", HospitalApi::statusAll);
        r.get("HCP/appointment-request-status-update", HospitalApi::status);
        r.post("HCP/appointment-request-adjust", HospitalApi::adjust);

        r.post("HCP/appointment-add-note", HospitalApi::addNote);
        r.post("HCP/appointment-remove-note", HospitalApi::removeNote);
        r.get("HCP/note_list", HospitalApi::notes);
        r.get("HCP/doctor-note-images", HospitalApi::noteImages);
        r.post("HCP/feedbackList", HospitalApi::feedback);
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** The calling provider; other roles are refused. */
    static Account provider(Req req) throws Exception {
        Account a = req.auth();
        // answered as an error body, not 401/403, which the app would take for an expired token
        if (!a.role.equals(Store.ROLE_PROVIDER)) throw new Router.HttpError(200, Router.error("Only a health care provider can do this"));
        return a;
    }

    static String s(JSONObject o, String key) {
        Object v = o == null ? null : o.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    static String master(Store s, String table, String id) {
        String n = s.name(table, id);
        return n == null ? "" : n;
    }

    /** "yyyy-MM-dd" → "dd/MM/yyyy". */
    static String ddMMyyyy(String isoDate) throws Exception {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(in.parse(isoDate));
    }

    /** A date in the given pattern (lenient about padding) → "yyyy-MM-dd", or null. */
    static String iso(String date, String pattern) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(date.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    /** "H:mm" or "HH:mm[:ss]" → "HH:mm:ss", or null. */
    static String time(String t) {
        String[] p = t.trim().split(":");
        try {
            int h = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]);
            if (p.length < 2 || h < 0 || h > 23 || m < 0 || m > 59) return null;
            return String.format(Locale.US, "%02d:%02d:00", h, m);
        } catch (Exception e) {
            return null;
        }
    }

    static JSONObject find(Store s, String table, String key, Object value) {
        for (JSONObject r : s.table(table)) if (s(r, key).equals(String.valueOf(value))) return r;
        return null;
    }

    /** The provider ↔ doctor row, or null. */
    static JSONObject link(Store s, Account provider, String doctorId) {
        for (JSONObject r : s.table("hcp_doctors")) {
            if (s(r, "hcp").equals(String.valueOf(provider.roleId)) && s(r, "doctor").equals(doctorId)) return r;
        }
        return null;
    }

    /** Whether a consult_locations row (by id) is one of the provider's places. */
    static boolean ownPlace(Store s, Account provider, String locationId) {
        JSONObject place = s.row("consult_locations", locationId);
        return place != null && s(place, "hcp").equals(String.valueOf(provider.roleId));
    }

    /**
     * The provider's place for a linked doctor: the link's consult_locations row. The doctor
     * module makes it when the doctor accepts; when it is missing it is made here the same way,
     * from the provider's record.
     */
    static JSONObject place(Store s, Account provider, JSONObject link) throws Exception {
        JSONObject place = s.row("consult_locations", s(link, "location"));
        if (place != null) return place;
        JSONObject p = provider.profile;
        place = new JSONObject();
        place.put("id", s.nextId("consult_locations"));
        place.put("doctor", link.getInt("doctor"));
        place.put("location", s(p, "name"));
        place.put("contact_number", s(p, "land_phone").isEmpty() ? s(p, "mobile") : s(p, "land_phone"));
        place.put("address", (s(p, "address_line_1") + " " + s(p, "address_line_2")).trim());
        place.put("country", s(p, "country"));
        place.put("state", s(p, "state"));
        place.put("district", s(p, "district"));
        place.put("city", "");
        place.put("pincode", "");
        place.put("latitude", s(p, "latitude"));
        place.put("longitude", s(p, "longitude"));
        place.put("status", "0");
        place.put("hcp", provider.roleId);
        s.table("consult_locations").add(place);
        link.put("location", place.getInt("id"));
        return place;
    }

    /** A doctor as the provider's doctor lists read it. */
    static JSONObject doctorJson(Store s, Account doc) throws Exception {
        JSONObject p = doc.profile, o = new JSONObject();
        o.put("doc_id", String.valueOf(doc.roleId));
        o.put("first_name", s(p, "first_name"));
        o.put("last_name", s(p, "last_name"));
        String g = s(p, "gender");
        o.put("gender", g.equals("1") ? "Male" : g.equals("2") ? "Female" : g.equals("3") ? "Other" : "");
        o.put("mobile", s(p, "mobile"));
        o.put("email", s(p, "email"));
        o.put("qualification", s(p, "qualification"));
        // the doctor's screens keep the years of experience in address_line_2
        o.put("years_of_experience", s(p, "address_line_2"));
        o.put("medical_department", master(s, "department", s(p, "medical_department")));
        o.put("practice", master(s, "practice", s(p, "practice")));
        o.put("description", s(p, "description"));
        o.put("country", master(s, "country", s(p, "country")));
        o.put("state", master(s, "state", s(p, "state")));
        o.put("district", master(s, "district", s(p, "district")));
        o.put("city", s(p, "city"));
        o.put("pincode", s(p, "pincode"));
        o.put("address_line1", s(p, "address_line_1"));
        o.put("land_phone", s(p, "land_phone"));
        return o;
    }

    static String doctorName(Store s, String doctorId) {
        Account d = s.byRoleId(Store.ROLE_DOCTOR, doctorId);
        return d == null ? "" : s.displayName(d);
    }

    // ---- the provider's record and pictures --------------------------------------------------------

    /** Body {"hcp":{...}} as the provider's and the pharmacy's edit-profile screens send it. */
    static JSONObject updateProvider(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        JSONObject in = req.obj("hcp"), err = new JSONObject();
        String username = s(in, "username").trim(), mobile = s(in, "mobile"), email = s(in, "email");
        Account other = s.byUsername(username);
        if (username.isEmpty()) err.put("username", "This value should not be blank.");
        else if (username.contains(" ")) err.put("username", "Username must not contain spaces");
        else if (other != null && other != a) err.put("username", "Username already exist");
        for (Account x : s.find(Store.ROLE_PROVIDER, mobile, null)) {
            if (x != a && !mobile.isEmpty()) err.put("mobile", "Mobile number already registered for another provider");
        }
        for (Account x : s.find(Store.ROLE_PROVIDER, null, email)) {
            if (x != a && !email.isEmpty()) err.put("email", "Email id already exist");
        }
        if (err.length() > 0) return Router.error(err);
        for (String k : new String[]{"name", "email", "mobile", "land_phone", "address_line_1", "address_line_2", "country",
                "state", "district", "provider_type", "website", "description", "start_time", "close_time", "latitude", "longitude"}) {
            if (in.has(k)) a.profile.put(k, s(in, k));
        }
        for (String k : new String[]{"optional_land_phone", "optional_mobile", "facilities"}) {
            if (in.has(k)) a.profile.put(k, CoreApi.slNo(in.optJSONObject(k)));
        }
        a.username = username;
        return Router.ok(CoreApi.profile(s, a));
    }

    static JSONArray images(Account a) throws Exception {
        JSONArray images = a.profile.optJSONArray("images");
        if (images == null) {
            images = new JSONArray();
            a.profile.put("images", images);
        }
        return images;
    }

    /** Multipart: picture parts file[i] (or file). Answers all the account's pictures. */
    static JSONObject newImage(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        JSONArray images = images(a);
        int added = 0;
        for (Map.Entry<String, Req.Part> e : req.files.entrySet()) {
            if (!e.getKey().startsWith("file")) continue;
            JSONObject img = new JSONObject();
            img.put("id", s.nextId("provider_image"));
            img.put("file_name", s.saveUpload("healthCareProviderImages", e.getValue().filename, e.getValue().data));
            images.put(img);
            added++;
        }
        if (added == 0) return Router.error("Please choose a picture");
        return Router.ok(images);
    }

    /** Body {"hcp":{"image_id"}}. Answers the remaining pictures. */
    static JSONObject removeImage(Req req) throws Exception {
        Account a = provider(req);
        JSONArray images = images(a), left = new JSONArray();
        String id = s(req.obj("hcp"), "image_id");
        boolean found = false;
        for (int i = 0; i < images.length(); i++) {
            if (s(images.getJSONObject(i), "id").equals(id)) found = true;
            else left.put(images.getJSONObject(i));
        }
        if (!found) return Router.error("Image not found");
        a.profile.put("images", left);
        return Router.ok(left);
    }

    // ---- doctors -----------------------------------------------------------------------------------

    /** The provider's doctors with links of the given status (1 linked, 0 requested). */
    static JSONObject doctors(Req req, int status) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        JSONArray out = new JSONArray();
        for (JSONObject r : s.table("hcp_doctors")) {
            if (!s(r, "hcp").equals(String.valueOf(a.roleId)) || r.optInt("status", -1) != status) continue;
            Account doc = s.byRoleId(Store.ROLE_DOCTOR, s(r, "doctor"));
            if (doc == null) continue;
            JSONObject o = doctorJson(s, doc);
            o.put("hcp_id", String.valueOf(r.getInt("id")));
            out.put(o);
        }
        return Router.ok(out);
    }

    /** The linked doctors as the appointment and feedback filters read them: id, first_name. */
    static JSONObject showDoctors(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        JSONArray out = new JSONArray();
        for (JSONObject r : s.table("hcp_doctors")) {
            if (!s(r, "hcp").equals(String.valueOf(a.roleId)) || r.optInt("status", -1) != 1) continue;
            Account doc = s.byRoleId(Store.ROLE_DOCTOR, s(r, "doctor"));
            if (doc == null) continue;
            JSONObject o = new JSONObject();
            o.put("id", doc.roleId);
            o.put("first_name", s(doc.profile, "first_name"));
            out.put(o);
        }
        return Router.ok(out);
    }

    /** Body {"hcp":{"mobile","email"}}: approved doctors with that mobile and/or email, each with `approved`. */
    static JSONObject findDoctor(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        JSONObject in = req.obj("hcp");
        String mobile = s(in, "mobile").trim(), email = s(in, "email").trim();
        if (mobile.isEmpty() && email.isEmpty()) return Router.error("Please provide mobile number or email id");
        JSONArray out = new JSONArray();
        for (Account doc : s.find(Store.ROLE_DOCTOR, mobile, email)) {
            if (!doc.confirm) continue;
            JSONObject link = link(s, a, String.valueOf(doc.roleId));
            int status = link == null ? 2 : link.optInt("status", 2);
            JSONObject o = doctorJson(s, doc);
            o.put("approved", status == 1 ? "1" : status == 0 ? "2" : "0");
            out.put(o);
        }
        return Router.ok(out);
    }

    /** Body {"hcp":{"doctor"}}: a link request (status 0) the doctor sees among the pending providers. */
    static JSONObject addDoctor(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        String doctorId = s(req.obj("hcp"), "doctor");
        Account doc = s.byRoleId(Store.ROLE_DOCTOR, doctorId);
        if (doc == null || !doc.confirm) return Router.error("No such doctor");
        JSONObject link = link(s, a, doctorId);
        if (link != null && link.optInt("status") == 1) return Router.error("The doctor is already one of your doctors");
        if (link != null && link.optInt("status") == 0) return Router.error("A request has already been sent to this doctor");
        if (link != null) s.table("hcp_doctors").remove(link);
        link = new JSONObject();
        link.put("id", s.nextId("hcp_doctors"));
        link.put("hcp", a.roleId);
        link.put("doctor", doc.roleId);
        link.put("status", 0);
        link.put("location", "");
        link.put("created", now());
        s.table("hcp_doctors").add(link);
        return Router.ok("Request sent to Dr. " + s.displayName(doc));
    }

    /** Body {"hcp":{"hcp_id"}}: ends the link; the provider's place for the doctor and its times go too. */
    static JSONObject deleteDoctor(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        JSONObject link = s.row("hcp_doctors", s(req.obj("hcp"), "hcp_id"));
        if (link == null || !s(link, "hcp").equals(String.valueOf(a.roleId))) return Router.error("No such doctor");
        s.table("hcp_doctors").remove(link);
        String location = s(link, "location");
        if (!location.isEmpty()) {
            s.table("consult_locations").remove(s.row("consult_locations", location));
            for (Iterator<JSONObject> it = s.table("consult_times").iterator(); it.hasNext(); ) {
                if (s(it.next(), "location").equals(location)) it.remove();
            }
        }
        return Router.ok("Doctor removed");
    }

    // ---- consultation times of a linked doctor at the provider ----------------------------------------

    static String weekdayName(Store s, String id) {
        JSONObject w = s.row("weekday", id);
        return w == null ? "" : w.optString("weekday");
    }

    /** Body {"consultation":{"doctor","consult_starts_at","consult_ends_at","weekday":{"_sl_no_[i]":id}}}. */
    static JSONObject createConsultTime(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        JSONObject in = req.obj("consultation");
        String doctorId = s(in, "doctor");
        JSONObject link = link(s, a, doctorId);
        if (link == null || link.optInt("status") != 1) return Router.error("The doctor is not one of your doctors");
        String start = time(s(in, "consult_starts_at")), end = time(s(in, "consult_ends_at"));
        if (start == null || end == null) return Router.error("Please provide from time and to time");
        if (start.compareTo(end) >= 0) return Router.error("'From time' must be before 'to time'");
        JSONArray days = CoreApi.slNo(in.optJSONObject("weekday"));
        if (days.length() == 0) return Router.error("Please select Weekday details");
        for (int i = 0; i < days.length(); i++) {
            String day = days.getString(i);
            if (s.row("weekday", day) == null) return Router.error("No such weekday");
            for (JSONObject t : s.table("consult_times")) {
                if (s(t, "doctor").equals(doctorId) && s(t, "weekday").equals(day)
                        && start.compareTo(s(t, "end")) < 0 && s(t, "start").compareTo(end) < 0) {
                    return Router.error("The doctor already consults on " + weekdayName(s, day) + " from "
                            + hhmm(s(t, "start")) + " to " + hhmm(s(t, "end")));
                }
            }
        }
        JSONObject place = place(s, a, link);
        for (int i = 0; i < days.length(); i++) {
            JSONObject t = new JSONObject();
            t.put("id", s.nextId("consult_times"));
            t.put("doctor", Integer.parseInt(doctorId));
            t.put("location", place.getInt("id"));
            t.put("weekday", Integer.parseInt(days.getString(i)));
            t.put("start", start);
            t.put("end", end);
            s.table("consult_times").add(t);
        }
        return Router.ok("Consultation time created");
    }

    /** Body {"hcp":{"doctor"}}: the doctor's times at the provider's places. */
    static JSONObject consultTimes(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        String doctorId = s(req.obj("hcp"), "doctor");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject t : s.table("consult_times")) {
            if (s(t, "doctor").equals(doctorId) && ownPlace(s, a, s(t, "location"))) rows.add(t);
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                int c = x.optInt("weekday") - y.optInt("weekday");
                return c != 0 ? c : s(x, "start").compareTo(s(y, "start"));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject t : rows) {
            JSONObject place = s.row("consult_locations", s(t, "location"));
            JSONObject o = new JSONObject();
            o.put("consult_id", String.valueOf(t.getInt("id")));
            o.put("loc_name", s(place, "location"));
            o.put("address", s(place, "address"));
            o.put("contact_number", s(place, "contact_number"));
            o.put("con_start_at", hhmm(s(t, "start")));
            o.put("conEndsAt", hhmm(s(t, "end")));
            o.put("weekday", weekdayName(s, s(t, "weekday")));
            out.put(o);
        }
        return Router.ok(out);
    }

    /** GET .../<consult_id>: removes a time at one of the provider's places. Errors carry `message`. */
    static JSONObject deleteConsultTime(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        JSONObject t = s.row("consult_times", req.seg(0));
        JSONObject o = new JSONObject();
        if (t == null || !ownPlace(s, a, s(t, "location"))) {
            o.put("status", "error");
            o.put("message", "No such consultation time");
            return o;
        }
        s.table("consult_times").remove(t);
        o.put("status", "success");
        o.put("message", "Consultation time removed");
        return o;
    }

    // ---- appointments at the provider's places ---------------------------------------------------------

    /** The provider's appointment by id, or null. */
    static JSONObject appointment(Store s, Account a, String id) {
        JSONObject ap = s.row("appointments", id);
        return ap != null && ownPlace(s, a, s(ap, "location")) ? ap : null;
    }

    /** Body {"appointment":{start, limit, doctor ("" all), status, search}}. */
    static JSONObject appointments(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        JSONObject in = req.obj("appointment");
        String doctor = s(in, "doctor"), search = s(in, "search").trim().toLowerCase(Locale.ROOT);
        int status = in.optInt("status"), start = in.optInt("start"), limit = in.optInt("limit", 25);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject ap : s.table("appointments")) {
            if (ap.optInt("status", -1) != status || !ownPlace(s, a, s(ap, "location"))) continue;
            if (!doctor.isEmpty() && !s(ap, "doctor").equals(doctor)) continue;
            Account patient = s.byRoleId(Store.ROLE_PATIENT, s(ap, "patient"));
            String name = patient == null ? "" : s.displayName(patient);
            if (!search.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(search)
                    && !s(ap, "patient").toLowerCase(Locale.ROOT).contains(search)) continue;
            rows.add(ap);
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                int c = s(x, "consult_date").compareTo(s(y, "consult_date"));
                return c != 0 ? c : timeOf(x).compareTo(timeOf(y));
            }
        });
        JSONArray page = new JSONArray();
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            JSONObject ap = rows.get(i), o = new JSONObject();
            Account patient = s.byRoleId(Store.ROLE_PATIENT, s(ap, "patient"));
            JSONObject place = s.row("consult_locations", s(ap, "location"));
            o.put("request_id", String.valueOf(ap.getInt("id")));
            // the patient's role id, as the doctor module's labreport-list and this note_list take it
            o.put("patient_id", patient == null ? "" : String.valueOf(patient.roleId));
            o.put("healthapp_id", s(ap, "patient"));
            o.put("firstName", patient == null ? "" : s(patient.profile, "first_name"));
            o.put("lastName", patient == null ? "" : s(patient.profile, "last_name"));
            o.put("consultDate", ddMMyyyy(s(ap, "consult_date")));
            o.put("description", s(ap, "health_problem"));
            o.put("location_id", s(ap, "location"));
            o.put("location_name", s(place, "location"));
            o.put("doctor", s(ap, "doctor"));
            o.put("doctorname", doctorName(s, s(ap, "doctor")));
            o.put("requestTime", hhmm(s(ap, "request_time")));
            if (!s(ap, "approve_time").isEmpty()) o.put("approveTime", hhmm(s(ap, "approve_time")));
            page.put(o);
        }
        JSONObject data = new JSONObject();
        data.put("total", String.valueOf(rows.size()));
        data.put("data", page);
        return Router.ok(data);
    }

    static String timeOf(JSONObject ap) {
        return s(ap, "approve_time").isEmpty() ? s(ap, "request_time") : s(ap, "approve_time");
    }

    /** Moves one appointment from status `from` to `to`, as the provider's screens allow. */
    static boolean move(JSONObject ap, int to) throws Exception {
        int from = ap.optInt("status", -1);
        boolean allowed = (from == 0 && (to == 1 || to == 2)) || (from == 1 && (to == 2 || to == 4));
        if (!allowed) return false;
        ap.put("status", to);
        if (to == 1 && s(ap, "approve_time").isEmpty()) ap.put("approve_time", s(ap, "request_time"));
        return true;
    }

    /** GET .../<d-M-yyyy>?status=S[&doctor=D]&previous_status=P: every matching appointment of that day. */
    static JSONObject statusAll(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        String day = iso(req.seg(0), "d-M-yyyy");
        if (day == null) return Router.error("Please choose a date");
        int to, from;
        try {
            to = Integer.parseInt(req.param("status"));
            from = Integer.parseInt(req.param("previous_status"));
        } catch (NumberFormatException e) {
            return Router.error("No such status");
        }
        String doctor = req.param("doctor");
        int changed = 0;
        for (JSONObject ap : s.table("appointments")) {
            if (!s(ap, "consult_date").equals(day) || ap.optInt("status", -1) != from || !ownPlace(s, a, s(ap, "location"))) continue;
            if (!doctor.isEmpty() && !s(ap, "doctor").equals(doctor)) continue;
            if (move(ap, to)) changed++;
        }
        if (changed == 0) return Router.error("No appointments on " + ddMMyyyy(day));
        JSONObject data = new JSONObject();
        data.put("date", ddMMyyyy(day));
        data.put("count", changed);
        return Router.ok(data);
    }

    /** GET .../<request id>/<status>: 1 approve, 2 decline or cancel, 4 visited. */
    static JSONObject status(Req req) throws Exception {
        Account a = provider(req);
        JSONObject ap = appointment(req.store, a, req.seg(0));
        if (ap == null) return Router.error("No such appointment");
        int to;
        try {
            to = Integer.parseInt(req.seg(1));
        } catch (NumberFormatException e) {
            return Router.error("No such status");
        }
        if (!move(ap, to)) return Router.error("The appointment can't be changed so");
        return Router.ok("Appointment updated");
    }

    /**
     * Body {"appointment":{"adjust_date":"dd/MM/yyyy","adjust_time":"H:mm","request_id"}}: only to a
     * day and time the doctor consults at the appointment's place, and not out of station there.
     */
    static JSONObject adjust(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        JSONObject in = req.obj("appointment");
        JSONObject ap = appointment(s, a, s(in, "request_id"));
        if (ap == null) return Router.error("No such appointment");
        String day = iso(s(in, "adjust_date"), "dd/MM/yyyy"), at = time(s(in, "adjust_time"));
        if (day == null || at == null) return Router.error("Please choose a date and time");
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day));
        String weekday = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        JSONObject slot = null;
        for (JSONObject t : s.table("consult_times")) {
            if (s(t, "doctor").equals(s(ap, "doctor")) && s(t, "location").equals(s(ap, "location"))
                    && s(t, "weekday").equals(weekday) && s(t, "start").compareTo(at) <= 0 && at.compareTo(s(t, "end")) < 0) {
                slot = t;
            }
        }
        for (JSONObject o : s.table("out_of_station")) {
            if (s(o, "doctor").equals(s(ap, "doctor")) && s(o, "location").equals(s(ap, "location"))
                    && s(o, "date_from").compareTo(day) <= 0 && day.compareTo(s(o, "date_to")) <= 0) slot = null;
        }
        if (slot == null) return Router.error("No consultation available on that day and time");
        ap.put("consult_date", day);
        ap.put("approve_time", at);
        ap.put("consult_id", slot.getInt("id"));
        return Router.ok("Appointment adjusted");
    }

    // ---- notes on visited appointments --------------------------------------------------------------

    /** Multipart POST .../<appointment id>: text `remark`, files file[i]. */
    static JSONObject addNote(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        JSONObject ap = appointment(s, a, req.seg(0));
        if (ap == null) return Router.error("No such appointment");
        if (ap.optInt("status") != 4) return Router.error("Notes can only be added to visited appointments");
        String remark = req.param("remark").trim();
        JSONArray images = new JSONArray();
        for (Map.Entry<String, Req.Part> e : req.files.entrySet()) {
            if (!e.getKey().startsWith("file")) continue;
            JSONObject img = new JSONObject();
            img.put("id", s.nextId("appointment_note_image"));
            img.put("fileName", s.saveUpload("doctorNotes", e.getValue().filename, e.getValue().data));
            images.put(img);
        }
        if (remark.isEmpty() && images.length() == 0) return Router.error("Please write a note or add a file");
        JSONObject note = new JSONObject();
        note.put("id", s.nextId("appointment_notes"));
        note.put("appointment", ap.getInt("id"));
        note.put("doctor", ap.getInt("doctor"));
        note.put("patient", s(ap, "patient"));
        note.put("note", remark);
        note.put("created", now());
        note.put("images", images);
        s.table("appointment_notes").add(note);
        return Router.ok("Note added");
    }

    /** The note when it is on one of the provider's appointments, else null. */
    static JSONObject note(Store s, Account a, String id) {
        JSONObject note = s.row("appointment_notes", id);
        return note != null && appointment(s, a, s(note, "appointment")) != null ? note : null;
    }

    /** POST .../<note id>: answers status and message. */
    static JSONObject removeNote(Req req) throws Exception {
        Account a = provider(req);
        JSONObject note = note(req.store, a, req.seg(0)), o = new JSONObject();
        if (note == null) {
            o.put("status", "error");
            o.put("message", "No such note");
        } else {
            req.store.table("appointment_notes").remove(note);
            o.put("status", "success");
            o.put("message", "Note deleted");
        }
        return o;
    }

    /** GET .../<patient role id>?search=<yyyy-MM-dd or "">&doctor=<doctor id>: the doctor's notes here. */
    static JSONObject notes(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        Account p = patientById(s, req.seg(0));
        if (p == null) return Router.error("Patient not found");
        String patient = p.username, doctor = req.param("doctor"), search = req.param("search").trim();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject note : s.table("appointment_notes")) {
            JSONObject ap = appointment(s, a, s(note, "appointment"));
            if (ap == null || !s(note, "patient").equalsIgnoreCase(patient)) continue;
            if (!doctor.isEmpty() && !s(note, "doctor").equals(doctor)) continue;
            if (!search.isEmpty() && !s(ap, "consult_date").equals(search)) continue;
            rows.add(note);
        }
        JSONArray out = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject note = rows.get(i), ap = s.row("appointments", s(note, "appointment")), o = new JSONObject();
            o.put("note_id", String.valueOf(note.getInt("id")));
            o.put("consultDate", ddMMyyyy(s(ap, "consult_date")));
            o.put("note", s(note, "note"));
            o.put("approveTime", hhmm(timeOf(ap)));
            o.put("appointment_id", String.valueOf(ap.getInt("id")));
            JSONArray images = note.optJSONArray("images");
            o.put("image_count", String.valueOf(images == null ? 0 : images.length()));
            out.put(o);
        }
        return Router.ok(out);
    }

    /** GET .../<note id>: the note's files [{fileName, id}]. */
    static JSONObject noteImages(Req req) throws Exception {
        Account a = provider(req);
        JSONObject note = note(req.store, a, req.seg(0));
        if (note == null) return Router.error("No such note");
        JSONArray images = note.optJSONArray("images");
        return Router.ok(images == null ? new JSONArray() : images);
    }

    // ---- patients' ratings of appointments here -------------------------------------------------------

    /** Body {"hcp":{start, limit, doctor ("" all)}}: data {count, data[]}. */
    static JSONObject feedback(Req req) throws Exception {
        Account a = provider(req);
        Store s = req.store;
        JSONObject in = req.obj("hcp");
        String doctor = s(in, "doctor");
        int start = in.optInt("start"), limit = in.optInt("limit", 25);
        List<JSONObject[]> rows = new ArrayList<JSONObject[]>();
        for (JSONObject r : s.table("ratings")) {
            JSONObject ap = appointment(s, a, s(r, "appointment"));
            if (ap == null || (!doctor.isEmpty() && !s(ap, "doctor").equals(doctor))) continue;
            rows.add(new JSONObject[]{r, ap});
        }
        JSONArray page = new JSONArray();
        for (int i = rows.size() - 1 - start; i >= 0 && i > rows.size() - 1 - start - limit; i--) {
            JSONObject r = rows.get(i)[0], ap = rows.get(i)[1], o = new JSONObject();
            o.put("consult_date", ddMMyyyy(s(ap, "consult_date")));
            o.put("location", s(s.row("consult_locations", s(ap, "location")), "location"));
            o.put("feedback", s(r, "feedback"));
            o.put("title", s(r, "title"));
            o.put("rating", String.valueOf(r.optDouble("rating", 0)));
            o.put("doctorname", doctorName(s, s(ap, "doctor")));
            page.put(o);
        }
        JSONObject data = new JSONObject();
        data.put("count", String.valueOf(rows.size()));
        data.put("data", page);
        return Router.ok(data);
    }
}
