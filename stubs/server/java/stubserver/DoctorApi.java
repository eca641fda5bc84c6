// Part of the backend stand-in (see StubServer): the calls of the doctor's screens. Stands in for
// the service's doctor part: consultation places, weekly times, out of station, calendars,
// appointments and their notes, the doctor's provider links, profile update, patients and the
// reports they let the doctor see. Tables: consult_locations, consult_times, out_of_station,
// appointments, appointment_notes; hcp_doctors, my_doctors, privileges, ratings, lab_reports read.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.Store.Account;

import static stubserver.CoreApi.now;

public class DoctorApi {

    static final String LOCATIONS = "consult_locations", TIMES = "consult_times", OUT = "out_of_station",
            APPOINTMENTS = "appointments", NOTES = "appointment_notes", LINKS = "hcp_doctors";

    public static void register(Router r, final Store store) {
        // consultation places
        r.get("doctor/my-consult-locations", DoctorApi::myLocations);
        r.post("doctor/consult-location-creation", DoctorApi::createLocation);
        r.post("doctor/consult-location-edit", DoctorApi::editLocation);
        r.get("doctor/consult-location-delete", DoctorApi::deleteLocation);
        // weekly times, out of station
        r.get("doctor/my-consultations", DoctorApi::myConsultations);
        r.post("doctor/consult-time-creation", DoctorApi::createConsultTime);
        r.get("doctor/delete-my-consultation", DoctorApi::deleteConsultTime);
        r.post("doctor/outof-station-creation", DoctorApi::createOutOfStation);
        r.get("doctor/outof-stations-list", DoctorApi::outOfStationList);
        r.post("doctor/outof-station-cancellation", DoctorApi::cancelOutOfStation);
        // calendars
        r.get("doctor/my-calender", DoctorApi::myCalendar);
        r.get("doctor/my-location-calender-dates", DoctorApi::locationCalendar);
        r.get("doctor/my-calender-dates", DoctorApi::bookableDays);
        // appointments and notes
        r.post("doctor/appointment-requests-all", DoctorApi::appointments);
        r.get("doctor/appointment-request-status-update", DoctorApi::statusUpdate);
        r.get("doctor/appointment-status-update-all", DoctorApi::statusUpdateAll);
        r.post("doctor/appointment-request-adjust", DoctorApi::adjust);
        r.post("doctor/appointment-add-note", DoctorApi::addNote);
        r.post("doctor/appointment-remove-note", DoctorApi::removeNote);
        r.get("doctor/note_list", DoctorApi::noteList);
        r.get("doctor/doctor-note-images", DoctorApi::noteImages);
        r.post("doctor/appointment-feedback-list", DoctorApi::feedbackList);
        // patients and reports
        r.get("doctor/patients-set-my-doctor", DoctorApi::myPatients);
        r.get("doctor/labreport-patients-list", DoctorApi::reportPatients);
        r.post("doctor/labreport-list", DoctorApi::reportList);
        // provider links
        r.get("HCP/ApprovedHcpList", req -> hcpList(req, 1));
        r.get("HCP/PendingHcpList", req -> hcpList(req, 0));
        r.post("HCP/DeleteHcp", DoctorApi::quitHcp);
        r.post("HCP/HcpDoctorApproveCancel", DoctorApi::answerHcp);
        // profile
        r.post("doctor-update", DoctorApi::updateProfile);
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** The caller, who must be a doctor (403 otherwise). */
    static Account doctor(Req req) throws Exception {
        Account a = req.auth();
        if (!a.role.equals(Store.ROLE_DOCTOR)) throw new Router.HttpError(403, Router.error("Only a doctor may do this"));
        return a;
    }

    /** The doctor a call is about: the `doctor` query parameter (patients, providers), else the calling doctor. */
    static int doctorId(Req req) throws Exception {
        Account a = req.auth();
        if (!req.param("doctor").isEmpty()) return Integer.parseInt(req.param("doctor"));
        if (!a.role.equals(Store.ROLE_DOCTOR)) throw new Router.HttpError(403, Router.error("Doctor missing"));
        return a.roleId;
    }

    static List<JSONObject> rows(Store s, String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : s.table(table)) if (r.optString(key).equals(String.valueOf(value))) out.add(r);
        return out;
    }

