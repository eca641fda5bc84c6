// Stand-in for the app's backend core calls: OAuth tokens, view-profile, coupon, approval status,
// devices, passwords, master lists, and account creation with its checks and OTPs.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.Store.Account;

public class CoreApi {

    /** The time stamp of a row created now, as the backend stores it. */
    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public static void register(Router r, Store s) {
        r.route("*", "/oauth/v2/token", CoreApi::token);
        r.get("view-profile", CoreApi::viewProfile);
        r.get("use-coupon", CoreApi::useCoupon);
        r.post("return-user", CoreApi::returnUser);
        r.get("register-device", CoreApi::registerDevice);
        r.get("remove-device", CoreApi::removeDevice);
        r.post("update-password", CoreApi::updatePassword);
        r.get("masters-list", CoreApi::masters);
        r.get("HCP/ProviderTypes", req -> Router.ok(idName(req.store.table("provider_type"), "name")));
        r.post("registration-validation", CoreApi::registrationValidation);
        r.get("send-register-otp", CoreApi::sendRegisterOtp);
        r.post("re-send-otp", CoreApi::resendOtp);
        r.post("patient-create", CoreApi::patientCreate);
        r.post("doctor-create", CoreApi::doctorCreate);
        r.post("lab-create", CoreApi::labCreate);
        r.post("create-health-care-provider", CoreApi::providerCreate);
        r.post("list-duplicate-profiles", CoreApi::duplicateProfiles);
        r.post("send-reset-otp", CoreApi::sendResetOtp);
        r.post("send-reset-mail", CoreApi::sendResetMail);
        r.post("forgot-username", CoreApi::forgotUsername);
        r.post("reset-password", CoreApi::resetPassword);
    }

    // ---- tokens --------------------------------------------------------------------------

    /** Password grant (form POST) or refresh grant (GET query); errors are HTTP 400 OAuth errors. */
    static JSONObject token(Req req) throws Exception {
        String grant = req.param("grant_type");
        Account a;
        if (grant.equals("password")) {
            a = req.store.byUsername(req.param("username"));
            if (a == null || !a.password.equals(req.param("password")))
                throw oauthError("invalid_grant", "Invalid username and password combination");
        } else if (grant.equals("refresh_token")) {
            a = req.store.refreshTokens.get(req.param("refresh_token"));
            if (a == null) throw oauthError("invalid_grant", "Invalid refresh token");
        } else {
            throw oauthError("unsupported_grant_type", "Invalid grant_type parameter or parameter missing");
        }
        String[] t = req.store.issueTokens(a);
        JSONObject o = new JSONObject();
        o.put("access_token", t[0]);
        o.put("expires_in", 3600);
        o.put("token_type", "bearer");
        o.put("refresh_token", t[1]);
        return o;
    }

    static Router.HttpError oauthError(String error, String description) throws Exception {
        JSONObject o = new JSONObject();
        o.put("error", error);
        o.put("error_description", description);
        return new Router.HttpError(400, o);
    }

    // ---- profile, coupon, approval, devices, password ---------------------------------------

    static JSONObject viewProfile(Req req) throws Exception {
        Account a = req.auth();
        Store s = req.store;
        JSONObject out = Router.ok(new JSONArray().put(profile(s, a)));
        if (a.role.equals(Store.ROLE_LAB)) {
            out.put("facilities", names(s, "facility", a.profile.optJSONArray("facilities")));
        } else if (a.role.equals(Store.ROLE_PROVIDER)) {
            out.put("facilities", names(s, "provider_facility", a.profile.optJSONArray("facilities")));
            out.put("optional_land_phone", wrap(a.profile.optJSONArray("optional_land_phone"), "land_phone_number"));
            out.put("optional_mobile", wrap(a.profile.optJSONArray("optional_mobile"), "mobile_number"));
            JSONArray images = a.profile.optJSONArray("images");
            out.put("health_care_provider_images", images == null ? new JSONArray() : images);
        }
        return out;
    }

