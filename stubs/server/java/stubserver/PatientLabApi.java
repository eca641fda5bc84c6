// Part of the backend stand-in (see StubServer): the calls of the patient's home visits, lab requests, lab reports and analytics.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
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

public class PatientLabApi {

    static final DateTimeFormatter VISIT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter SHOWN_VISIT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    public static void register(Router r, final Store store) {
        r.post("customer/create-home-visit-request", PatientLabApi::createHomeVisit);
        r.post("customer/list-home-visit-request-customer", PatientLabApi::listHomeVisits);
        r.post("customer/rate-home-visit", PatientLabApi::rateHomeVisit);
        r.post("customer/list-my-completed-lab-reports", req -> listReports(req, true));
        r.post("list-my-pending-lab-reports", req -> listReports(req, false));
        r.get("customer/list-pdf-of-lab", PatientLabApi::reportFiles);
        r.post("upload-lab-report", PatientLabApi::addFiles);
        r.post("customer/remove-lab-report-image", PatientLabApi::removeFiles);
        r.get("remove-lab-report", PatientLabApi::removeReport);
        r.get("customer/list-labreport-result-by-report", PatientLabApi::reportResults);
        r.get("customer/lab-test-by-customer", PatientLabApi::testsOfPatient);
        r.post("customer/list-manual-labreport-result", PatientLabApi::testResults);
    }

    // ---- home visits ------------------------------------------------------------------------------

    /**
     * Body {"home_vist":{healthapp_id, visit_on "yyyy-M-d H:mm:ss", lab, pincode, address, country, state,
     * district, city, area, description, contact_number}}: a pending request of that patient (the caller or a
     * linked family member) to an approved lab. Answers {"status":"success","home_visit":"<id>"}.
     */
    static JSONObject createHomeVisit(Req req) throws Exception {
        Account caller = req.auth();
        Store s = req.store;
        JSONObject h = req.obj("home_vist");
        String patient = h.optString("healthapp_id").trim();
        if (!patient.equalsIgnoreCase(caller.username) && !actsFor(s, caller, patient))
            return Router.error("You can't request a home visit for " + patient);
        Account lab = s.byRoleId(Store.ROLE_LAB, h.optString("lab"));
        if (lab == null || !lab.confirm) return Router.error("Please select a lab");
        LocalDateTime visitOn;
        try {
            visitOn = LocalDateTime.parse(h.optString("visit_on").trim(), DateTimeFormatter.ofPattern("yyyy-M-d H:mm:ss"));
        } catch (DateTimeParseException e) {
            return Router.error("Please provide a valid visit date and time");
        }
        for (String k : new String[]{"address", "city", "country", "state", "district"})
            if (h.optString(k).trim().isEmpty()) return Router.error("Please provide the " + k);
        JSONObject row = new JSONObject();
        row.put("id", s.nextId("home_visits"));
        row.put("patient", patientAccount(s, patient).username);
        row.put("lab", lab.roleId);
        row.put("visit_on", visitOn.format(VISIT));
        for (String k : new String[]{"description", "address", "area", "city", "pincode", "contact_number", "country", "state", "district"})
            row.put(k, h.optString(k).trim());
        row.put("status", 0);
        row.put("remarks", new JSONArray());
        row.put("created_on", now());
        row.put("updated_on", now());
        s.table("home_visits").add(row);
        JSONObject o = new JSONObject();
        o.put("status", "success");
        o.put("home_visit", String.valueOf(row.getInt("id")));
        o.put("data", "Home visit request sent");
        return o;
    }