    /** A row of the table that belongs to this doctor, or null. */
    static JSONObject own(Store s, String table, Object id, int doctor) {
        JSONObject r = s.row(table, id);
        return r != null && r.optInt("doctor") == doctor ? r : null;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** "d/M/yyyy", "dd/MM/yyyy", "d-M-yyyy" or "yyyy-MM-dd" → "yyyy-MM-dd"; null when not a date. */
    static String ymd(String text) {
        String[] p = text.trim().split("[/-]");
        if (p.length != 3) return null;
        try {
            int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]), c = Integer.parseInt(p[2]);
            int y = p[0].length() == 4 ? a : c, m = b, d = p[0].length() == 4 ? c : a;
            if (m < 1 || m > 12 || d < 1 || d > 31) return null;
            return String.format("%04d-%02d-%02d", y, m, d);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd" → "dd/MM/yyyy". */
    static String dmy(String ymd) {
        String[] p = ymd.split("-");
        return p.length == 3 ? p[2] + "/" + p[1] + "/" + p[0] : ymd;
    }

    /** "H:mm" or "HH:mm:ss" → "HH:mm:ss"; null when not a time. */
    static String hms(String text) {
        String[] p = text.trim().split(":");
        if (p.length < 2) return null;
        try {
            int h = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]);
            if (h < 0 || h > 23 || m < 0 || m > 59) return null;
            return String.format("%02d:%02d:00", h, m);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "HH:mm:ss" → "HH:mm". */
    static String hm(String hms) {
        return hms.length() >= 5 ? hms.substring(0, 5) : hms;
    }

    /** Seed weekday id of a date: 1 Sunday … 7 Saturday (Calendar.DAY_OF_WEEK). */
    static int weekday(String ymd) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(ymd));
        return c.get(Calendar.DAY_OF_WEEK);
    }

    static String weekdayName(Store s, int id) {
        for (JSONObject w : s.table("weekday")) if (w.optInt("id") == id) return w.optString("weekday");
        return "";
    }

    /** Out of station at this place on this day? */
    static boolean away(Store s, int location, String ymd) {
        for (JSONObject o : rows(s, OUT, "location", location))
            if (o.optString("date_from").compareTo(ymd) <= 0 && o.optString("date_to").compareTo(ymd) >= 0) return true;
        return false;
    }

    /** The consult_times rows of a place held on this day (none when out of station), by start time. */
    static List<JSONObject> slots(Store s, int location, String ymd) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        if (away(s, location, ymd)) return out;
        int wd = weekday(ymd);
        for (JSONObject t : rows(s, TIMES, "location", location)) if (t.optInt("weekday") == wd) out.add(t);
        sort(out, "start");
        return out;
    }

    static void sort(List<JSONObject> list, final String... keys) {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                for (String k : keys) {
                    int c = a.optString(k).compareTo(b.optString(k));
                    if (c != 0) return c;
                }
                return a.optInt("id") - b.optInt("id");
            }
        });
    }

    static String[] monthDays(String month, String year) {
        int m = Integer.parseInt(month), y = Integer.parseInt(year);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        String[] days = new String[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
        for (int d = 1; d <= days.length; d++) days[d - 1] = String.format("%04d-%02d-%02d", y, m, d);
        return days;
    }

    static Account patient(Store s, String healthappId) {
        return s.byRoleId(Store.ROLE_PATIENT, healthappId);
    }

    /** A patient by the numeric id the doctor's lists hand out (the patient's roleId). */
    static Account patientById(Store s, String id) {
        for (Account a : s.accounts) if (a.role.equals(Store.ROLE_PATIENT) && String.valueOf(a.roleId).equals(id)) return a;
        return null;
    }

    // ---- consultation places ----------------------------------------------------------------

    static JSONObject locationOut(JSONObject l) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", l.getInt("id"));
        o.put("location", l.optString("location"));
        o.put("address", l.optString("address"));
        o.put("contactNumber", l.optString("contact_number"));
        o.put("city", l.optString("city"));
        o.put("pincode", l.optString("pincode"));
        o.put("country_id", l.optString("country"));
        o.put("state_id", l.optString("state"));
        o.put("district_id", l.optString("district"));
        o.put("latitude", l.optString("latitude"));
        o.put("longitude", l.optString("longitude"));
        o.put("status", l.optString("status"));
        return o;
    }

    /** The calling doctor's places, or (patients, providers) those of `?doctor=`. */
    static JSONObject myLocations(Req req) throws Exception {
        JSONArray out = new JSONArray();
        List<JSONObject> list = rows(req.store, LOCATIONS, "doctor", doctorId(req));
        sort(list, "id");
        for (JSONObject l : list) out.put(locationOut(l));
        return Router.ok(out);
    }

    static final String[] LOCATION_KEYS = {"location", "contact_number", "address", "country", "state", "district", "city",
            "pincode", "latitude", "longitude"};

    static JSONObject createLocation(Req req) throws Exception {
        Account a = doctor(req);
        JSONObject b = req.obj("doctor_location");
        if (b.optString("location").trim().isEmpty()) return Router.error("Please provide the location name");
        JSONObject l = new JSONObject();
        l.put("id", req.store.nextId(LOCATIONS));
        l.put("doctor", a.roleId);
        for (String k : LOCATION_KEYS) l.put(k, b.optString(k).trim());
        l.put("status", "1");
        l.put("hcp", "");
        req.store.table(LOCATIONS).add(l);
        return Router.ok("Consultation location created");
    }

    static JSONObject editLocation(Req req) throws Exception {
        Account a = doctor(req);
        JSONObject l = own(req.store, LOCATIONS, req.seg(0), a.roleId);
        if (l == null) return Router.error(new JSONObject().put("location", "Location not found"));
        if (!l.optString("status").equals("1")) return Router.error(new JSONObject().put("location", "A hospital's location can't be edited"));
        JSONObject b = req.obj("doctor_location");
        if (b.optString("location").trim().isEmpty()) return Router.error(new JSONObject().put("location", "Please provide the location name"));
        for (String k : LOCATION_KEYS) if (b.has(k)) l.put(k, b.optString(k).trim());
        return Router.ok("Consultation location updated");
    }

    /** Not a provider's place, nor one with requested or upcoming appointments; its times and absences go with it. */
    static JSONObject deleteLocation(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        JSONObject l = own(s, LOCATIONS, req.seg(0), a.roleId);
        if (l == null) return Router.error("Location not found");
        if (!l.optString("status").equals("1")) return Router.error("This location belongs to a hospital");
        for (JSONObject ap : rows(s, APPOINTMENTS, "location", l.getInt("id"))) {
            if ((ap.optInt("status") == 0 || ap.optInt("status") == 1) && ap.optString("consult_date").compareTo(today()) >= 0)
                return Router.error("There are appointments booked at this location");
        }
        removePlace(s, l);
        return Router.ok("Consultation location deleted");
    }

    static void removePlace(Store s, JSONObject l) {
        s.table(TIMES).removeAll(rows(s, TIMES, "location", l.optInt("id")));
        s.table(OUT).removeAll(rows(s, OUT, "location", l.optInt("id")));
        s.table(LOCATIONS).remove(l);
    }

    // ---- weekly times -----------------------------------------------------------------------

    static JSONObject myConsultations(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        List<JSONObject> list = rows(s, TIMES, "doctor", a.roleId);
        sort(list, "location", "weekday", "start");
        JSONArray out = new JSONArray();
        for (JSONObject t : list) {
            JSONObject l = s.row(LOCATIONS, t.opt("location"));
            JSONObject o = new JSONObject();
            o.put("consult_id", t.getInt("id"));
            o.put("loc_name", l == null ? "" : l.optString("location"));
            o.put("address", l == null ? "" : l.optString("address"));
            o.put("contact_number", l == null ? "" : l.optString("contact_number"));
            o.put("weekday", weekdayName(s, t.optInt("weekday")));
            o.put("con_start_at", hm(t.optString("start")));
            o.put("conEndsAt", hm(t.optString("end")));
            out.put(o);
        }
        return Router.ok(out);
    }

    /**
     * Body {"doctor_consult":{"location","consult_starts_at":"H:mm","consult_ends_at","weekday":{"_sl_no_[i]":id}}}:
     * one row per weekday; refused when it overlaps a time the doctor already has on that weekday.
     */
    static JSONObject createConsultTime(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        JSONObject b = req.obj("doctor_consult");
        JSONObject l = own(s, LOCATIONS, b.optString("location"), a.roleId);
        if (l == null) return Router.error("Please select a location");
        String start = hms(b.optString("consult_starts_at")), end = hms(b.optString("consult_ends_at"));
        if (start == null || end == null || start.compareTo(end) >= 0) return Router.error("'From time' must be before 'to time'");
        JSONArray days = CoreApi.slNo(b.optJSONObject("weekday"));
        if (days.length() == 0) return Router.error("Please select Weekday details");
        for (int i = 0; i < days.length(); i++) {
            int wd = Integer.parseInt(days.getString(i));
            for (JSONObject t : rows(s, TIMES, "doctor", a.roleId)) {
                if (t.optInt("weekday") == wd && t.optString("start").compareTo(end) < 0 && start.compareTo(t.optString("end")) < 0)
                    return Router.error("You already have a consultation on " + weekdayName(s, wd) + " from "
                            + hm(t.optString("start")) + " to " + hm(t.optString("end")));
            }
        }
        for (int i = 0; i < days.length(); i++) {
            JSONObject t = new JSONObject();
            t.put("id", s.nextId(TIMES));
            t.put("doctor", a.roleId);
            t.put("location", l.getInt("id"));
            t.put("weekday", Integer.parseInt(days.getString(i)));
            t.put("start", start);
            t.put("end", end);
            s.table(TIMES).add(t);
        }
        return Router.ok("Consultation time created");
    }

    static JSONObject message(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    static JSONObject deleteConsultTime(Req req) throws Exception {
        Account a = doctor(req);
        JSONObject t = own(req.store, TIMES, req.seg(0), a.roleId);
        if (t == null) return message("error", "Consultation not found");
        req.store.table(TIMES).remove(t);
        return message("success", "Consultation time deleted");
    }

    // ---- out of station ---------------------------------------------------------------------

    /** Body {"doctor_outofstation":{"location":id,"date_from":"d/M/yyyy","date_to":"d/M/yyyy"}}. */
    static JSONObject createOutOfStation(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        JSONObject b = req.obj("doctor_outofstation");
        JSONObject l = own(s, LOCATIONS, b.optString("location"), a.roleId);
        if (l == null) return Router.error("Please select location");
        String from = ymd(b.optString("date_from")), to = ymd(b.optString("date_to"));
        if (from == null || to == null) return Router.error("Please provide the dates");
        if (from.compareTo(to) > 0) return Router.error("The from date must not be after the to date");
        if (from.compareTo(today()) < 0) return Router.error("The dates must not be in the past");
        for (JSONObject o : rows(s, OUT, "location", l.getInt("id"))) {
            if (o.optString("date_from").compareTo(to) <= 0 && from.compareTo(o.optString("date_to")) <= 0)
                return Router.error("You are already out of station at this location from " + dmy(o.optString("date_from"))
                        + " to " + dmy(o.optString("date_to")));
        }
        JSONObject o = new JSONObject();
        o.put("id", s.nextId(OUT));
        o.put("doctor", a.roleId);
        o.put("location", l.getInt("id"));
        o.put("date_from", from);
        o.put("date_to", to);
        s.table(OUT).add(o);
        return Router.ok("Out of station created");
    }

    static JSONObject placeOut(JSONObject l, JSONObject o) throws Exception {
        JSONObject x = new JSONObject();
        x.put("loc_name", l == null ? "" : l.optString("location"));
        x.put("address", l == null ? "" : l.optString("address"));
        x.put("contact_number", l == null ? "" : l.optString("contact_number"));
        x.put("city", l == null ? "" : l.optString("city"));
        x.put("outofstation_id", o.getInt("id"));
        return x;
    }

    static JSONObject outOfStationList(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        List<JSONObject> list = rows(s, OUT, "doctor", a.roleId);
        sort(list, "date_from");
        JSONArray out = new JSONArray();
        for (JSONObject o : list) {
            JSONObject x = placeOut(s.row(LOCATIONS, o.opt("location")), o);
            x.put("start_date", dmy(o.optString("date_from")));
            x.put("end_date", dmy(o.optString("date_to")));
            out.put(x);
        }
        return Router.ok(out);
    }

    static JSONObject cancelOutOfStation(Req req) throws Exception {
        Account a = doctor(req);
        JSONObject o = own(req.store, OUT, req.seg(0), a.roleId);
        if (o == null) return message("error", "Out of station not found");
        req.store.table(OUT).remove(o);
        return message("success", "Out of station cancelled");
    }

    // ---- calendars --------------------------------------------------------------------------

    /** GET my-calender/<M>/<yyyy>: every day of the month, "dd-MM-yyyy" → consult_details[], outof_station_details[]. */
    static JSONObject myCalendar(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        List<JSONObject> places = rows(s, LOCATIONS, "doctor", a.roleId);
        sort(places, "id");
        JSONObject data = new JSONObject();
        for (String day : monthDays(req.seg(0), req.seg(1))) {
            JSONArray consult = new JSONArray(), away = new JSONArray();
            for (JSONObject l : places) {
                for (JSONObject t : slots(s, l.getInt("id"), day)) {
                    JSONObject c = placeOut(l, t);
                    c.remove("outofstation_id");
                    c.put("start_time", hm(t.optString("start")));
                    c.put("end_time", hm(t.optString("end")));
                    consult.put(c);
                }
                for (JSONObject o : rows(s, OUT, "location", l.getInt("id")))
                    if (o.optString("date_from").compareTo(day) <= 0 && o.optString("date_to").compareTo(day) >= 0) away.put(placeOut(l, o));
            }
            data.put(dmy(day).replace("/", "-"), new JSONObject().put("consult_details", consult).put("outof_station_details", away));
        }
        return Router.ok(data);
    }

    /** ?location=&month=&year=: one place's days (doctor's adjust calendar, provider's calendar). */
    static JSONObject locationCalendar(Req req) throws Exception {
        req.auth();
        Store s = req.store;
        JSONObject l = s.row(LOCATIONS, req.param("location"));
        if (l == null) return Router.error("Location not found");
        JSONObject data = new JSONObject();
        for (String day : monthDays(req.param("month"), req.param("year"))) {
            JSONArray consult = new JSONArray(), away = new JSONArray();
            for (JSONObject t : slots(s, l.getInt("id"), day))
                consult.put(new JSONObject().put("start_time", hm(t.optString("start"))).put("end_time", hm(t.optString("end"))));
            for (JSONObject o : rows(s, OUT, "location", l.getInt("id")))
                if (o.optString("date_from").compareTo(day) <= 0 && o.optString("date_to").compareTo(day) >= 0) away.put(placeOut(l, o));
            data.put(dmy(day).replace("/", "-"), new JSONObject().put("consult_details", consult).put("outof_station_details", away));
        }
        return Router.ok(data);
    }

    /** my-calender-dates/<month>/<year>/<doctor>[/<provider>]: days ("dd") from today on with a consultation. */
    static JSONObject bookableDays(Req req) throws Exception {
        req.auth();
        Store s = req.store;
        String provider = req.seg(3);
        boolean anyPlace = provider.isEmpty() || provider.equals("null");
        JSONArray out = new JSONArray();
        for (String day : monthDays(req.seg(0), req.seg(1))) {
            if (day.compareTo(today()) < 0) continue;
            for (JSONObject l : rows(s, LOCATIONS, "doctor", req.seg(2))) {
                if (!anyPlace && !l.optString("hcp").equals(provider)) continue;
                if (!slots(s, l.getInt("id"), day).isEmpty()) {
                    out.put(day.substring(8));
                    break;
                }
            }
        }
        return Router.ok(out);
    }

    // ---- appointments -----------------------------------------------------------------------

    /** An appointment as the doctor's (and provider's) lists read it. */
    public static JSONObject appointmentOut(Store s, JSONObject ap) throws Exception {
        Account p = patient(s, ap.optString("patient"));
        JSONObject l = s.row(LOCATIONS, ap.opt("location"));
        JSONObject o = new JSONObject();
        o.put("request_id", ap.getInt("id"));
        o.put("patient_id", p == null ? "" : String.valueOf(p.roleId));
        o.put("healthapp_id", ap.optString("patient"));
        o.put("firstName", p == null ? "" : p.profile.optString("first_name"));
        if (p != null && !p.profile.optString("last_name").isEmpty()) o.put("lastName", p.profile.optString("last_name"));
        o.put("consultDate", dmy(ap.optString("consult_date")));
        o.put("description", ap.optString("health_problem"));
        o.put("location_id", String.valueOf(ap.opt("location")));
        o.put("location_name", l == null ? "" : l.optString("location"));
        o.put("requestTime", hm(ap.optString("request_time")));
        if (!ap.optString("approve_time").isEmpty()) o.put("approveTime", hm(ap.optString("approve_time")));
        return o;
    }

    static boolean matches(Store s, JSONObject ap, String search) {
        if (search.isEmpty()) return true;
        Account p = patient(s, ap.optString("patient"));
        String name = p == null ? "" : (p.profile.optString("first_name") + " " + p.profile.optString("last_name"));
        return name.toLowerCase().contains(search) || ap.optString("patient").toLowerCase().contains(search);
    }

    /** Body {"appointment":{start,limit,location,status,search}} → data {total, data[]}. */
    static JSONObject appointments(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        JSONObject b = req.obj("appointment");
        int status = b.optInt("status"), start = b.optInt("start"), limit = b.optInt("limit", 25);
        String location = b.optString("location"), search = b.optString("search").trim().toLowerCase();
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject ap : rows(s, APPOINTMENTS, "doctor", a.roleId)) {
            if (ap.optInt("status") != status) continue;
            if (!location.isEmpty() && !ap.optString("location").equals(location)) continue;
            if (matches(s, ap, search)) list.add(ap);
        }
        sort(list, "consult_date", "approve_time", "request_time");
        if (status == 4) Collections.reverse(list);
        JSONArray page = new JSONArray();
        for (int i = start; i < list.size() && i < start + limit; i++) page.put(appointmentOut(s, list.get(i)));
        return Router.ok(new JSONObject().put("total", String.valueOf(list.size())).put("data", page));
    }

    /** The changes a doctor may make: approve or decline a request, cancel an approved one or mark it visited. */
    static String change(JSONObject ap, int to) {
        int from = ap.optInt("status");
        if (from == 0 && (to == 1 || to == 2)) return null;
        if (from == 1 && to == 2) return null;
        if (from == 1 && to == 4) return ap.optString("consult_date").compareTo(today()) <= 0 ? null : "The appointment is not due yet";
        return "This appointment can't be changed so";
    }

    static void setStatus(JSONObject ap, int to) throws Exception {
        ap.put("status", to);
        if (to == 1 && ap.optString("approve_time").isEmpty()) ap.put("approve_time", ap.optString("request_time"));
    }

    /** GET …/<request id>/<status>. */
    static JSONObject statusUpdate(Req req) throws Exception {
        Account a = doctor(req);
        JSONObject ap = own(req.store, APPOINTMENTS, req.seg(0), a.roleId);
        if (ap == null) return Router.error("Appointment not found");
        int to = Integer.parseInt(req.seg(1));
        String refused = change(ap, to);
        if (refused != null) return Router.error(refused);
        setStatus(ap, to);
        return Router.ok("Status updated");
    }

    /** GET …/<d-M-yyyy>?status=&previous_status=[&location=]: every such appointment of that day. */
    static JSONObject statusUpdateAll(Req req) throws Exception {
        Account a = doctor(req);
        String day = ymd(req.seg(0));
        if (day == null) return Router.error("Please select a date");
        int to = Integer.parseInt(req.param("status")), from = Integer.parseInt(req.param("previous_status"));
        String location = req.param("location");
        List<JSONObject> hit = new ArrayList<JSONObject>();
        for (JSONObject ap : rows(req.store, APPOINTMENTS, "doctor", a.roleId)) {
            if (ap.optInt("status") != from || !ap.optString("consult_date").equals(day)) continue;
            if (!location.isEmpty() && !ap.optString("location").equals(location)) continue;
            if (change(ap, to) == null) hit.add(ap);
        }
        if (hit.isEmpty()) return Router.error("No appointments on " + dmy(day));
        for (JSONObject ap : hit) setStatus(ap, to);
        return Router.ok(new JSONObject().put("date", dmy(day)).put("count", hit.size()));
    }

    /** Body {"appointment":{"adjust_date":"dd/MM/yyyy","adjust_time":"H:mm","request_id"}}: the new time must fall in a consultation at the same place. */
    static JSONObject adjust(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        JSONObject b = req.obj("appointment");
        JSONObject ap = own(s, APPOINTMENTS, b.optString("request_id"), a.roleId);
        if (ap == null) return Router.error("Appointment not found");
        if (ap.optInt("status") != 0 && ap.optInt("status") != 1) return Router.error("This appointment can't be adjusted");
        String day = ymd(b.optString("adjust_date")), time = hms(b.optString("adjust_time"));
        if (day == null || time == null) return Router.error("Please provide the date and time");
        for (JSONObject t : slots(s, ap.optInt("location"), day)) {
            if (t.optString("start").compareTo(time) <= 0 && time.compareTo(t.optString("end")) < 0) {
                ap.put("consult_date", day);
                ap.put("approve_time", time);
                ap.put("consult_id", t.getInt("id"));
                return Router.ok("Appointment adjusted");
            }
        }
        return Router.error("No consultation at that day and time");
    }

    // ---- notes ------------------------------------------------------------------------------

    /** Multipart: text `remark` (or `note`), files in any part (file[0], file[1], …). Visited appointments only. */
    static JSONObject addNote(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        JSONObject ap = own(s, APPOINTMENTS, req.seg(0), a.roleId);
        if (ap == null) return Router.error("Appointment not found");
        if (ap.optInt("status") != 4) return Router.error("Notes can be added to visited appointments only");
        String text = req.param("remark").isEmpty() ? req.param("note") : req.param("remark");
        if (text.trim().isEmpty() && req.files.isEmpty()) return Router.error("The note is empty");
        JSONArray images = new JSONArray();
        for (Map.Entry<String, Req.Part> e : req.files.entrySet()) {
            JSONObject img = new JSONObject();
            img.put("id", s.nextId("appointment_note_file"));
            img.put("fileName", s.saveUpload("doctorNotes", e.getValue().filename, e.getValue().data));
            images.put(img);
        }
        JSONObject n = new JSONObject();
        n.put("id", s.nextId(NOTES));
        n.put("appointment", ap.getInt("id"));
        n.put("doctor", a.roleId);
        n.put("patient", ap.optString("patient"));
        n.put("note", text.trim());
        n.put("created", now());
        n.put("images", images);
        s.table(NOTES).add(n);
        return Router.ok("Note added successfully");
    }

    /** POST …/<note id>: only on the day the note was written. Answers status and message. */
    static JSONObject removeNote(Req req) throws Exception {
        Account a = doctor(req);
        JSONObject n = own(req.store, NOTES, req.seg(0), a.roleId);
        if (n == null) return message("error", "Note not found");
        if (!n.optString("created").startsWith(today())) return message("error", "A note can only be deleted on the day it was written");
        req.store.table(NOTES).remove(n);
        return message("success", "Note deleted");
    }

    /** GET note_list/<patient id>[?search=yyyy-MM-dd]: this doctor's notes on the patient, by appointment date. */
    static JSONObject noteList(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        Account p = patientById(s, req.seg(0));
        if (p == null) return Router.error("Patient not found");
        String day = req.param("search");
        JSONArray out = new JSONArray();
        List<JSONObject> list = rows(s, NOTES, "patient", p.username);
        sort(list, "created");
        Collections.reverse(list);
        for (JSONObject n : list) {
            if (n.optInt("doctor") != a.roleId) continue;
            JSONObject ap = s.row(APPOINTMENTS, n.opt("appointment"));
            String consult = ap == null ? "" : ap.optString("consult_date");
            if (!day.isEmpty() && !day.equals(consult)) continue;
            JSONObject o = new JSONObject();
            o.put("note_id", String.valueOf(n.getInt("id")));
            o.put("note", n.optString("note"));
            o.put("consultDate", dmy(consult));
            o.put("approveTime", ap == null ? "" : hm(ap.optString("approve_time").isEmpty() ? ap.optString("request_time") : ap.optString("approve_time")));
            o.put("appointment_id", String.valueOf(n.opt("appointment")));
            o.put("image_count", String.valueOf(n.optJSONArray("images") == null ? 0 : n.getJSONArray("images").length()));
            out.put(o);
        }
        return Router.ok(out);
    }

    /** GET doctor-note-images/<note id>: its files as {fileName, id} (the doctor, the patient, others it was shared with). */
    static JSONObject noteImages(Req req) throws Exception {
        req.auth();
        JSONObject n = req.store.row(NOTES, req.seg(0));
        if (n == null) return Router.error("Note not found");
        JSONArray images = n.optJSONArray("images");
        return Router.ok(images == null ? new JSONArray() : images);
    }

    /** Body {"rate":{start,limit}}: patients' ratings of this doctor's appointments, newest first. */
    static JSONObject feedbackList(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        JSONObject b = req.obj("rate");
        int start = b.optInt("start"), limit = b.optInt("limit", 25);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject r : rows(s, "ratings", "doctor", a.roleId)) if (r.optInt("appointment") > 0) list.add(r);
        sort(list, "created");
        Collections.reverse(list);
        JSONArray page = new JSONArray();
        for (int i = start; i < list.size() && i < start + limit; i++) {
            JSONObject r = list.get(i), ap = s.row(APPOINTMENTS, r.opt("appointment"));
            JSONObject l = ap == null ? null : s.row(LOCATIONS, ap.opt("location"));
            JSONObject o = new JSONObject();
            o.put("consult_date", ap == null ? "" : dmy(ap.optString("consult_date")));
            o.put("location", l == null ? "" : l.optString("location"));
            o.put("title", r.optString("title"));
            o.put("feedback", r.optString("feedback"));
            o.put("rating", String.valueOf(r.optDouble("rating", 0)));
            page.put(o);
        }
        return Router.ok(new JSONObject().put("count", String.valueOf(list.size())).put("data", page));
    }

    // ---- patients and reports ---------------------------------------------------------------

    static boolean found(Account p, String search) {
        if (search.isEmpty()) return true;
        String q = search.toLowerCase();
        String name = (p.profile.optString("first_name") + " " + p.profile.optString("last_name")).toLowerCase();
        return name.contains(q) || p.username.toLowerCase().contains(q);
    }

    /** ?search=: the patients who set this doctor as their doctor. */
    static JSONObject myPatients(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        JSONArray out = new JSONArray();
        for (JSONObject m : rows(s, "my_doctors", "doctor", a.roleId)) {
            Account p = patient(s, m.optString("patient"));
            if (p == null || !found(p, req.param("search").trim())) continue;
            JSONObject o = new JSONObject();
            o.put("first_name", p.profile.optString("first_name"));
            o.put("last_name", p.profile.optString("last_name"));
            o.put("patient_id", p.username);
            o.put("mobile", p.profile.optString("mobile"));
            out.put(o);
        }
        return Router.ok(out);
    }

    /** The lab reports of a patient that the patient lets this doctor see (privileges), newest first. */
    static List<JSONObject> visibleReports(Store s, int doctor, String patient) {
        JSONObject priv = null;
        for (JSONObject p : rows(s, "privileges", "doctor", doctor)) if (p.optString("patient").equals(patient)) priv = p;
        List<JSONObject> out = new ArrayList<JSONObject>();
        if (priv == null) return out;
        JSONArray granted = priv.optJSONArray("reports");
        for (JSONObject r : rows(s, "lab_reports", "patient", patient)) {
            boolean ok = priv.optBoolean("full");
            for (int i = 0; !ok && granted != null && i < granted.length(); i++) ok = granted.optInt(i) == r.optInt("id");
            if (ok) out.add(r);
        }
        sort(out, "created_on");
        Collections.reverse(out);
        return out;
    }

    /** ?search_string=: patients with reports the doctor may see or with the doctor's notes, with the counts. */
    static JSONObject reportPatients(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        List<String> ids = new ArrayList<String>();
        for (JSONObject p : rows(s, "privileges", "doctor", a.roleId)) if (!ids.contains(p.optString("patient"))) ids.add(p.optString("patient"));
        for (JSONObject n : rows(s, NOTES, "doctor", a.roleId)) if (!ids.contains(n.optString("patient"))) ids.add(n.optString("patient"));
        JSONArray out = new JSONArray();
        for (String id : ids) {
            Account p = patient(s, id);
            if (p == null || !found(p, req.param("search_string").trim())) continue;
            int reports = visibleReports(s, a.roleId, id).size(), notes = 0;
            for (JSONObject n : rows(s, NOTES, "patient", id)) if (n.optInt("doctor") == a.roleId) notes++;
            if (reports == 0 && notes == 0) continue;
            JSONObject o = new JSONObject();
            o.put("id", p.roleId);
            o.put("patient_id", p.username);
            o.put("first_name", p.profile.optString("first_name"));
            o.put("last_name", p.profile.optString("last_name"));
            o.put("address_line_1", p.profile.optString("address_line_1"));
            o.put("address_line_2", p.profile.optString("address_line_2"));
            o.put("lr_count", String.valueOf(reports));
            o.put("note_count", String.valueOf(notes));
            out.put(o);
        }
        return Router.ok(out);
    }

    /**
     * POST labreport-list/<patient id>?start=&limit=&search_string=<yyyy-MM-dd>[&doctor=]: a page of the reports the
     * doctor may see (a provider names its linked doctor). Answers count and data[] without a status.
     */
    static JSONObject reportList(Req req) throws Exception {
        Account caller = req.auth();
        Store s = req.store;
        int doctor = doctorId(req);
        if (caller.role.equals(Store.ROLE_PROVIDER)) {
            boolean linked = false;
            for (JSONObject k : rows(s, LINKS, "doctor", doctor)) linked |= k.optInt("hcp") == caller.roleId && k.optInt("status") == 1;
            if (!linked) return Router.error("Doctor not linked with you");
        }
        Account p = patientById(s, req.seg(0));
        List<JSONObject> list = new ArrayList<JSONObject>();
        String day = req.param("search_string").trim();
        for (JSONObject r : p == null ? new ArrayList<JSONObject>() : visibleReports(s, doctor, p.username))
            if (day.isEmpty() || r.optString("created_on").startsWith(day)) list.add(r);
        int start = req.param("start").isEmpty() ? 0 : Integer.parseInt(req.param("start"));
        int limit = req.param("limit").isEmpty() ? 25 : Integer.parseInt(req.param("limit"));
        JSONArray page = new JSONArray();
        for (int i = start; i < list.size() && i < start + limit; i++) {
            JSONObject r = list.get(i);
            Account lab = r.optInt("lab") > 0 ? s.byRoleId(Store.ROLE_LAB, r.optString("lab")) : null;
            JSONObject o = new JSONObject();
            o.put("labReportId", r.getInt("id"));
            o.put("samplId", r.optString("sample_id"));
            o.put("uploaded", lab != null ? s.displayName(lab) : p.profile.optString("first_name") + " " + p.profile.optString("last_name"));
            o.put("createdOn", r.optString("created_on"));
            o.put("is_manual", r.optBoolean("is_manual"));
            page.put(o);
        }
        return new JSONObject().put("count", String.valueOf(list.size())).put("data", page);
    }

    // ---- provider links ---------------------------------------------------------------------

    static JSONObject hcpList(Req req, int status) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        JSONArray out = new JSONArray();
        for (JSONObject k : rows(s, LINKS, "doctor", a.roleId)) {
            if (k.optInt("status") != status) continue;
            Account h = s.byRoleId(Store.ROLE_PROVIDER, k.optString("hcp"));
            if (h == null) continue;
            JSONObject prof = CoreApi.profile(s, h), o = new JSONObject();
            o.put("hcp_id", String.valueOf(k.getInt("id")));
            o.put("health_care_provider_id", String.valueOf(h.roleId));
            for (String key : new String[]{"name", "mobile", "land_phone", "email", "website", "address_line_1", "address_line_2",
                    "description", "ProviderTypeName", "country", "state", "district"})
                o.put(key, prof.isNull(key) ? "" : prof.optString(key));
            if (status == 1) o.put("locationid", k.optString("location"));
            out.put(o);
        }
        return Router.ok(out);
    }

    /** The link of this doctor named by {"hcp":{"hcp_id"}}, or null. */
    static JSONObject link(Req req, Account a) {
        return own(req.store, LINKS, req.obj("hcp").optString("hcp_id"), a.roleId);
    }

    /** {"hcp":{"hcp_id","status":1|2}}: accepting makes the provider's place one of the doctor's places. */
    static JSONObject answerHcp(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        JSONObject k = link(req, a);
        if (k == null || k.optInt("status") != 0) return Router.error("Request not found");
        int to = req.obj("hcp").optInt("status");
        if (to != 1 && to != 2) return Router.error("Please accept or decline");
        k.put("status", to);
        if (to == 2) return Router.ok("Request declined");
        Account h = s.byRoleId(Store.ROLE_PROVIDER, k.optString("hcp"));
        JSONObject p = h.profile, l = new JSONObject();
        l.put("id", s.nextId(LOCATIONS));
        l.put("doctor", a.roleId);
        l.put("location", p.optString("name"));
        l.put("contact_number", p.optString("mobile"));
        l.put("address", (p.optString("address_line_1") + " " + p.optString("address_line_2")).trim());
        for (String key : new String[]{"country", "state", "district", "city", "pincode", "latitude", "longitude"})
            l.put(key, p.optString(key));
        l.put("status", "0");
        l.put("hcp", h.roleId);
        s.table(LOCATIONS).add(l);
        k.put("location", l.getInt("id"));
        return Router.ok("Request accepted");
    }

    /** {"hcp":{"hcp_id"}}: the doctor leaves a provider; its place and times there go too. */
    static JSONObject quitHcp(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        JSONObject k = link(req, a);
        if (k == null || k.optInt("status") != 1) return Router.error("Hospital not found");
        JSONObject l = s.row(LOCATIONS, k.opt("location"));
        if (l != null) removePlace(s, l);
        s.table(LINKS).remove(k);
        return Router.ok("Hospital removed");
    }

    // ---- profile ------------------------------------------------------------------------------

    static final String[] PROFILE_KEYS = {"first_name", "middle_name", "last_name", "gender", "email", "mobile", "address_line_1",
            "address_line_2", "qualification", "land_phone", "city", "pincode", "description", "country", "state", "district",
            "practice", "medical_department"};

    /** Body {"doctor":{...PROFILE_KEYS, username}}; errors data.username|mobile|email|pincode. */
    static JSONObject updateProfile(Req req) throws Exception {
        Account a = doctor(req);
        Store s = req.store;
        JSONObject b = req.obj("doctor"), err = new JSONObject();
        String username = b.optString("username", a.username).trim();
        Account other = s.byUsername(username);
        if (username.isEmpty() || username.contains(" ")) err.put("username", "Username is not valid");
        else if (other != null && other != a) err.put("username", "Username already exist");
        for (Account d : s.find(Store.ROLE_DOCTOR, b.optString("mobile"), null))
            if (d != a && !b.optString("mobile").isEmpty()) err.put("mobile", "Mobile number already registered for another doctor");
        for (Account d : s.find(Store.ROLE_DOCTOR, null, b.optString("email")))
            if (d != a && !b.optString("email").isEmpty()) err.put("email", "Email id already exist");
        if (b.has("pincode") && !b.optString("pincode").matches("[0-9]{6}")) err.put("pincode", "Pincode value is not valid");
        if (err.length() > 0) return Router.error(err);
        for (String k : PROFILE_KEYS) if (b.has(k)) a.profile.put(k, b.optString(k));
        a.username = username;
        JSONObject o = new JSONObject();
        o.put("doctor_id", a.roleId);
        o.put("first_name", a.profile.optString("first_name"));
        o.put("last_name", a.profile.optString("last_name"));
        o.put("email", a.profile.optString("email"));
        o.put("qualification", a.profile.optString("qualification"));
        Object dept = CoreApi.nameOrNull(s, "department", a.profile.optString("medical_department"));
        o.put("medical_department", dept == JSONObject.NULL ? "" : dept);
        return Router.ok(new JSONArray().put(o));
    }
}
