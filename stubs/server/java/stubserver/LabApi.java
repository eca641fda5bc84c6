// Part of the backend stand-in (see StubServer): the calls of the lab's and the pharmacy's screens
// (lab profile update, ratings, reports, patients, home visits, notes shared with a lab or a
// pharmacy). Tables: home_visits, lab_reports, lab_results, lab_shared_notes, hcp_shared_notes.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubserver.Store.Account;

import static stubserver.CoreApi.now;
import static stubserver.PatientLabApi.list;
import static stubserver.PatientLabApi.page;

public class LabApi {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter VISIT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter SHOWN_VISIT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    public static void register(Router r, final Store store) {
        r.post("lab-update", LabApi::labUpdate);
        r.post("lab/list-rates-of-lab", LabApi::ratesOfLab);
        r.post("lab/list-lab-reports-of-lab", LabApi::reportsOfLab);
        r.post("list-patient-by-healthappid", LabApi::patientsById);
        r.post("create-lab-report", LabApi::createReport);
        r.post("customer/manual-labreport-result", LabApi::manualReport);

        r.post("list-home-visit-request", req -> homeVisits(req, 0));
        r.post("list-home-visit-request-accepted", req -> homeVisits(req, 1));
        r.post("list-home-visit-request-declined", req -> homeVisits(req, 2));
        r.get("accept-a-home-visit", req -> setStatus(req, 0, 1, "Home visit accepted"));
        r.get("decline-a-home-visit", req -> setStatus(req, 0, 2, "Home visit declined"));
        r.get("complete-a-home-visit", req -> setStatus(req, 1, 3, "Sample collected"));
        r.get("accept-all-home-visit", req -> setAll(req, 1, "accepted"));
        r.get("decline-all-home-visit", req -> setAll(req, 2, "declined"));
        r.post("add-note-on-home-visit", LabApi::addRemark);
        r.post("lab/homevisit-request-adjust", LabApi::adjust);

        r.post("lab/list-shared-notes", req -> sharedNotes(req, "notes", "lab_shared_notes", Store.ROLE_LAB));
        r.get("lab/view-notes-details", LabApi::homeVisitNote);
        r.post("HCP/list-notes-shared-by-patients", req -> sharedNotes(req, "hcp", "hcp_shared_notes", Store.ROLE_PROVIDER));
        r.post("HCP/list-all-patients-shared-notes", LabApi::sharingPatients);
        r.post("HCP/view-notes-details", LabApi::noteDetails);
    }

    // ---- lab profile and ratings ------------------------------------------------------------------

    /**
     * Body {"laboritory":{...lab-create keys without password, facility as {"_sl_no_[i]":id}}}.
     * Errors data.username|mobile|email (strings); success answers the view-profile element.
     */
    static JSONObject labUpdate(Req req) throws Exception {
        Account a = lab(req);
        Store s = req.store;
        JSONObject p = req.obj("laboritory"), err = new JSONObject();
        String username = p.optString("username").trim(), mobile = p.optString("contact_person_mobile"), email = p.optString("email");
        Account other = s.byUsername(username);
        if (username.isEmpty() || username.contains(" ")) err.put("username", "Please provide a valid username");
        else if (other != null && other != a) err.put("username", "Username already exist");
        for (Account x : s.find(Store.ROLE_LAB, mobile, null))
            if (x != a && !mobile.isEmpty()) err.put("mobile", "Mobile number already registered for another laboratory");
        for (Account x : s.find(Store.ROLE_LAB, null, email))
            if (x != a && !email.isEmpty()) err.put("email", "Email id already exist");
        if (err.length() > 0) return Router.error(err);
        for (String k : new String[]{"lab_name", "lab_address", "contact_person_name", "contact_person_mobile", "contact_person_land_phone",
                "email", "address_line_1", "address_line_2", "city", "pincode", "country", "state", "district", "start_time",
                "close_time", "collection_center_request", "latitude", "longitude"})
            if (p.has(k)) a.profile.put(k, p.optString(k));
        a.profile.put("facilities", CoreApi.slNo(p.optJSONObject("facility")));
        a.username = username;
        return Router.ok(CoreApi.profile(s, a));
    }