    /**
     * Body {"list_request":{start, limit, status}}; ?healthapp_id= for a family member. Tab 0 pending, 1 the
     * accepted and visited ones, 2 declined; newest visit first. Answers data {count, data[]}.
     */
    static JSONObject listHomeVisits(Req req) throws Exception {
        Account caller = req.auth();
        Store s = req.store;
        Account patient = patientOf(req, caller);
        if (patient == null) return Router.error("You can't see this patient's requests");
        JSONObject l = req.obj("list_request");
        int tab = l.optInt("status", 0);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject v : s.table("home_visits")) {
            if (!v.optString("patient").equalsIgnoreCase(patient.username)) continue;
            int st = v.optInt("status");
            if (tab == 1 ? (st == 1 || st == 3) : st == tab) rows.add(v);
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = b.optString("visit_on").compareTo(a.optString("visit_on"));
                return c != 0 ? c : b.optInt("id") - a.optInt("id");
            }
        });
        JSONArray page = new JSONArray();
        for (JSONObject v : page(rows, l)) {
            JSONObject o = new JSONObject();
            o.put("home_visit_id", String.valueOf(v.getInt("id")));
            o.put("first_name", patient.profile.optString("first_name"));
            if (!patient.profile.optString("last_name").isEmpty()) o.put("last_name", patient.profile.optString("last_name"));
            Account lab = s.byRoleId(Store.ROLE_LAB, v.optString("lab"));
            o.put("lab_name", lab == null ? "" : s.displayName(lab));
            o.put("visit_on", LocalDateTime.parse(v.getString("visit_on"), VISIT).format(SHOWN_VISIT));
            o.put("description", v.optString("description"));
            o.put("status", String.valueOf(v.optInt("status")));
            o.put("rating_count", String.valueOf(ratingOf(s, v.getInt("id")) == null ? 0 : 1));
            page.put(o);
        }
        return Router.ok(list(rows.size(), page));
    }

    /**
     * Body {"rate":{lab (the lab's name as shown), home_visit, rating, feedback, title}}: one rating of a
     * visited request, kept in the ratings table for the request's lab.
     */
    static JSONObject rateHomeVisit(Req req) throws Exception {
        Account caller = req.auth();
        Store s = req.store;
        JSONObject r = req.obj("rate");
        JSONObject visit = s.row("home_visits", r.optString("home_visit"));
        if (visit == null) return Router.error("No home visit found");
        String patient = visit.optString("patient");
        if (!patient.equalsIgnoreCase(caller.username) && !actsFor(s, caller, patient))
            return Router.error("You can't rate this home visit");
        if (visit.optInt("status") != 3) return Router.error("Only a visited request can be rated");
        if (ratingOf(s, visit.getInt("id")) != null) return Router.error("You have already rated this home visit");
        double rating = r.optDouble("rating", 0);
        if (rating < 1 || rating > 5) return Router.error("Please give a rating from 1 to 5");
        JSONObject row = new JSONObject();
        row.put("id", s.nextId("ratings"));
        row.put("patient", patient);
        row.put("appointment", 0);
        row.put("doctor", 0);
        row.put("home_visit", visit.getInt("id"));
        row.put("lab", visit.getInt("lab"));
        row.put("rating", rating);
        row.put("title", r.optString("title"));
        row.put("feedback", r.optString("feedback"));
        row.put("created", now());
        s.table("ratings").add(row);
        return Router.ok("Thank you for your feedback");
    }

    static JSONObject ratingOf(Store s, int homeVisit) {
        for (JSONObject r : s.table("ratings")) if (r.optInt("home_visit") == homeVisit) return r;
        return null;
    }

    // ---- lab reports --------------------------------------------------------------------------------

    /**
     * The patient's reports; ?healthapp_id= for a family member. Completed ones have files or typed results,
     * pending ones neither yet. Body {"report":{start, limit, search, uploaded_by (0 all, 1 uploaded by the
     * patient, 2 from labs), and for completed ones from, to ("yyyy-M-d" or ""), doctor (a doctor's id: each
     * row tells whether he may see it)}}. Newest report date first; dates dd/MM/yyyy.
     */
    static JSONObject listReports(Req req, boolean completed) throws Exception {
        Account caller = req.auth();
        Store s = req.store;
        Account patient = patientOf(req, caller);
        if (patient == null) return Router.error("You can't see this patient's reports");
        JSONObject b = req.obj("report");
        String search = b.optString("search").trim().toLowerCase();
        int by = b.optInt("uploaded_by", 0);
        LocalDate from = day(b.optString("from")), to = day(b.optString("to"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject rep : s.table("lab_reports")) {
            if (!rep.optString("patient").equalsIgnoreCase(patient.username)) continue;
            boolean done = rep.optBoolean("is_manual") || files(rep).length() > 0;
            if (done != completed) continue;
            if (by == 1 && !rep.optBoolean("patient_created") || by == 2 && rep.optBoolean("patient_created")) continue;
            LocalDate reported = day(rep.optString("report_date"));
            if (completed && from != null && (reported == null || reported.isBefore(from))) continue;
            if (completed && to != null && (reported == null || reported.isAfter(to))) continue;
            String text = (rep.optString("description") + " " + rep.optString("sample_id") + " " + labName(s, rep)).toLowerCase();
            if (!search.isEmpty() && !text.contains(search)) continue;
            rows.add(rep);
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = b.optString("report_date").compareTo(a.optString("report_date"));
                return c != 0 ? c : b.optInt("id") - a.optInt("id");
            }
        });
        JSONObject privilege = completed && !b.optString("doctor").isEmpty() ? privilege(s, patient.username, b.optString("doctor")) : null;
        JSONArray page = new JSONArray();
        for (JSONObject rep : page(rows, b)) {
            JSONObject o = new JSONObject();
            o.put("id", String.valueOf(rep.getInt("id")));
            o.put("report_date", shown(rep.optString("report_date")));
            o.put("description", rep.optString("description"));
            if (!rep.optString("collection_date").isEmpty()) o.put("collection_date", shown(rep.optString("collection_date")));
            if (!rep.optString("sample_id").isEmpty()) o.put("sample_id", rep.optString("sample_id"));
            if (!rep.optBoolean("patient_created")) o.put("creater_lab_name", labName(s, rep));
            if (completed) {
                o.put("is_manual", rep.optBoolean("is_manual"));
                boolean full = privilege != null && privilege.optBoolean("full");
                boolean one = privilege != null && contains(privilege.optJSONArray("reports"), rep.getInt("id"));
                o.put("full_privilege", full ? "1" : "0");
                o.put("privilege", full || one ? "1" : "0");
            }
            page.put(o);
        }
        return Router.ok(list(rows.size(), page));
    }

    /**
     * GET customer/list-pdf-of-lab/<report>[?is_patient=1]: the report's files, oldest first. A report without
     * files answers error "No record found". The patient's look marks the report viewed.
     */
    static JSONObject reportFiles(Req req) throws Exception {
        req.auth();
        JSONObject rep = req.store.row("lab_reports", req.seg(0));
        if (rep == null || files(rep).length() == 0) return Router.error("No record found");
        if (req.param("is_patient").equals("1")) rep.put("is_viewed", true);
        JSONArray out = new JSONArray();
        JSONArray files = files(rep);
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            JSONObject o = new JSONObject();
            o.put("lab_report_id", String.valueOf(f.getInt("id")));
            o.put("fileName", f.getString("file_name"));
            o.put("description", rep.optString("description"));
            o.put("report_date", shown(rep.optString("report_date")));
            o.put("collection_date", shown(rep.optString("collection_date")));
            o.put("created_on", shown(f.optString("created_on")));
            out.put(o);
        }
        return Router.ok(out);
    }

    /** Multipart upload-lab-report/<report> with parts file[i]: the patient adds files to his report of files. */
    static JSONObject addFiles(Req req) throws Exception {
        Account caller = req.auth();
        Store s = req.store;
        JSONObject rep = s.row("lab_reports", req.seg(0));
        if (rep == null || !ownReport(s, caller, rep)) return Router.error("No report found");
        if (rep.optBoolean("is_manual")) return Router.error("Files can't be added to a typed report");
        int added = 0;
        for (Map.Entry<String, Req.Part> e : req.files.entrySet()) {
            if (!e.getKey().startsWith("file") || e.getValue().data.length == 0) continue;
            JSONObject f = new JSONObject();
            f.put("id", s.nextId("lab_report_file"));
            f.put("file_name", s.saveUpload("labreport", e.getValue().filename, e.getValue().data));
            f.put("created_on", now());
            files(rep).put(f);
            added++;
        }
        if (added == 0) return Router.error("File Not Selected");
        return Router.ok(added + (added == 1 ? " file" : " files") + " added to the report");
    }

    /** Body {"remove_list":{"labReports":{"0":fileId, ...}}}: those files leave the patient's reports. */
    static JSONObject removeFiles(Req req) throws Exception {
        Account caller = req.auth();
        Store s = req.store;
        JSONObject ids = req.obj("remove_list").optJSONObject("labReports");
        if (ids == null || ids.length() == 0) return Router.error("Select any report");
        List<String> wanted = new ArrayList<String>();
        for (Iterator<String> it = ids.keys(); it.hasNext(); ) wanted.add(ids.getString(it.next()));
        int removed = 0;
        for (JSONObject rep : s.table("lab_reports")) {
            if (!ownReport(s, caller, rep)) continue;
            JSONArray files = files(rep), kept = new JSONArray();
            for (int i = 0; i < files.length(); i++) {
                JSONObject f = files.getJSONObject(i);
                if (wanted.contains(String.valueOf(f.getInt("id")))) {
                    s.uploads.remove("labreport/" + f.getString("file_name"));
                    removed++;
                } else {
                    kept.put(f);
                }
            }
            if (kept.length() != files.length()) rep.put("files", kept);
        }
        return removed == 0 ? Router.error("No record found") : Router.ok("Reports deleted successfully");
    }

    /**
     * GET remove-lab-report/<report>: the patient removes his report; a lab removes one it made while the
     * patient hasn't opened it. Its files and typed results go with it.
     */
    static JSONObject removeReport(Req req) throws Exception {
        Account caller = req.auth();
        Store s = req.store;
        JSONObject rep = s.row("lab_reports", req.seg(0));
        if (rep == null) return Router.reply("failure", "No report found");
        if (caller.role.equals(Store.ROLE_LAB)) {
            if (rep.optInt("lab") != caller.roleId) return Router.reply("failure", "This report is not yours");
            if (rep.optBoolean("is_viewed")) return Router.reply("failure", "The patient has viewed this report, it can't be removed");
        } else if (!ownReport(s, caller, rep)) {
            return Router.reply("failure", "You can't remove this report");
        }
        JSONArray files = files(rep);
        for (int i = 0; i < files.length(); i++) s.uploads.remove("labreport/" + files.getJSONObject(i).getString("file_name"));
        for (Iterator<JSONObject> it = s.table("lab_results").iterator(); it.hasNext(); )
            if (it.next().optInt("report") == rep.getInt("id")) it.remove();
        s.table("lab_reports").remove(rep);
        return Router.ok("Report removed successfully");
    }

    // ---- typed results and analytics ----------------------------------------------------------------------

    /** GET customer/list-labreport-result-by-report/<report>[?is_patient=1]: one row per typed result. */
    static JSONObject reportResults(Req req) throws Exception {
        req.auth();
        Store s = req.store;
        JSONObject rep = s.row("lab_reports", req.seg(0));
        if (rep == null || !rep.optBoolean("is_manual")) return Router.error("No record found");
        if (req.param("is_patient").equals("1")) rep.put("is_viewed", true);
        JSONArray out = new JSONArray();
        for (JSONObject res : s.table("lab_results")) {
            if (res.optInt("report") != rep.getInt("id")) continue;
            JSONObject o = test(s, res);
            o.put("test_id", res.optInt("lab_test"));
            o.put("value", res.optString("value"));
            o.put("sample_id", rep.optString("sample_id"));
            o.put("collection_date", shown(rep.optString("collection_date")));
            o.put("report_date", shown(rep.optString("report_date")));
            o.put("description", rep.optString("description"));
            o.put("patient_id", rep.optString("patient"));
            o.put("labName", labName(s, rep));
            JSONObject master = s.row("lab_test", res.optString("lab_test"));
            if (master != null && master.has("reference_range")) o.put("reference_range", master.getString("reference_range"));
            out.put(o);
        }
        return out.length() == 0 ? Router.error("No record found") : Router.ok(out);
    }

    /** GET customer/lab-test-by-customer[/<healthapp_id>]: the tests of the patient's typed results. */
    static JSONObject testsOfPatient(Req req) throws Exception {
        Account caller = req.auth();
        Store s = req.store;
        String id = req.seg(0);
        Account patient = id.isEmpty() ? caller : actsFor(s, caller, id) ? patientAccount(s, id) : null;
        if (patient == null) return Router.error("You can't see this patient's tests");
        Map<Integer, JSONObject> tests = new java.util.TreeMap<Integer, JSONObject>();
        for (JSONObject res : resultsOf(s, patient.username)) {
            JSONObject master = s.row("lab_test", res.optString("lab_test"));
            if (master == null) continue;
            JSONObject o = new JSONObject();
            o.put("test_id", String.valueOf(master.getInt("id")));
            o.put("test_name", master.getString("test_name"));
            tests.put(master.getInt("id"), o);
        }
        return Router.ok(new JSONArray(tests.values()));
    }

    /**
     * Body {"report":{lab_tests, from, to ("d/M/yyyy" or "")}}; ?healthapp_id= for a family member: the typed
     * results of that test in the range, by report date. Answers data {"test_result":[...]}; the reference
     * range goes under the key the chart screens read, "refrence_range".
     */
    static JSONObject testResults(Req req) throws Exception {
        Account caller = req.auth();
        Store s = req.store;
        Account patient = patientOf(req, caller);
        if (patient == null) return Router.error("You can't see this patient's results");
        JSONObject b = req.obj("report");
        LocalDate from = day(b.optString("from")), to = day(b.optString("to"));
        List<JSONObject[]> found = new ArrayList<JSONObject[]>();
        for (JSONObject res : resultsOf(s, patient.username)) {
            if (!res.optString("lab_test").equals(b.optString("lab_tests"))) continue;
            JSONObject rep = s.row("lab_reports", res.optString("report"));
            LocalDate reported = day(rep.optString("report_date"));
            if (from != null && (reported == null || reported.isBefore(from))) continue;
            if (to != null && (reported == null || reported.isAfter(to))) continue;
            found.add(new JSONObject[]{res, rep});
        }
        Collections.sort(found, new Comparator<JSONObject[]>() {
            public int compare(JSONObject[] a, JSONObject[] b) {
                int c = a[1].optString("report_date").compareTo(b[1].optString("report_date"));
                return c != 0 ? c : a[0].optInt("id") - b[0].optInt("id");
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject[] f : found) {
            JSONObject o = test(s, f[0]);
            o.put("value", f[0].optString("value"));
            o.put("report_date", shown(f[1].optString("report_date")));
            JSONObject master = s.row("lab_test", f[0].optString("lab_test"));
            if (master != null && master.has("reference_range")) o.put("refrence_range", master.getString("reference_range"));
            out.put(o);
        }
        return Router.ok(new JSONObject().put("test_result", out));
    }

    /** The master keys of a result's test: test_name, labels, number_of_results, unit and remark when known. */
    static JSONObject test(Store s, JSONObject result) throws Exception {
        JSONObject master = s.row("lab_test", result.optString("lab_test")), o = new JSONObject();
        o.put("test_name", master == null ? "" : master.optString("test_name"));
        o.put("labels", master == null ? "" : master.optString("labels"));
        o.put("number_of_results", master == null ? "1" : master.optString("number_of_result", "1"));
        if (master != null && master.has("unit")) o.put("unit", master.getString("unit"));
        if (master != null && master.has("remark")) o.put("remark", master.getString("remark"));
        return o;
    }

    /** The typed results of a patient's manual reports. */
    static List<JSONObject> resultsOf(Store s, String patient) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject res : s.table("lab_results")) {
            JSONObject rep = s.row("lab_reports", res.optString("report"));
            if (rep != null && rep.optBoolean("is_manual") && rep.optString("patient").equalsIgnoreCase(patient)) out.add(res);
        }
        return out;
    }

    // ---- helpers ------------------------------------------------------------------------------------------------

    /** The patient a customer/ call is for: ?healthapp_id= (a member the caller may act for) or the caller. */
    static Account patientOf(Req req, Account caller) {
        String id = req.param("healthapp_id").trim();
        if (id.isEmpty() || id.equalsIgnoreCase(caller.username)) return caller;
        return actsFor(req.store, caller, id) ? patientAccount(req.store, id) : null;
    }

    /** True while a linked family row has the caller as head and this Health App ID as member. */
    static boolean actsFor(Store s, Account caller, String member) {
        for (JSONObject f : s.table("family"))
            if (f.optString("head").equalsIgnoreCase(caller.username) && f.optString("member").equalsIgnoreCase(member)
                    && f.optString("is_approved").equals("1")) return patientAccount(s, member) != null;
        return false;
    }

    /** A patient's own report or one of a member he may act for. */
    static boolean ownReport(Store s, Account caller, JSONObject rep) {
        if (!caller.role.equals(Store.ROLE_PATIENT)) return false;
        String patient = rep.optString("patient");
        return patient.equalsIgnoreCase(caller.username) || actsFor(s, caller, patient);
    }

    static Account patientAccount(Store s, String healthAppId) {
        return s.byRoleId(Store.ROLE_PATIENT, healthAppId);
    }

    static JSONObject privilege(Store s, String patient, String doctor) {
        for (JSONObject p : s.table("privileges"))
            if (p.optString("patient").equalsIgnoreCase(patient) && p.optString("doctor").equals(doctor)) return p;
        return null;
    }

    static boolean contains(JSONArray a, int id) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optInt(i) == id) return true;
        return false;
    }

    static JSONArray files(JSONObject rep) throws Exception {
        if (!rep.has("files")) rep.put("files", new JSONArray());
        return rep.getJSONArray("files");
    }

    /** The name of the lab that made a report, "" for the patient's own upload. */
    static String labName(Store s, JSONObject rep) {
        Account lab = rep.optBoolean("patient_created") ? null : s.byRoleId(Store.ROLE_LAB, rep.optString("lab"));
        return lab == null ? "" : s.displayName(lab);
    }

    /** "yyyy-M-d", "d/M/yyyy" or a stored "yyyy-MM-dd[ HH:mm:ss]" as a date; null when empty or not a date. */
    static LocalDate day(String text) {
        text = text == null ? "" : text.trim();
        if (text.length() > 10 && text.charAt(10) == ' ') text = text.substring(0, 10);
        for (String pattern : new String[]{"yyyy-M-d", "d/M/yyyy"}) {
            try {
                return LocalDate.parse(text, DateTimeFormatter.ofPattern(pattern));
            } catch (DateTimeParseException ignored) {
            }
        }
        return null;
    }

    /** A stored date as the screens show it (dd/MM/yyyy), "" when there is none. */
    static String shown(String stored) {
        LocalDate d = day(stored);
        return d == null ? "" : d.format(SHOWN_DATE);
    }

    static List<JSONObject> page(List<JSONObject> rows, JSONObject body) {
        int start = Math.max(0, body.optInt("start", 0)), limit = body.optInt("limit", 25);
        if (limit <= 0) limit = 25;
        return rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()));
    }

    /** {"count":"<n>","data":[...]} (the count as text, as the screens read it). */
    static JSONObject list(int count, JSONArray page) throws Exception {
        JSONObject d = new JSONObject();
        d.put("count", String.valueOf(count));
        d.put("data", page);
        return d;
    }
}