    /** The view-profile element of an account, in the shape its role's screens read. */
    public static JSONObject profile(Store s, Account a) throws Exception {
        JSONObject p = a.profile, o = new JSONObject();
        if (a.role.equals(Store.ROLE_PATIENT)) {
            o.put("patient", a.username);
            copy(p, o, "first_name", "middle_name", "last_name", "father_name", "mother_name", "spouce_name", "city",
                    "pincode", "email", "mobile", "land_phone", "occupation");
            o.put("address_line1", v(p, "address_line_1"));
            o.put("address_line2", v(p, "address_line_2"));
            gender(p, o);
            place(s, p, o);
            o.put("dob", dob(p.optJSONObject("dob")));
            o.put("temppass", a.tempPassword ? "1" : "0");
        } else if (a.role.equals(Store.ROLE_DOCTOR)) {
            o.put("doctor_id", a.roleId);
            copy(p, o, "first_name", "middle_name", "last_name", "mobile", "land_phone", "city", "pincode",
                    "qualification", "description", "email");
            o.put("address_line1", v(p, "address_line_1"));
            o.put("address_line2", v(p, "address_line_2"));
            gender(p, o);
            place(s, p, o);
            o.put("medical_department", nameOrNull(s, "department", p.optString("medical_department")));
            o.put("medical_dept_id", v(p, "medical_department"));
            o.put("practice_name", nameOrNull(s, "practice", p.optString("practice")));
            o.put("practice_id", v(p, "practice"));
        } else if (a.role.equals(Store.ROLE_LAB)) {
            o.put("lab_id", a.roleId);
            copy(p, o, "lab_name", "lab_address", "contact_person_name", "contact_person_mobile",
                    "contact_person_land_phone", "email", "city", "pincode", "latitude", "longitude", "start_time", "close_time");
            o.put("address_line1", v(p, "address_line_1"));
            o.put("address_line2", v(p, "address_line_2"));
            o.put("collection_center_request", String.valueOf(p.optString("collection_center_request").matches("1|true")));
            place(s, p, o);
        } else {
            o.put("health_care_provider_id", a.roleId);
            copy(p, o, "name", "email", "mobile", "land_phone", "address_line_1", "address_line_2", "website",
                    "description", "start_time", "close_time", "latitude", "longitude");
            place(s, p, o);
            String type = s.name("provider_type", p.optString("provider_type"));
            o.put("ProviderTypeName", type == null ? "" : type);
            o.put("provider_type_id", v(p, "provider_type"));
        }
        o.put("username", a.username);
        o.put("id", a.id);
        o.put("confirm", a.confirm);
        o.put("coupon", a.coupon == null ? "" : a.coupon);
        if (p.has("image_name")) o.put("image_name", p.get("image_name"));
        return o;
    }

    /** Refuses every code: the coupon gate is never passed by the stand-in. */
    static JSONObject useCoupon(Req req) throws Exception {
        req.auth();
        return Router.error("The coupon code " + req.seg(0) + " is not valid");
    }

    static JSONObject returnUser(Req req) throws Exception {
        JSONObject u = req.obj("user");
        Account a = req.store.byRoleId(u.optString("role"), u.optString("cust_id"));
        if (a == null) return Router.error("No user found");
        JSONObject d = new JSONObject();
        d.put("id", a.roleId);
        d.put("confirm", a.confirm);
        return Router.ok(new JSONArray().put(d));
    }

    /** Keeps the device token on the caller's account only (one install, one user at a time). */
    static JSONObject registerDevice(Req req) throws Exception {
        Account a = req.auth();
        String token = req.seg(0);
        if (token.isEmpty()) return Router.error("Device token missing");
        for (Account other : req.store.accounts) other.devices.remove(token);
        a.devices.add(token);
        return Router.ok("Device registered");
    }

    static JSONObject removeDevice(Req req) throws Exception {
        req.auth().devices.remove(req.seg(0));
        return Router.ok("Device removed");
    }

    static JSONObject updatePassword(Req req) throws Exception {
        Account a = req.auth();
        JSONObject u = req.obj("user");
        if (!a.password.equals(u.optString("old_password"))) return Router.error("Old password is incorrect");
        if (u.optString("password").isEmpty()) return Router.error("Please provide a new password");
        a.password = u.optString("password");
        a.tempPassword = false;
        return Router.ok("Password updated successfully");
    }

    // ---- master lists ------------------------------------------------------------------------

