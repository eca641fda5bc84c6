// Part of the backend stand-in (see StubServer): the calls of the patient's own screens (home, profile, family, care team, bookings, notes, settings).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import stubserver.Store.Account;

import static stubserver.CoreApi.now;

public class PatientApi {

    public static void register(Router r, final Store store) {
        r.post("patient-update", PatientApi::patientUpdate);
        r.post("upload-profile-picture", PatientApi::uploadPicture);
        r.post("delete-profile-picture", PatientApi::deletePicture);
        r.get("list-family-heads", PatientApi::familyHeads);
        r.get("list-family-member", PatientApi::familyMembers);
        r.post("add-family-member", PatientApi::addFamily);
        r.get("accept-family-member", req -> answerFamily(req, "1"));
        r.get("decline-family-member", req -> answerFamily(req, "2"));
        r.get("customer/delink-family-member", PatientApi::delinkFamily);
        r.post("customer/patient-create-by-patient-without-user", PatientApi::createWithoutLogin);
        r.post("customer/edit-patient-have-no-login", PatientApi::renameMember);
        r.get("customer/list-my-doctor", PatientApi::myDoctors);
        r.get("customer/set-my-doctor", PatientApi::setMyDoctor);
        r.get("customer/remove-my-doctor", PatientApi::removeMyDoctor);
        r.get("customer/get-notes-by-doctor", PatientApi::notesByDoctor);
        r.post("customer/doctor-privilege-report-wise", PatientApi::privilegeReportWise);
        r.post("customer/doctor-privilege-all-report", PatientApi::privilegeAll);
        r.get("customer/remove-full-privilege", PatientApi::removeFullPrivilege);
        r.post("customer/list-my-upcoming-appointment", req -> bookings(req, true));
        r.post("customer/list-my-previous-appointment", req -> bookings(req, false));
        r.get("customer/note_list", PatientApi::notesOfAppointment);
        r.post("customer/rate-appointment", PatientApi::rateAppointment);
        r.post("HCP/list-hcp", PatientApi::listProviders);
        r.post("customer/share-notes-with-hcp", req -> shareNote(req, "hcp_shared_notes"));
        r.post("customer/share-notes-with-lab", req -> shareNote(req, "lab_shared_notes"));
        r.post("feedback-create", PatientApi::feedback);
        r.get("package-list", PatientApi::packages);
    }

    // ---- who the call is for -------------------------------------------------------------------

    /**
     * The patient a customer call is about: the caller, or the family member named in the query
     * (the key each screen uses) when the caller heads an approved link to that member.
     */
    public static Account patientFor(Req req, String key) throws Exception {
        Account caller = req.auth();
        String id = req.query.containsKey(key) ? req.query.get(key).trim() : "";
        if (id.isEmpty() || id.equalsIgnoreCase(caller.username)) return caller;
        Account member = req.store.byRoleId(Store.ROLE_PATIENT, id);
        if (member == null || !mayActFor(req.store, caller, member.username)) return null;
        return member;
    }

    /** The caller himself, or a member of an approved family link the caller heads. */
    public static boolean mayActFor(Store s, Account caller, String healthAppId) {
        if (caller.username.equalsIgnoreCase(healthAppId)) return true;
        for (JSONObject f : s.table("family")) {
            if (f.optString("head").equalsIgnoreCase(caller.username) && f.optString("member").equalsIgnoreCase(healthAppId)
                    && f.optString("is_approved").equals("1")) return true;
        }
        return false;
    }

    /** status "exception": the one refusal every patient list screen shows (as a toast of data). */
    static JSONObject notAllowed() throws Exception {
        return Router.reply("exception", "You are not allowed to see this patient's records");
    }

    // ---- own profile -----------------------------------------------------------------------------