    /** Body {"rate":{start, limit}}: the patients' ratings of this lab's home visits, newest first. */
    static JSONObject ratesOfLab(Req req) throws Exception {
        Account a = lab(req);
        Store s = req.store;
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : s.table("ratings")) if (r.optInt("lab") == a.roleId && r.optInt("home_visit") != 0) rows.add(r);
        newestFirst(rows, "created");
        JSONArray page = new JSONArray();
        for (JSONObject r : page(rows, req.obj("rate"))) {
            JSONObject visit = s.row("home_visits", r.optString("home_visit"));
            JSONObject o = new JSONObject();
            o.put("title", r.optString("title"));
            o.put("feedback", r.optString("feedback"));
            o.put("city", visit == null ? "" : visit.optString("city"));
            o.put("rating", String.valueOf(r.optDouble("rating", 0)));
            o.put("visit_on", visit == null ? "" : shown(visit.optString("visit_on")));
            page.put(o);
        }
        return Router.ok(list(rows.size(), page));
    }

    // ---- patients and reports ----------------------------------------------------------------------

    /** Body {"patient":{"healthapp_id"}}: patients whose Health App ID contains it (all when empty). */
    static JSONObject patientsById(Req req) throws Exception {
        req.auth();
        String q = req.obj("patient").optString("healthapp_id").trim().toLowerCase();
        JSONArray out = new JSONArray();
        for (Account p : req.store.accounts) {
            if (!p.role.equals(Store.ROLE_PATIENT) || !p.username.toLowerCase().contains(q)) continue;
            JSONObject o = new JSONObject();
            o.put("first_name", p.profile.optString("first_name"));
            o.put("last_name", p.profile.optString("last_name"));
            o.put("healthapp_id", p.username);
            if (!p.profile.optString("address_line_1").isEmpty()) o.put("addressLine1", p.profile.optString("address_line_1"));
            if (!p.profile.optString("email").isEmpty()) o.put("email", p.profile.optString("email"));
            out.put(o);
        }
        return Router.ok(out);
    }

    /**
     * Body {"lab_report":{start, limit, search}}: the reports this lab made, newest first; search
     * matches the Health App ID, sample id or description. Dates dd/MM/yyyy.
     */
    static JSONObject reportsOfLab(Req req) throws Exception {
        Account a = lab(req);
        JSONObject b = req.obj("lab_report");
        String search = b.optString("search").trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject rep : req.store.table("lab_reports")) {
            if (rep.optBoolean("patient_created") || rep.optInt("lab") != a.roleId) continue;
            String text = (rep.optString("patient") + " " + rep.optString("sample_id") + " " + rep.optString("description")).toLowerCase();
            if (search.isEmpty() || text.contains(search)) rows.add(rep);
        }
        newestFirst(rows, "created_on");
        JSONArray page = new JSONArray();
        for (JSONObject rep : page(rows, b)) {
            JSONObject o = new JSONObject();
            o.put("id", String.valueOf(rep.getInt("id")));
            o.put("patient_id", rep.optString("patient"));
            o.put("sample_id", rep.optString("sample_id"));
            o.put("collection_date", shown(rep.optString("collection_date")));
            o.put("report_date", shown(rep.optString("report_date")));
            o.put("description", rep.optString("description"));
            o.put("is_manual", rep.optBoolean("is_manual"));
            o.put("is_viewed", rep.optBoolean("is_viewed"));
            page.put(o);
        }
        return Router.ok(list(rows.size(), page));
    }

    /**
     * Multipart: sample_id, description, patient (Health App ID), report_date and collection_date
     * ("yyyy-M-d"), files file[i]. From a lab, or with ?patient_created=1 from the patient (for
     * himself or a family member he acts for).
     */
    static JSONObject createReport(Req req) throws Exception {
        Account caller = req.auth();
        Store s = req.store;
        boolean byPatient = req.query.containsKey("patient_created") && req.query.get("patient_created").equals("1");
        if (byPatient ? !caller.role.equals(Store.ROLE_PATIENT) : !caller.role.equals(Store.ROLE_LAB))
            return Router.error("You can't upload this report");
        Account patient = s.byRoleId(Store.ROLE_PATIENT, req.param("patient").trim());
        if (patient == null) return Router.error("No patient found with Health App ID " + req.param("patient"));
        if (byPatient && patient != caller && !actsFor(s, caller, patient.username))
            return Router.error("You can't upload a report for " + patient.username);
        LocalDate reported = day(req.param("report_date")), collected = day(req.param("collection_date"));
        if (reported == null || req.param("description").trim().isEmpty())
            return Router.error("Please provide ReportedDate / Description");
        if (collected != null && collected.isAfter(reported))
            return Router.error("The collected date must not be after the reported date");
        List<Req.Part> parts = new ArrayList<Req.Part>();
        for (Map.Entry<String, Req.Part> e : req.files.entrySet())
            if (e.getKey().startsWith("file") && e.getValue().data.length > 0) parts.add(e.getValue());
        if (parts.isEmpty()) return Router.error("File Not Selected");
        JSONObject rep = newReport(s, patient, byPatient ? 0 : caller.roleId, req.param("sample_id"), req.param("description"), collected, reported);
        rep.put("patient_created", byPatient);
        for (Req.Part part : parts) {
            JSONObject f = new JSONObject();
            f.put("id", s.nextId("lab_report_file"));
            f.put("file_name", s.saveUpload("labreport", part.filename, part.data));
            f.put("created_on", now());
            rep.getJSONArray("files").put(f);
        }
        s.table("lab_reports").add(rep);
        return Router.ok("Lab report uploaded successfully");
    }

    /**
     * Body {"report":{sample_id, description, patient, collection_date, report_date ("yyyy-M-d"),
     * result:{"0":{lab_test, value}, ...}}} from a lab: a manual report with one row per result.
     */
    static JSONObject manualReport(Req req) throws Exception {
        Account a = lab(req);
        Store s = req.store;
        JSONObject b = req.obj("report");
        Account patient = s.byRoleId(Store.ROLE_PATIENT, b.optString("patient").trim());
        if (patient == null) return Router.error("No patient found with Health App ID " + b.optString("patient"));
        LocalDate collected = day(b.optString("collection_date")), reported = day(b.optString("report_date"));
        if (b.optString("sample_id").trim().isEmpty() || b.optString("description").trim().isEmpty() || collected == null || reported == null)
            return Router.error("Please provide the sample id, description and dates");
        if (collected.isAfter(reported)) return Router.error("The collected date must not be after the reported date");
        JSONObject results = b.optJSONObject("result");
        if (results == null || results.length() == 0) return Router.error("Please Add Lab Report");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject r = results.optJSONObject(String.valueOf(i));
            if (r == null || s.row("lab_test", r.optString("lab_test")) == null || r.optString("value").trim().isEmpty())
                return Router.error("Please provide a value for every lab test");
            JSONObject row = new JSONObject();
            row.put("lab_test", r.getInt("lab_test"));
            row.put("value", r.getString("value").trim());
            rows.add(row);
        }
        JSONObject rep = newReport(s, patient, a.roleId, b.optString("sample_id"), b.optString("description"), collected, reported);
        rep.put("is_manual", true);
        rep.put("patient_created", false);
        s.table("lab_reports").add(rep);
        for (JSONObject row : rows) {
            row.put("id", s.nextId("lab_results"));
            row.put("report", rep.getInt("id"));
            s.table("lab_results").add(row);
        }
        return Router.ok("Lab report created successfully");
    }

    static JSONObject newReport(Store s, Account patient, int lab, String sample, String description, LocalDate collected, LocalDate reported) throws Exception {
        JSONObject rep = new JSONObject();
        rep.put("id", s.nextId("lab_reports"));
        rep.put("patient", patient.username);
        rep.put("lab", lab);
        rep.put("sample_id", sample.trim());
        rep.put("description", description.trim());
        rep.put("collection_date", collected == null ? "" : collected.toString());
        rep.put("report_date", reported.toString());
        rep.put("is_manual", false);
        rep.put("is_viewed", false);
        rep.put("files", new JSONArray());
        rep.put("created_on", now());
        return rep;
    }

    // ---- home visits -------------------------------------------------------------------------------

    /**
     * Body {"home_visit":{start, limit}}: this lab's requests of one list (0 pending, 1 accepted and
     * collected, 2 declined), soonest visit first. Answers data {count, data[]}.
     */
    static JSONObject homeVisits(Req req, int list) throws Exception {
        Account a = lab(req);
        Store s = req.store;
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject v : s.table("home_visits")) {
            int st = v.optInt("status");
            if (v.optInt("lab") == a.roleId && (list == 1 ? st == 1 || st == 3 : st == list)) rows.add(v);
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                int c = x.optString("visit_on").compareTo(y.optString("visit_on"));
                return c != 0 ? c : x.optInt("id") - y.optInt("id");
            }
        });
        JSONArray page = new JSONArray();
        for (JSONObject v : page(rows, req.obj("home_visit"))) {
            Account p = s.byRoleId(Store.ROLE_PATIENT, v.optString("patient"));
            JSONObject o = new JSONObject();
            o.put("home_visit_id", String.valueOf(v.getInt("id")));
            o.put("first_name", p == null ? "" : p.profile.optString("first_name"));
            o.put("last_name", p == null ? "" : p.profile.optString("last_name"));
            o.put("patient_id", v.optString("patient"));
            o.put("visit_on", LocalDateTime.parse(v.getString("visit_on"), VISIT).format(SHOWN_VISIT));
            o.put("description", v.optString("description"));
            o.put("mobile", !v.optString("contact_number").isEmpty() ? v.optString("contact_number") : p == null ? "" : s.mobile(p));
            for (String k : new String[]{"address", "area", "city", "pincode"}) o.put(k, v.optString(k));
            for (String k : new String[]{"country", "state", "district"}) {
                String name = s.name(k, v.optString(k));
                o.put(k, name == null ? "" : name);
            }
            o.put("note_available", note(s, v.getInt("id")) != null);
            o.put("status", v.optInt("status"));
            page.put(o);
        }
        return Router.ok(list(rows.size(), page));
    }

    /** This lab's request of the path id, or null. */
    static JSONObject visitOf(Req req, Account lab, String id) {
        JSONObject v = req.store.row("home_visits", id);
        return v != null && v.optInt("lab") == lab.roleId ? v : null;
    }

    /** GET <call>/<id>: a request in status `from` moves to `to`. */
    static JSONObject setStatus(Req req, int from, int to, String done) throws Exception {
        Account a = lab(req);
        JSONObject v = visitOf(req, a, req.seg(0));
        if (v == null) return Router.error("No home visit found");
        if (v.optInt("status") != from)
            return Router.error(from == 0 ? "This home visit is not pending" : "This home visit is not accepted");
        v.put("status", to);
        v.put("updated_on", now());
        return Router.ok(done);
    }

    /** Every pending request of the lab moves to `to`. */
    static JSONObject setAll(Req req, int to, String done) throws Exception {
        Account a = lab(req);
        int n = 0;
        for (JSONObject v : req.store.table("home_visits")) {
            if (v.optInt("lab") != a.roleId || v.optInt("status") != 0) continue;
            v.put("status", to);
            v.put("updated_on", now());
            n++;
        }
        if (n == 0) return Router.error("No pending home visits");
        return Router.ok(n + (n == 1 ? " home visit " : " home visits ") + done);
    }

    /** Body {"home_visit":{home_visit_id, remark}} on an accepted or collected request. */
    static JSONObject addRemark(Req req) throws Exception {
        Account a = lab(req);
        JSONObject b = req.obj("home_visit");
        JSONObject v = visitOf(req, a, b.optString("home_visit_id"));
        if (v == null) return Router.error("No home visit found");
        if (v.optInt("status") != 1 && v.optInt("status") != 3) return Router.error("This home visit is not accepted");
        String remark = b.optString("remark").trim();
        if (remark.isEmpty()) return Router.error("Please enter a remark");
        if (!v.has("remarks")) v.put("remarks", new JSONArray());
        v.getJSONArray("remarks").put(new JSONObject().put("remark", remark).put("created_on", now()));
        v.put("updated_on", now());
        return Router.ok("Remark added");
    }

    /**
     * Body {"home_visit":{home_visit_id, adjust_date "yyyy-M-d", adjust_time "H:mm"}}: a pending or
     * accepted request moves to that date and time, accepted.
     */
    static JSONObject adjust(Req req) throws Exception {
        Account a = lab(req);
        JSONObject b = req.obj("home_visit");
        JSONObject v = visitOf(req, a, b.optString("home_visit_id"));
        if (v == null) return Router.error("No home visit found");
        if (v.optInt("status") != 0 && v.optInt("status") != 1) return Router.error("This home visit can't be adjusted");
        LocalDate date = day(b.optString("adjust_date"));
        LocalTime time;
        try {
            time = LocalTime.parse(b.optString("adjust_time").trim(), DateTimeFormatter.ofPattern("H:mm"));
        } catch (DateTimeParseException e) {
            time = null;
        }
        if (date == null || time == null) return Router.error("Please select date and time");
        if (date.isBefore(LocalDate.now())) return Router.error("Please select a date from today");
        v.put("visit_on", LocalDateTime.of(date, time).format(VISIT));
        v.put("status", 1);
        v.put("updated_on", now());
        return Router.ok("Home visit adjusted to " + LocalDateTime.of(date, time).format(SHOWN_VISIT));
    }

    // ---- notes shared with a lab or a pharmacy --------------------------------------------------------

    /**
     * Body {wrapper:{"search"}}: the notes shared with the caller (a lab, or a provider), newest
     * first; search matches the patient's name or Health App ID.
     */
    static JSONObject sharedNotes(Req req, String wrapper, String table, String role) throws Exception {
        Account a = req.auth();
        if (!a.role.equals(role)) return Router.reply("failure", "No notes found");
        Store s = req.store;
        String key = table.equals("lab_shared_notes") ? "lab" : "hcp";
        String search = req.obj(wrapper).optString("search").trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject n : s.table(table)) {
            if (n.optInt(key) != a.roleId) continue;
            Account p = s.byRoleId(Store.ROLE_PATIENT, n.optString("patient"));
            String text = (n.optString("patient") + " " + (p == null ? "" : s.displayName(p))).toLowerCase();
            if (search.isEmpty() || text.contains(search)) rows.add(n);
        }
        newestFirst(rows, "created_on");
        JSONArray out = new JSONArray();
        for (JSONObject n : rows) {
            Account p = s.byRoleId(Store.ROLE_PATIENT, n.optString("patient"));
            JSONObject o = new JSONObject();
            o.put("id", String.valueOf(n.getInt("id")));
            o.put("notes_id", String.valueOf(n.optInt("notes_id")));
            o.put("patientId", n.optString("patient"));
            o.put("firstName", p == null ? "" : s.displayName(p));
            o.put("mobile", p == null ? "" : s.mobile(p));
            JSONArray images = new JSONArray();
            JSONArray ids = n.optJSONArray("images");
            for (int i = 0; ids != null && i < ids.length(); i++) images.put(new JSONObject().put("notes_images_id", String.valueOf(ids.get(i))));
            o.put("images", images);
            o.put("created_on", stamp(n.optString("created_on")));
            o.put("sharedby", n.optString("shared_by"));
            out.put(o);
        }
        return Router.ok(out);
    }

    /** Body {"hcp":{"search"}}: the patients who shared notes with this provider (one row each). */
    static JSONObject sharingPatients(Req req) throws Exception {
        Account a = req.auth();
        Store s = req.store;
        String search = req.obj("hcp").optString("search").trim().toLowerCase();
        List<String> seen = new ArrayList<String>();
        JSONArray out = new JSONArray();
        for (JSONObject n : s.table("hcp_shared_notes")) {
            Account p = s.byRoleId(Store.ROLE_PATIENT, n.optString("patient"));
            if (n.optInt("hcp") != a.roleId || !a.role.equals(Store.ROLE_PROVIDER) || p == null || seen.contains(p.username)) continue;
            if (!search.isEmpty() && !(p.username + " " + s.displayName(p)).toLowerCase().contains(search)) continue;
            seen.add(p.username);
            JSONObject pr = p.profile, o = new JSONObject();
            o.put("firstName", s.displayName(p));
            o.put("patientId", p.username);
            o.put("mobile", pr.optString("mobile"));
            o.put("land_phone", pr.optString("land_phone"));
            o.put("addressLine1", pr.optString("address_line_1"));
            o.put("addressLine2", pr.optString("address_line_2"));
            o.put("city", pr.optString("city"));
            o.put("occupation", pr.optString("occupation"));
            if (!pr.optString("email").isEmpty()) o.put("email", pr.optString("email"));
            for (String k : new String[]{"country", "state", "district"}) {
                String name = s.name(k, pr.optString(k));
                if (name != null) o.put(k, name);
            }
            String g = pr.optString("gender");
            if (!g.isEmpty()) o.put("gender", g.equals("1") ? "Male" : g.equals("2") ? "Female" : "Other");
            out.put(o);
        }
        return Router.ok(out);
    }

    /**
     * Body {"hcp":{notes_id, notes_images_id:{"0":id,...}}} from a lab or a provider the note was
     * shared with: the note and the shared files.
     */
    static JSONObject noteDetails(Req req) throws Exception {
        Account a = req.auth();
        Store s = req.store;
        JSONObject b = req.obj("hcp");
        String table = a.role.equals(Store.ROLE_LAB) ? "lab_shared_notes" : "hcp_shared_notes";
        String key = table.equals("lab_shared_notes") ? "lab" : "hcp";
        JSONObject share = null;
        for (JSONObject n : s.table(table))
            if (n.optInt(key) == a.roleId && n.optString("notes_id").equals(b.optString("notes_id"))) share = n;
        if (share == null || a.role.equals(Store.ROLE_PATIENT) || a.role.equals(Store.ROLE_DOCTOR))
            return Router.error("This note is not shared with you");
        List<String> wanted = new ArrayList<String>();
        JSONObject ids = b.optJSONObject("notes_images_id");
        for (Iterator<String> it = ids == null ? null : ids.keys(); it != null && it.hasNext(); ) wanted.add(ids.getString(it.next()).trim());
        return noteReply(s, share, wanted);
    }

    /** GET lab/view-notes-details/<home_visit_id>: the note the patient attached to the request. */
    static JSONObject homeVisitNote(Req req) throws Exception {
        Account a = lab(req);
        JSONObject v = visitOf(req, a, req.seg(0));
        JSONObject share = v == null ? null : note(req.store, v.getInt("id"));
        if (share == null) return Router.error("No notes found");
        List<String> wanted = new ArrayList<String>();
        JSONArray ids = share.optJSONArray("images");
        for (int i = 0; ids != null && i < ids.length(); i++) wanted.add(String.valueOf(ids.get(i)));
        return noteReply(req.store, share, wanted);
    }

    /** {note, doctor_name, consultDate, approveTime, images[{fileName}]} of a shared note. */
    static JSONObject noteReply(Store s, JSONObject share, List<String> wanted) throws Exception {
        JSONObject note = s.row("appointment_notes", share.optString("notes_id"));
        if (note == null) return Router.error("No notes found");
        Account doctor = s.byRoleId(Store.ROLE_DOCTOR, note.optString("doctor"));
        JSONObject appointment = s.row("appointments", note.optString("appointment"));
        JSONObject o = new JSONObject();
        o.put("note", note.optString("note"));
        o.put("doctor_name", doctor == null ? "" : "Dr. " + s.displayName(doctor));
        o.put("consultDate", appointment == null ? shown(note.optString("created")) : shown(appointment.optString("consult_date")));
        String time = appointment == null ? "" : appointment.optString("approve_time");
        if (time.isEmpty() && appointment != null) time = appointment.optString("request_time");
        o.put("approveTime", time.length() >= 5 ? time.substring(0, 5) : time);
        JSONArray images = new JSONArray(), all = note.optJSONArray("images");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject img = all.getJSONObject(i);
            if (wanted.contains(String.valueOf(img.opt("id")))) images.put(new JSONObject().put("fileName", img.optString("fileName")));
        }
        o.put("images", images);
        return Router.ok(o);
    }

    /** The note shared with a home-visit request, or null. */
    static JSONObject note(Store s, int homeVisit) {
        for (JSONObject n : s.table("lab_shared_notes")) if (n.optInt("home_visit") == homeVisit) return n;
        return null;
    }

    // ---- helpers ------------------------------------------------------------------------------------------

    /** The caller, who must be a lab; other roles get HTTP 401 like an unknown token. */
    static Account lab(Req req) throws Exception {
        Account a = req.auth();
        if (!a.role.equals(Store.ROLE_LAB)) throw Router.unauthorized();
        return a;
    }

    /** True while a linked family row has the caller as head and this Health App ID as member. */
    static boolean actsFor(Store s, Account caller, String member) {
        for (JSONObject f : s.table("family"))
            if (f.optString("head").equalsIgnoreCase(caller.username) && f.optString("member").equalsIgnoreCase(member)
                    && f.optString("is_approved").equals("1")) return true;
        return false;
    }

    /** "yyyy-M-d" (or a stored "yyyy-MM-dd[ ...]") as a date; null when empty or not a date. */
    static LocalDate day(String text) {
        text = text == null ? "" : text.trim();
        if (text.length() > 10 && text.charAt(10) == ' ') text = text.substring(0, 10);
        try {
            return LocalDate.parse(text, DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** A stored date as the screens show it (dd/MM/yyyy), "" when there is none. */
    static String shown(String stored) {
        LocalDate d = day(stored);
        return d == null ? "" : d.format(SHOWN_DATE);
    }

    /** A stored "yyyy-MM-dd HH:mm:ss" as "dd/MM/yyyy HH:mm". */
    static String stamp(String stored) {
        try {
            return LocalDateTime.parse(stored, STAMP).format(SHOWN_VISIT);
        } catch (DateTimeParseException e) {
            return stored;
        }
    }

    static void newestFirst(List<JSONObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = b.optString(key).compareTo(a.optString(key));
                return c != 0 ? c : b.optInt("id") - a.optInt("id");
            }
        });
    }

}