    static JSONObject masters(Req req) throws Exception {
        Store s = req.store;
        String name = req.seg(0);
        JSONObject o = new JSONObject();
        o.put("status", "success");
        if (name.equals("state") || name.equals("district")) {
            if (req.seg(1).isEmpty()) throw notFound(name + "/");
            JSONArray rows = new JSONArray();
            String parent = name.equals("state") ? "country_id" : "state_id";
            for (JSONObject r : s.table(name)) if (r.optString(parent).equals(req.seg(1))) rows.put(only(r, "id", "name"));
            o.put(name, rows);
        } else if (name.equals("VERSION")) {
            o.put("content", page(s, name));
        } else if (name.matches("ABOUT|CONTACT|TERMS|PRIVACY|HELP")) {
            JSONObject t = new JSONObject();
            t.put("name", name);
            t.put("content", page(s, name));
            o.put("terms", t);
        } else if (name.equals("WEEKDAYS")) {
            o.put("weekdays", idName(s.table("weekday"), "weekday"));
        } else if (name.equals("FACILITIES")) {
            o.put("facilities", idName(s.table("facility"), "name"));
        } else if (name.equals("LABTEST")) {
            o.put("lab_tests", new JSONArray(s.table("lab_test")));
        } else if (name.equals("COUNTRY")) {
            o.put("country", idName(s.table("country"), "name"));
        } else if (name.startsWith("COUNTRY_DEPT_PRACTICE")) {
            o.put("country", idName(s.table("country"), "name"));
            o.put("department", idName(s.table("department"), "name"));
            o.put("practice", idName(s.table("practice"), "name"));
            if (name.equals("COUNTRY_DEPT_PRACTICE_PROVIDERS")) {
                JSONArray providers = new JSONArray();
                for (Account a : s.accounts) {
                    if (a.role.equals(Store.ROLE_PROVIDER) && a.confirm) {
                        JSONObject p = new JSONObject();
                        p.put("id", a.roleId);
                        p.put("name", a.profile.optString("name"));
                        providers.put(p);
                    }
                }
                o.put("providers", providers);
            } else if (!name.equals("COUNTRY_DEPT_PRACTICE")) {
                throw notFound(name);
            }
        } else if (name.equals("COUNTRY_FACILITIES")) {
            o.put("country", idName(s.table("country"), "name"));
            o.put("facilities", idName(s.table("facility"), "name"));
        } else if (name.equals("COUNTRY_FACILITIES_HEALTHCAREPROVIDERFACILITY_PROVIDERTYPE")) {
            o.put("country", idName(s.table("country"), "name"));
            o.put("facilities", idName(s.table("provider_facility"), "name"));
            o.put("provider_type", idName(s.table("provider_type"), "name"));
        } else {
            throw notFound(name);
        }
        return o;
    }

    static Router.HttpError notFound(String name) throws Exception {
        return new Router.HttpError(404, Router.error("No master list " + name));
    }

    static String page(Store s, String name) {
        for (JSONObject r : s.table("page")) if (r.optString("name").equals(name)) return r.optString("content");
        return "";
    }

    // ---- registration checks and OTPs ------------------------------------------------------------

    /** Patient registration check: answers "Success" or "Error" with a message per taken field. */
    static JSONObject registrationValidation(Req req) throws Exception {
        Store s = req.store;
        JSONObject v = req.obj("validation"), err = new JSONObject();
        String mobile = v.optString("mobile"), email = v.optString("email"), haid = v.optString("healthapp_id");
        if (!mobile.isEmpty() && !s.find(Store.ROLE_PATIENT, mobile, null).isEmpty())
            err.put("mobile", "Mobile number already registered");
        if (!email.isEmpty() && !s.find(Store.ROLE_PATIENT, null, email).isEmpty())
            err.put("email", "Email id already registered");
        if (!haid.isEmpty() && s.byUsername(haid) != null) err.put("healthapp_id", "HealthApp ID " + haid + " already exists");
        return err.length() == 0 ? Router.reply("Success", "Valid") : Router.reply("Error", err);
    }

    static JSONObject sendRegisterOtp(Req req) throws Exception {
        String mobile = req.seg(0);
        if (!mobile.matches("[0-9]{10}")) return Router.error("Please provide a valid mobile number");
        return Router.ok(req.store.sendOtp(mobile));
    }