    /** Body {"patient":{...as patient-create...}}; the Health App ID (username) and mobile stay. */
    static JSONObject patientUpdate(Req req) throws Exception {
        Account a = req.auth();
        Store s = req.store;
        JSONObject in = req.obj("patient"), err = new JSONObject();
        if (in.optString("first_name").trim().isEmpty()) err.put("first_name", "This value should not be blank.");
        String email = in.optString("email").trim();
        if (!email.isEmpty()) {
            for (Account other : s.find(Store.ROLE_PATIENT, null, email)) if (other != a) err.put("email", "Email id already exist");
        }
        String pincode = in.optString("pincode");
        if (!pincode.isEmpty() && !pincode.matches("[0-9]{6,}")) err.put("pincode", "This value is not valid.");
        JSONObject dob = in.optJSONObject("dob");
        if (dob != null && !dob.optString("year").isEmpty() && CoreApi.dob(dob) == JSONObject.NULL) err.put("dob", "This value is not valid.");
        if (err.length() > 0) return Router.error(err);
        for (String k : new String[]{"first_name", "middle_name", "last_name", "gender", "email", "address_line_1", "address_line_2",
                "occupation", "land_phone", "city", "pincode", "father_name", "mother_name", "spouce_name", "country", "state", "district"}) {
            if (in.has(k)) a.profile.put(k, in.optString(k).trim());
        }
        if (dob != null && !dob.optString("year").isEmpty()) a.profile.put("dob", dob);
        return Router.ok(CoreApi.profile(s, a));
    }

    /** Multipart: fields id (the account id), role; part "file". */
    static JSONObject uploadPicture(Req req) throws Exception {
        Account a = req.auth();
        if (!req.param("id").equals(String.valueOf(a.id))) return Router.error("You can change only your own picture");
        Req.Part file = req.files.get("file");
        if (file == null || file.data.length == 0) return Router.error("Please choose an image");
        String name = req.store.saveUpload("profile", file.filename, file.data);
        a.profile.put("image_name", name);
        JSONObject o = Router.ok("Profile picture updated");
        o.put("filename", name);
        return o;
    }

    /** Body {"delete_pic":{"user":<account id>,"role"}}. */
    static JSONObject deletePicture(Req req) throws Exception {
        Account a = req.auth();
        if (!req.obj("delete_pic").optString("user").equals(String.valueOf(a.id))) return Router.error("You can remove only your own picture");
        if (!a.profile.has("image_name")) return Router.error("No profile picture to remove");
        a.profile.remove("image_name");
        return Router.ok("Profile picture removed");
    }

    // ---- family ---------------------------------------------------------------------------------

    static JSONObject familyRow(Store s, JSONObject f, String otherKey) throws Exception {
        Account other = s.byRoleId(Store.ROLE_PATIENT, f.optString(otherKey));
        JSONObject o = new JSONObject();
        o.put("id", f.getInt("id"));
        o.put("first_name", other == null ? f.optString(otherKey) : other.profile.optString("first_name"));
        if (other != null && !other.profile.optString("last_name").isEmpty()) o.put("last_name", other.profile.optString("last_name"));
        o.put("health_app_id", f.optString(otherKey));
        o.put("is_approved", f.optString("is_approved"));
        if (other != null && !s.mobile(other).isEmpty()) o.put("mobile", s.mobile(other));
        o.put("created_by_patient_id", f.optString("created_by_patient_id"));
        return o;
    }

    /** The patients whose family the caller belongs to (requests to him included). */
    static JSONObject familyHeads(Req req) throws Exception {
        Account a = req.auth();
        JSONArray out = new JSONArray();
        for (JSONObject f : req.store.table("family")) {
            if (f.optString("member").equalsIgnoreCase(a.username)) out.put(familyRow(req.store, f, "head"));
        }
        return out.length() == 0 ? Router.error("No request found") : Router.ok(out);
    }

    /** The caller's own family members (his pending requests included). */
    static JSONObject familyMembers(Req req) throws Exception {
        Account a = req.auth();
        JSONArray out = new JSONArray();
        for (JSONObject f : req.store.table("family")) {
            if (f.optString("head").equalsIgnoreCase(a.username)) out.put(familyRow(req.store, f, "member"));
        }
        return out.length() == 0 ? Router.error("No request found") : Router.ok(out);
    }

    static JSONObject link(Store s, String head, String member) {
        for (JSONObject f : s.table("family")) {
            if (f.optString("head").equalsIgnoreCase(head) && f.optString("member").equalsIgnoreCase(member)) return f;
        }
        return null;
    }

    static JSONObject newLink(Store s, String head, String member, String approved, String createdBy) throws Exception {
        JSONObject f = new JSONObject();
        f.put("id", s.nextId("family"));
        f.put("head", head);
        f.put("member", member);
        f.put("is_approved", approved);
        f.put("created_by_patient_id", createdBy);
        f.put("created", now());
        s.table("family").add(f);
        return f;
    }

    /**
     * Body {"patient":{"health_app_id","email","mobile"}} (one of them), query approved=0|1: a
     * request the member accepts, or a link made at once for an account the head created with a
     * sent password. Errors: {"status":"error","approved":"No"|"Yes"} for an existing request or
     * link, else a message in data.
     */
    static JSONObject addFamily(Req req) throws Exception {
        Account a = req.auth();
        Store s = req.store;
        JSONObject p = req.obj("patient");
        String haid = p.optString("health_app_id").trim(), email = p.optString("email").trim(), mobile = p.optString("mobile").trim();
        List<Account> found = new ArrayList<Account>();
        if (!haid.isEmpty()) {
            Account m = s.byRoleId(Store.ROLE_PATIENT, haid);
            if (m != null) found.add(m);
        } else if (!email.isEmpty() || !mobile.isEmpty()) {
            found = s.find(Store.ROLE_PATIENT, mobile, email);
        } else {
            return Router.error("Please enter the Health App ID, email or mobile number of the family member");
        }
        String by = !haid.isEmpty() ? "Health App ID" : !email.isEmpty() ? "email id" : "mobile number";
        if (found.isEmpty()) return Router.error("No patient found with this " + by);
        if (found.size() > 1) return Router.error("More than one patient has this " + by + ". Please add the member by Health App ID");
        Account m = found.get(0);
        if (m == a) return Router.error("You cannot add yourself as family member");
        JSONObject f = link(s, a.username, m.username);
        if (f != null && !f.optString("is_approved").equals("2")) {
            JSONObject o = new JSONObject();
            o.put("status", "error");
            o.put("approved", f.optString("is_approved").equals("1") ? "Yes" : "No");
            return o;
        }
        if (f != null) s.table("family").remove(f);
        String approved = req.param("approved").equals("1") && m.tempPassword ? "1" : "0";
        f = newLink(s, a.username, m.username, approved, "");
        JSONObject d = new JSONObject();
        d.put("id", f.getInt("id"));
        d.put("is_approved", Integer.parseInt(approved));
        d.put("health_app_id", m.username);
        return Router.ok(d);
    }

    /** accept-family-member/<id>, decline-family-member/<id>: the member answers a pending request. */
    static JSONObject answerFamily(Req req, String answer) throws Exception {
        Account a = req.auth();
        JSONObject f = req.store.row("family", req.seg(0));
        if (f == null || !f.optString("member").equalsIgnoreCase(a.username) || !f.optString("is_approved").equals("0"))
            return Router.error("No request found");
        f.put("is_approved", answer);
        return Router.ok(answer.equals("1") ? "Family request accepted" : "Family request declined");
    }

    /** customer/delink-family-member/<id>: the head or the member ends a link (or a request). */
    static JSONObject delinkFamily(Req req) throws Exception {
        Account a = req.auth();
        JSONObject f = req.store.row("family", req.seg(0));
        if (f == null || !(f.optString("head").equalsIgnoreCase(a.username) || f.optString("member").equalsIgnoreCase(a.username)))
            return Router.error("No request found");
        req.store.table("family").remove(f);
        return Router.ok("Family link removed");
    }

    /**
     * Body {"patient":{"first_name","last_name","healthapp_name"}}: a Health App ID (healthapp_name
     * and a number) for a family member who will not log in, linked to the caller at once.
     */
    static JSONObject createWithoutLogin(Req req) throws Exception {
        Account a = req.auth();
        Store s = req.store;
        JSONObject p = req.obj("patient");
        String first = p.optString("first_name").trim(), base = p.optString("healthapp_name").trim().toLowerCase().replaceAll("[^a-z0-9]", "");
        if (first.isEmpty() || base.isEmpty()) return Router.error("Please enter the first name");
        String username;
        do {
            username = base + s.nextId("healthapp_no_login");
        } while (s.byUsername(username) != null);
        JSONObject profile = new JSONObject();
        profile.put("first_name", first);
        profile.put("last_name", p.optString("last_name").trim());
        profile.put("created_by", a.username);
        Account m = s.createAccount(Store.ROLE_PATIENT, username, Long.toHexString(new java.security.SecureRandom().nextLong()), profile);
        newLink(s, a.username, m.username, "1", a.username);
        JSONObject d = new JSONObject();
        d.put("health_app_id", m.username);
        d.put("first_name", first);
        d.put("last_name", profile.getString("last_name"));
        return Router.ok(d);
    }