    /** New OTP for the mobile (else email) whose last OTP the caller names. */
    static JSONObject resendOtp(Req req) throws Exception {
        JSONObject r = req.obj("resend");
        String to = r.optString("mobile").isEmpty() ? r.optString("email") : r.optString("mobile");
        String last = req.store.lastOtp(to);
        if (to.isEmpty() || last == null || !last.equals(r.optString("otp"))) return Router.error("No OTP request found");
        return Router.ok(req.store.sendOtp(to));
    }

    // ---- account creation -------------------------------------------------------------------------

    /**
     * Body {"patient":{first_name, ..., "dob":{year,month,day}, username, password}}. Query flags:
     * send_password=1 sends the password by SMS (a temporary one), allow_mob_duplicate=1 and
     * allow_email_duplicate=1 skip those checks. Errors: data.username|password|mobile|email arrays.
     */
    static JSONObject patientCreate(Req req) throws Exception {
        Store s = req.store;
        JSONObject p = new JSONObject(req.obj("patient").toString()), err = new JSONObject();
        String username = p.optString("username").trim(), password = p.optString("password");
        p.remove("username");
        p.remove("password");
        checkCredentials(s, username, password, err, true);
        String mobile = p.optString("mobile"), email = p.optString("email");
        if (!mobile.isEmpty() && !req.param("allow_mob_duplicate").equals("1") && !s.find(Store.ROLE_PATIENT, mobile, null).isEmpty())
            err.put("mobile", new JSONArray().put("Mobile number already registered for another customer"));
        if (!email.isEmpty() && !req.param("allow_email_duplicate").equals("1") && !s.find(Store.ROLE_PATIENT, null, email).isEmpty())
            err.put("email", new JSONArray().put("Email id already exist"));
        if (err.length() > 0) return Router.error(err);
        Account a = s.createAccount(Store.ROLE_PATIENT, username, password, p);
        if (req.param("send_password").equals("1")) {
            a.tempPassword = true;
            String to = mobile.isEmpty() ? email : mobile;
            if (!to.isEmpty()) s.send(to, "Your HealthApp ID is " + username + " and your password is " + password);
        }
        return Router.ok(profile(s, a));
    }

    /** Body {"doctor":{...doctor-update keys..., username, password}}; errors data.username|password|mobile|email strings. */
    static JSONObject doctorCreate(Req req) throws Exception {
        JSONObject p = new JSONObject(req.obj("doctor").toString());
        return create(req.store, Store.ROLE_DOCTOR, p, "mobile", "Mobile number already registered for another doctor");
    }

    /** Body {"laboritory":{...}} as LabRegister_Activity sends it; errors data.username|contact_person_mobile|email strings. */
    static JSONObject labCreate(Req req) throws Exception {
        JSONObject p = new JSONObject(req.obj("laboritory").toString());
        p.put("facilities", slNo(p.optJSONObject("facility")));
        p.remove("facility");
        return create(req.store, Store.ROLE_LAB, p, "contact_person_mobile", "Mobile number already registered for another laboratory");
    }

    /** Multipart: text fields, indexed optional_land_phone[i], optional_mobile[i], facilities[i], picture parts file[i]. */
    static JSONObject providerCreate(Req req) throws Exception {
        Store s = req.store;
        JSONObject p = new JSONObject();
        for (String k : new String[]{"name", "username", "password", "email", "mobile", "land_phone", "address_line_1",
                "address_line_2", "country", "state", "district", "provider_type", "website", "description",
                "start_time", "close_time", "latitude", "longitude"}) p.put(k, req.param(k));
        p.put("optional_land_phone", indexed(req.fields, "optional_land_phone"));
        p.put("optional_mobile", indexed(req.fields, "optional_mobile"));
        p.put("facilities", indexed(req.fields, "facilities"));
        JSONObject reply = create(s, Store.ROLE_PROVIDER, p, "mobile", "Mobile number already registered for another provider");
        if (!reply.getString("status").equals("success")) return reply;
        Account a = s.account(reply.getJSONObject("data").getInt("id"));
        JSONArray images = new JSONArray();
        for (Map.Entry<String, Req.Part> e : req.files.entrySet()) {
            if (!e.getKey().startsWith("file")) continue;
            JSONObject img = new JSONObject();
            img.put("id", s.nextId("provider_image"));
            img.put("file_name", s.saveUpload("healthCareProviderImages", e.getValue().filename, e.getValue().data));
            images.put(img);
        }
        a.profile.put("images", images);
        return Router.ok(profile(s, a));
    }

    /** Creates a doctor, lab or provider account (unapproved) after the username, mobile and email checks. */
    static JSONObject create(Store s, String role, JSONObject p, String mobileKey, String mobileTaken) throws Exception {
        String username = p.optString("username").trim(), password = p.optString("password");
        p.remove("username");
        p.remove("password");
        JSONObject err = new JSONObject();
        checkCredentials(s, username, password, err, false);
        String mobile = p.optString(mobileKey), email = p.optString("email");
        if (!mobile.isEmpty() && !s.find(role, mobile, null).isEmpty()) err.put(mobileKey, mobileTaken);
        if (!email.isEmpty() && !s.find(role, null, email).isEmpty()) err.put("email", "Email id already exist");
        if (err.length() > 0) return Router.error(err);
        return Router.ok(profile(s, s.createAccount(role, username, password, p)));
    }

    static void checkCredentials(Store s, String username, String password, JSONObject err, boolean arrays) throws Exception {
        String u = null;
        if (username.isEmpty()) u = "This value should not be blank.";
        else if (username.contains(" ")) u = "Username must not contain spaces";
        else if (s.byUsername(username) != null) u = "Username already exist";
        if (u != null) err.put("username", arrays ? new JSONArray().put(u) : u);
        if (password.isEmpty()) err.put("password", arrays ? new JSONArray().put("This value should not be blank.") : "This value should not be blank.");
    }

    // ---- forgotten username / password -----------------------------------------------------------------

    /** Accounts of the role sharing the mobile or email: the list only when there is more than one. */
    static JSONObject duplicateProfiles(Req req) throws Exception {
        JSONObject pr = req.obj("profile");
        String mobile = pr.optString("mobile_number"), email = pr.optString("email_address");
        if (mobile.isEmpty() && email.isEmpty()) return Router.error("Please provide mobile number or email id");
        List<Account> found = req.store.find(pr.optString("role"), mobile, email);
        if (found.isEmpty()) return Router.error("No account found with this " + (mobile.isEmpty() ? "email id" : "mobile number"));
        JSONArray list = new JSONArray();
        if (found.size() > 1) {
            for (Account a : found) {
                JSONObject o = new JSONObject();
                o.put("name", req.store.displayName(a) + " (" + a.username + ")");
                o.put("id", a.id);
                list.put(o);
            }
        }
        return Router.ok(list);
    }

    /** The account of the role with this mobile (else email), narrowed to account id `id` when given. */
    static Account pick(Store s, String role, String mobile, String email, String id) {
        if (mobile.isEmpty() && email.isEmpty()) return null;
        for (Account a : s.find(role, mobile, mobile.isEmpty() ? email : "")) {
            if (id.isEmpty() || String.valueOf(a.id).equals(id)) return a;
        }
        return null;
    }

    static JSONObject sendResetOtp(Req req) throws Exception {
        JSONObject u = req.obj("user");
        String mobile = u.optString("mobile");
        if (pick(req.store, u.optString("role"), mobile, "", u.optString("id")) == null)
            return Router.error("No account found with this mobile number");
        return Router.ok(req.store.sendOtp(mobile));
    }

    /** Answers status "true"/"false" with a message, and the OTP in data. */
    static JSONObject sendResetMail(Req req) throws Exception {
        JSONObject u = req.obj("user"), o = new JSONObject();
        String email = u.optString("username");
        if (pick(req.store, u.optString("role"), "", email, u.optString("id")) == null) {
            o.put("status", "false");
            o.put("message", "No account found with this email id");
        } else {
            o.put("status", "true");
            o.put("data", req.store.sendOtp(email));
            o.put("message", "OTP has been sent to " + email);
        }
        return o;
    }

    /** Body {"user":{"mobile" or "username":email, "role", "id"}} → data = the username. */
    static JSONObject forgotUsername(Req req) throws Exception {
        JSONObject u = req.obj("user");
        Account a = pick(req.store, u.optString("role"), u.optString("mobile"), u.optString("username"), u.optString("id"));
        return a == null ? Router.error("No account found") : Router.ok(a.username);
    }