    /** Body {"patient":{"old_healthapp_id","healthapp_name","first_name","last_name"}}: renames a member the caller created. */
    static JSONObject renameMember(Req req) throws Exception {
        Account a = req.auth();
        Store s = req.store;
        JSONObject p = req.obj("patient");
        Account m = s.byRoleId(Store.ROLE_PATIENT, p.optString("old_healthapp_id"));
        JSONObject f = m == null ? null : link(s, a.username, m.username);
        if (f == null || !f.optString("created_by_patient_id").equalsIgnoreCase(a.username))
            return Router.error("You can edit only a family member you created");
        String first = p.optString("first_name").trim();
        if (first.isEmpty()) return Router.error("Please enter the first name");
        m.profile.put("first_name", first);
        m.profile.put("last_name", p.optString("last_name").trim());
        JSONObject d = new JSONObject();
        d.put("patient_id", m.username);
        d.put("first_name", first);
        d.put("last_name", m.profile.getString("last_name"));
        d.put("created_by", new JSONObject().put("username", a.username));
        return Router.ok(d);
    }

    // ---- care team ------------------------------------------------------------------------------

    static Account doctor(Store s, Object roleId) {
        return s.byRoleId(Store.ROLE_DOCTOR, String.valueOf(roleId));
    }

    static JSONObject privilegeRow(Store s, String patient, int doctor) {
        for (JSONObject p : s.table("privileges")) {
            if (p.optString("patient").equalsIgnoreCase(patient) && p.optInt("doctor") == doctor) return p;
        }
        return null;
    }