    /** Body {"user":{"mobile","email","role","id","otp","password"}}: the OTP must be the last one sent there. */
    static JSONObject resetPassword(Req req) throws Exception {
        JSONObject u = req.obj("user");
        String mobile = u.optString("mobile"), email = u.optString("email");
        String to = mobile.isEmpty() ? email : mobile, last = req.store.lastOtp(to);
        if (to.isEmpty() || last == null || !last.equals(u.optString("otp"))) return Router.error("Invalid OTP");
        if (u.optString("password").isEmpty()) return Router.error("Please provide a new password");
        Account a = pick(req.store, u.optString("role"), mobile, email, u.optString("id"));
        if (a == null) return Router.error("No account found");
        a.password = u.optString("password");
        a.tempPassword = false;
        return Router.ok("Password has been reset successfully");
    }

    // ---- helpers ------------------------------------------------------------------------------------------

    /** A stored value, or JSON null when absent (the screens read it as the text "null"). */
    static Object v(JSONObject p, String key) throws Exception {
        return p.has(key) ? p.get(key) : JSONObject.NULL;
    }

    static void copy(JSONObject from, JSONObject to, String... keys) throws Exception {
        for (String k : keys) to.put(k, v(from, k));
    }

    static Object nameOrNull(Store s, String table, String id) {
        String n = s.name(table, id);
        return n == null ? JSONObject.NULL : n;
    }

    /** country/state/district names and their *_id keys. */
    static void place(Store s, JSONObject p, JSONObject o) throws Exception {
        for (String k : new String[]{"country", "state", "district"}) {
            o.put(k, nameOrNull(s, k, p.optString(k)));
            o.put(k + "_id", p.optString(k).isEmpty() ? JSONObject.NULL : p.get(k));
        }
    }

    static void gender(JSONObject p, JSONObject o) throws Exception {
        String g = p.optString("gender");
        o.put("gender_id", g.isEmpty() ? JSONObject.NULL : g);
        o.put("gender", g.equals("1") ? "Male" : g.equals("2") ? "Female" : g.equals("3") ? "Other" : JSONObject.NULL);
    }

    /** {"year","month","day"} → "yyyy-MM-dd", or JSON null when incomplete. */
    static Object dob(JSONObject d) {
        if (d == null) return JSONObject.NULL;
        try {
            return String.format("%04d-%02d-%02d", Integer.parseInt(d.optString("year")),
                    Integer.parseInt(d.optString("month")), Integer.parseInt(d.optString("day")));
        } catch (NumberFormatException e) {
            return JSONObject.NULL;
        }
    }

    static JSONObject only(JSONObject r, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) if (r.has(k)) o.put(k, r.get(k));
        return o;
    }

    /** Rows as [{"id", key}]. */
    static JSONArray idName(List<JSONObject> rows, String key) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject r : rows) out.put(only(r, "id", key));
        return out;
    }

    /** Master rows for the given ids, as [{"id","name"}]. */
    static JSONArray names(Store s, String table, JSONArray ids) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject r = s.row(table, ids.get(i));
            if (r != null) out.put(only(r, "id", "name"));
        }
        return out;
    }

    /** ["a","b"] → [{key:"a"},{key:"b"}]. */
    static JSONArray wrap(JSONArray values, String key) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; values != null && i < values.length(); i++) out.put(new JSONObject().put(key, values.get(i)));
        return out;
    }

    /** {"_sl_no_[i]": id, ...} as the lab and consult-time screens send it → [id, ...] in index order. */
    public static JSONArray slNo(JSONObject o) throws Exception {
        Map<String, String> m = new java.util.HashMap<String, String>();
        for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            m.put(k, o.getString(k));
        }
        return indexed(m, "_sl_no_");
    }

    /** Non-empty values of fields name[0], name[1], ... in index order. */
    static JSONArray indexed(Map<String, String> fields, String name) {
        TreeMap<Integer, String> byIndex = new TreeMap<Integer, String>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            String k = e.getKey();
            if (k.startsWith(name + "[") && k.endsWith("]") && !e.getValue().trim().isEmpty()) {
                try {
                    byIndex.put(Integer.parseInt(k.substring(name.length() + 1, k.length() - 1)), e.getValue().trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        JSONArray out = new JSONArray();
        for (String v : byIndex.values()) out.put(v);
        return out;
    }
}