    /** Providers a doctor is linked to, as [{"name"}]. */
    static JSONArray providersOf(Store s, int doctor) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject l : s.table("hcp_doctors")) {
            if (l.optInt("doctor") == doctor && l.optInt("status") == 1) {
                Account h = s.byRoleId(Store.ROLE_PROVIDER, l.optString("hcp"));
                if (h != null) out.put(new JSONObject().put("name", h.profile.optString("name")));
            }
        }
        return out;
    }

    static List<JSONObject> notesOf(Store s, String patient, int doctor) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject n : s.table("appointment_notes")) {
            if (n.optString("patient").equalsIgnoreCase(patient) && (doctor == 0 || n.optInt("doctor") == doctor)) out.add(n);
        }
        return out;
    }

    /** customer/list-my-doctor[?healthapp_id=]: the care team, with each doctor's notes count and full privilege. */
    static JSONObject myDoctors(Req req) throws Exception {
        Account pat = patientFor(req, "healthapp_id");
        if (pat == null) return notAllowed();
        Store s = req.store;
        JSONArray out = new JSONArray();
        for (JSONObject row : s.table("my_doctors")) {
            if (!row.optString("patient").equalsIgnoreCase(pat.username)) continue;
            Account d = doctor(s, row.opt("doctor"));
            if (d == null) continue;
            JSONObject p = d.profile, o = new JSONObject();
            o.put("id", row.getInt("id"));
            o.put("doc_id", d.roleId);
            for (String k : new String[]{"first_name", "last_name", "qualification", "mobile", "email", "city", "description", "image_name"}) {
                o.put(k, p.optString(k));
            }
            String dept = s.name("department", p.optString("medical_department"));
            o.put("name", dept == null ? "" : dept);
            o.put("address_line1", p.optString("address_line_1"));
            o.put("address_line2", p.optString("address_line_2"));
            o.put("landPhone", p.optString("land_phone"));
            String g = p.optString("gender");
            o.put("gender", g.equals("1") ? "Male" : g.equals("2") ? "Female" : g.equals("3") ? "Other" : "");
            o.put("providername", providersOf(s, d.roleId));
            o.put("note_count", String.valueOf(notesOf(s, pat.username, d.roleId).size()));
            JSONObject priv = privilegeRow(s, pat.username, d.roleId);
            o.put("privilege", priv != null && priv.optBoolean("full") ? String.valueOf(priv.getInt("id")) : "0");
            out.put(o);
        }
        return Router.ok(out);
    }

    /** customer/set-my-doctor/<doctor roleId>[?healthapp_id=]. */
    static JSONObject setMyDoctor(Req req) throws Exception {
        Account pat = patientFor(req, "healthapp_id");
        if (pat == null) return notAllowed();
        Store s = req.store;
        Account d = doctor(s, req.seg(0));
        if (d == null || !d.confirm) return Router.error("No such doctor");
        for (JSONObject row : s.table("my_doctors")) {
            if (row.optString("patient").equalsIgnoreCase(pat.username) && row.optInt("doctor") == d.roleId)
                return Router.error("This doctor is already in your care team");
        }
        JSONObject row = new JSONObject();
        row.put("id", s.nextId("my_doctors"));
        row.put("patient", pat.username);
        row.put("doctor", d.roleId);
        row.put("created", now());
        s.table("my_doctors").add(row);
        return Router.ok("Doctor added to your care team");
    }

    /** customer/remove-my-doctor/<my_doctors id> (the row "id" of list-my-doctor). */
    static JSONObject removeMyDoctor(Req req) throws Exception {
        Account a = req.auth();
        JSONObject row = req.store.row("my_doctors", req.seg(0));
        if (row == null || !mayActFor(req.store, a, row.optString("patient"))) return Router.error("No such doctor in your care team");
        req.store.table("my_doctors").remove(row);
        return Router.ok("Doctor removed from your care team");
    }

    static String ddMMyyyy(String isoDate) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(isoDate));
        } catch (Exception e) {
            return isoDate;
        }
    }

    static String hhmm(String time) {
        return time.length() >= 5 ? time.substring(0, 5) : time;
    }

    /** customer/get-notes-by-doctor/<doctor roleId>[?healthapp_id=]. */
    static JSONObject notesByDoctor(Req req) throws Exception {
        Account pat = patientFor(req, "healthapp_id");
        if (pat == null) return notAllowed();
        Store s = req.store;
        int doc;
        try {
            doc = Integer.parseInt(req.seg(0));
        } catch (NumberFormatException e) {
            return Router.error("No such doctor");
        }
        JSONArray out = new JSONArray();
        for (JSONObject n : notesOf(s, pat.username, doc)) {
            JSONObject ap = s.row("appointments", n.opt("appointment"));
            JSONObject o = new JSONObject();
            o.put("appointment_id", n.optInt("appointment"));
            o.put("note_id", n.getInt("id"));
            o.put("note", n.optString("note"));
            o.put("consultDate", ap == null ? "" : ddMMyyyy(ap.optString("consult_date")));
            o.put("approveTime", ap == null ? "" : hhmm(time(ap)));
            JSONArray images = n.optJSONArray("images");
            o.put("image_count", String.valueOf(images == null ? 0 : images.length()));
            out.put(o);
        }
        return Router.ok(out);
    }

    // ---- which reports a doctor may see -------------------------------------------------------------

    static JSONObject privilegeFor(Store s, String patient, int doctor) throws Exception {
        JSONObject p = privilegeRow(s, patient, doctor);
        if (p == null) {
            p = new JSONObject();
            p.put("id", s.nextId("privileges"));
            p.put("patient", patient);
            p.put("doctor", doctor);
            p.put("full", false);
            p.put("reports", new JSONArray());
            s.table("privileges").add(p);
        }
        return p;
    }

    static List<String> values(JSONObject indexed) {
        List<String> out = new ArrayList<String>();
        for (Iterator<String> it = indexed == null ? null : indexed.keys(); it != null && it.hasNext(); ) {
            out.add(indexed.optString(it.next()));
        }
        return out;
    }

    /** Body {"privilege":{"reports":{"0":id,...},"remove_reports":{...},"doctor"}}: per report, for the reports' patient. */
    static JSONObject privilegeReportWise(Req req) throws Exception {
        Account a = req.auth();
        Store s = req.store;
        JSONObject in = req.obj("privilege");
        Account d = doctor(s, in.optString("doctor"));
        if (d == null) return Router.error(new JSONObject().put("doctor", "No such doctor"));
        List<String> add = values(in.optJSONObject("reports")), remove = values(in.optJSONObject("remove_reports"));
        if (add.isEmpty() && remove.isEmpty()) return Router.error(new JSONObject().put("reports", "Select any report"));
        List<String> all = new ArrayList<String>(add);
        all.addAll(remove);
        for (String id : all) {
            JSONObject r = s.row("lab_reports", id);
            if (r == null || !mayActFor(s, a, r.optString("patient")))
                return Router.error(new JSONObject().put("reports", "No such report: " + id));
        }
        for (String id : all) {
            JSONObject r = s.row("lab_reports", id);
            JSONObject p = privilegeFor(s, r.optString("patient"), d.roleId);
            JSONArray kept = new JSONArray();
            JSONArray reports = p.optJSONArray("reports");
            for (int i = 0; reports != null && i < reports.length(); i++) {
                if (reports.optInt(i) != r.getInt("id")) kept.put(reports.optInt(i));
            }
            if (add.contains(id)) kept.put(r.getInt("id"));
            p.put("reports", kept);
        }
        return Router.ok("Privilege set successfully");
    }

    /** Body {"privilege":{"doctor"}}, query healthappId for a family member: all reports, now and later. */
    static JSONObject privilegeAll(Req req) throws Exception {
        Account pat = patientFor(req, "healthappId");
        if (pat == null) return notAllowed();
        Account d = doctor(req.store, req.obj("privilege").optString("doctor"));
        if (d == null) return Router.error("No such doctor");
        privilegeFor(req.store, pat.username, d.roleId).put("full", true);
        return Router.ok("Full privilege given to the doctor");
    }

    /** customer/remove-full-privilege/<privileges id>. */
    static JSONObject removeFullPrivilege(Req req) throws Exception {
        Account a = req.auth();
        JSONObject p = req.store.row("privileges", req.seg(0));
        if (p == null || !p.optBoolean("full") || !mayActFor(req.store, a, p.optString("patient")))
            return Router.error("No full privilege found");
        p.put("full", false);
        return Router.ok("Full privilege removed");
    }

    // ---- bookings --------------------------------------------------------------------------------

    static String time(JSONObject ap) {
        return ap.optString("approve_time").isEmpty() ? ap.optString("request_time") : ap.optString("approve_time");
    }

    /**
     * Body {"appointment":{start,limit}}[?healthapp_id=]. Upcoming: from today on, not visited
     * (requested, approved, declined). Previous: visited, or approved and past. data.total is text.
     */
    static JSONObject bookings(Req req, final boolean upcoming) throws Exception {
        Account pat = patientFor(req, "healthapp_id");
        if (pat == null) return notAllowed();
        Store s = req.store;
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject ap : s.table("appointments")) {
            if (!ap.optString("patient").equalsIgnoreCase(pat.username)) continue;
            int st = ap.optInt("status");
            boolean past = ap.optString("consult_date").compareTo(today) < 0;
            if (upcoming ? (!past && st != 4) : (st == 4 || (st == 1 && past))) rows.add(ap);
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject x, JSONObject y) {
                int c = (x.optString("consult_date") + time(x)).compareTo(y.optString("consult_date") + time(y));
                return upcoming ? c : -c;
            }
        });
        JSONObject page = req.obj("appointment");
        int start = Math.max(0, page.optInt("start", 0)), limit = page.optInt("limit", 25);
        JSONArray out = new JSONArray();
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            JSONObject ap = rows.get(i), o = new JSONObject();
            Account d = doctor(s, ap.opt("doctor"));
            JSONObject loc = s.row("consult_locations", ap.opt("location"));
            o.put("id", ap.getInt("id"));
            o.put("doctor_id", d == null ? 0 : d.roleId);
            o.put("first_name", d == null ? "" : d.profile.optString("first_name"));
            o.put("last_name", d == null ? "" : d.profile.optString("last_name"));
            o.put("location", loc == null ? "" : loc.optString("location"));
            o.put("consult_date", ddMMyyyy(ap.optString("consult_date")));
            o.put("request_time", ddMMyyyy(ap.optString("consult_date")) + " " + hhmm(ap.optString("request_time")));
            if (!ap.optString("approve_time").isEmpty() || !upcoming)
                o.put("approve_time", ddMMyyyy(ap.optString("consult_date")) + " " + hhmm(time(ap)));
            o.put("approve_status", String.valueOf(ap.optInt("status")));
            if (!upcoming) {
                int images = 0;
                List<JSONObject> notes = new ArrayList<JSONObject>();
                for (JSONObject n : s.table("appointment_notes")) {
                    if (n.optInt("appointment") == ap.getInt("id")) {
                        notes.add(n);
                        images += n.optJSONArray("images") == null ? 0 : n.optJSONArray("images").length();
                    }
                }
                o.put("note", String.valueOf(notes.size()));
                o.put("image_count", String.valueOf(images));
                o.put("rating_count", String.valueOf(ratingOf(s, ap.getInt("id")) == null ? 0 : 1));
            }
            out.put(o);
        }
        JSONObject d = new JSONObject();
        d.put("total", String.valueOf(rows.size()));
        d.put("data", out);
        return Router.ok(d);
    }

    static JSONObject ratingOf(Store s, int appointment) {
        for (JSONObject r : s.table("ratings")) if (r.optInt("appointment") == appointment) return r;
        return null;
    }

    /** customer/note_list/<appointment id>: the doctor's notes of a booking with their files. */
    static JSONObject notesOfAppointment(Req req) throws Exception {
        Account a = req.auth();
        Store s = req.store;
        JSONObject ap = s.row("appointments", req.seg(0));
        if (ap == null || !mayActFor(s, a, ap.optString("patient"))) return Router.error("No such appointment");
        JSONArray out = new JSONArray();
        for (JSONObject n : s.table("appointment_notes")) {
            if (n.optInt("appointment") != ap.getInt("id")) continue;
            JSONObject o = new JSONObject();
            o.put("note_id", n.getInt("id"));
            o.put("note", n.optString("note"));
            o.put("consultDate", ddMMyyyy(ap.optString("consult_date")));
            o.put("approveTime", hhmm(time(ap)));
            JSONArray images = new JSONArray();
            JSONArray in = n.optJSONArray("images");
            for (int i = 0; in != null && i < in.length(); i++) {
                images.put(new JSONObject().put("id", in.getJSONObject(i).optInt("id")).put("fileName", in.getJSONObject(i).optString("fileName")));
            }
            o.put("images", images);
            out.put(o);
        }
        return out.length() == 0 ? Router.error("No notes found") : Router.ok(out);
    }

    /** Body {"appointment":{appointment_id, doctor, feedback, rating, title}}, query healthappid for a member. */
    static JSONObject rateAppointment(Req req) throws Exception {
        Account pat = patientFor(req, "healthappid");
        if (pat == null) return notAllowed();
        Store s = req.store;
        JSONObject in = req.obj("appointment");
        JSONObject ap = s.row("appointments", in.optString("appointment_id"));
        if (ap == null || !ap.optString("patient").equalsIgnoreCase(pat.username)) return Router.error("No such appointment");
        if (ap.optInt("status") != 4 && ap.optInt("status") != 1) return Router.error("Only a past appointment can be rated");
        if (ratingOf(s, ap.getInt("id")) != null) return Router.error("You have already rated this appointment");
        double rating = in.optDouble("rating", 0);
        if (rating < 1 || rating > 5) return Router.error("Please give a rating from 1 to 5");
        JSONObject r = new JSONObject();
        r.put("id", s.nextId("ratings"));
        r.put("patient", pat.username);
        r.put("appointment", ap.getInt("id"));
        r.put("doctor", ap.optInt("doctor"));
        r.put("home_visit", 0);
        r.put("lab", 0);
        r.put("rating", rating);
        r.put("title", in.optString("title"));
        r.put("feedback", in.optString("feedback"));
        r.put("created", now());
        s.table("ratings").add(r);
        return Router.ok("Thank you for your feedback");
    }

    // ---- sharing a doctor's note -----------------------------------------------------------------------

    /** Item of HCP/list-hcp, in the shape the pharmacy lists read ("id" = health_care_provider_id). */
    static JSONObject providerItem(Store s, Account h) throws Exception {
        JSONObject p = h.profile, o = new JSONObject();
        o.put("id", h.roleId);
        o.put("health_care_provider_id", h.roleId);
        for (String k : new String[]{"name", "land_phone", "mobile", "address_line_1", "address_line_2", "email", "website", "description",
                "start_time", "close_time"}) o.put(k, p.optString(k));
        o.put("username", h.username);
        String type = s.name("provider_type", p.optString("provider_type"));
        o.put("ProviderTypeName", type == null ? "" : type);
        for (String k : new String[]{"country", "state", "district"}) {
            String n = s.name(k, p.optString(k));
            o.put(k, n == null ? "" : n);
        }
        o.put("facilities", CoreApi.names(s, "provider_facility", p.optJSONArray("facilities")));
        o.put("land_phones", CoreApi.wrap(p.optJSONArray("optional_land_phone"), "land_phone_number"));
        o.put("mobiles", CoreApi.wrap(p.optJSONArray("optional_mobile"), "mobile_number"));
        JSONArray images = p.optJSONArray("images");
        o.put("images", images == null ? new JSONArray() : images);
        return o;
    }

    /** Body {"hcp":{"search"}}, query provider_type (a provider type name): approved providers of that type. */
    static JSONObject listProviders(Req req) throws Exception {
        req.auth();
        Store s = req.store;
        String type = req.param("provider_type").toLowerCase(), q = req.obj("hcp").optString("search").trim().toLowerCase();
        JSONArray out = new JSONArray();
        for (Account h : s.accounts) {
            if (!h.role.equals(Store.ROLE_PROVIDER) || !h.confirm) continue;
            JSONObject item = providerItem(s, h);
            if (!item.optString("ProviderTypeName").toLowerCase().contains(type)) continue;
            String hay = (item.optString("name") + " " + item.optString("address_line_1") + " " + item.optString("address_line_2") + " "
                    + item.optString("district") + " " + item.optString("state")).toLowerCase();
            if (q.isEmpty() || hay.contains(q)) out.put(item);
        }
        return out.length() == 0 ? Router.reply("failure", "No pharmacy found") : Router.ok(out);
    }

    /** The display name of who shares: the patient's name, "Dr. <name>" or the provider's name. */
    static String sharedBy(Store s, Account a) {
        return (a.role.equals(Store.ROLE_DOCTOR) ? "Dr. " : "") + s.displayName(a);
    }

    /**
     * Body {"note":{"notes_id","notes_images_id":{"0":id,...}, "hcp_id" | "home_visit" | "lab"}}:
     * a doctor's note (with the chosen files) shared with a pharmacy/provider or with a lab.
     */
    static JSONObject shareNote(Req req, String table) throws Exception {
        Account a = req.auth();
        Store s = req.store;
        JSONObject in = req.obj("note");
        JSONObject note = s.row("appointment_notes", in.optString("notes_id"));
        if (note == null) return Router.error("No such note");
        if (a.role.equals(Store.ROLE_PATIENT) && !mayActFor(s, a, note.optString("patient"))) return Router.error("No such note");
        JSONArray images = new JSONArray();
        JSONArray noteImages = note.optJSONArray("images");
        for (String id : values(in.optJSONObject("notes_images_id"))) {
            for (int i = 0; noteImages != null && i < noteImages.length(); i++) {
                if (String.valueOf(noteImages.getJSONObject(i).optInt("id")).equals(id.trim())) images.put(Integer.parseInt(id.trim()));
            }
        }
        JSONObject row = new JSONObject();
        String to;
        if (table.equals("hcp_shared_notes")) {
            Account h = s.byRoleId(Store.ROLE_PROVIDER, in.optString("hcp_id"));
            if (h == null || !h.confirm) return Router.error("No such pharmacy");
            row.put("hcp", h.roleId);
            to = h.profile.optString("name");
        } else {
            int homeVisit = 0;
            String labId = in.optString("lab");
            if (in.has("home_visit")) {
                JSONObject hv = s.row("home_visits", in.optString("home_visit"));
                if (hv == null) return Router.error("No such home visit request");
                homeVisit = hv.getInt("id");
                labId = hv.optString("lab");
            }
            Account lab = s.byRoleId(Store.ROLE_LAB, labId);
            if (lab == null) return Router.error("No such lab");
            row.put("lab", lab.roleId);
            row.put("home_visit", homeVisit);
            to = lab.profile.optString("lab_name");
        }
        row.put("id", s.nextId(table));
        row.put("notes_id", note.getInt("id"));
        row.put("images", images);
        row.put("patient", note.optString("patient"));
        row.put("shared_by", sharedBy(s, a));
        row.put("created_on", now());
        s.table(table).add(row);
        return Router.ok("Note shared with " + to);
    }

    // ---- app feedback, health packages ------------------------------------------------------------------

    /** Body {"feedback":{"feedback","title","rating"}}; answers status "Success". */
    static JSONObject feedback(Req req) throws Exception {
        Account a = req.auth();
        JSONObject in = req.obj("feedback");
        double rating = in.optDouble("rating", 0);
        if (rating < 1 || rating > 5) return Router.error("Please give a rating from 1 to 5");
        JSONObject f = new JSONObject();
        f.put("id", req.store.nextId("feedback"));
        f.put("account", a.id);
        f.put("role", a.role);
        f.put("title", in.optString("title"));
        f.put("feedback", in.optString("feedback"));
        f.put("rating", rating);
        f.put("created", now());
        req.store.table("feedback").add(f);
        return Router.reply("Success", "Thank you for your feedback");
    }

    static JSONObject packages(Req req) throws Exception {
        req.auth();
        JSONArray out = new JSONArray();
        for (JSONObject p : req.store.table("health_packages")) {
            out.put(CoreApi.only(p, "id", "package_name", "package_description", "package_details"));
        }
        return new JSONObject().put("health_packages", out);
    }
}
