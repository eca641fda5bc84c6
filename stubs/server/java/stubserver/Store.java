// Stand-in for the app's backend data store (the real REST service's database): accounts, tokens,
// sent OTPs and messages, uploaded files, master lists (from seed.json) and generic tables that the
// area modules fill. In memory only. Tests read it and may set `confirm` or `coupon` on an account.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    public static final String ROLE_DOCTOR = "ROLE_DOCTOR";
    public static final String ROLE_PATIENT = "ROLE_PATIENT";
    public static final String ROLE_LAB = "ROLE_LABORITORY";
    public static final String ROLE_PROVIDER = "ROLE_HEALTHCAREPROVIDER";

    /** A user account. `profile` holds the fields as the create/update calls send them (ids for country, state, ...). */
    public static class Account {
        public final int id;
        public final String role;
        public final int roleId;
        public String username;
        public String password;
        public boolean confirm;
        public String coupon = "";
        public boolean tempPassword;
        public final Set<String> devices = new LinkedHashSet<String>();
        public final JSONObject profile;

        Account(int id, String role, int roleId, String username, String password, JSONObject profile) {
            this.id = id;
            this.role = role;
            this.roleId = roleId;
            this.username = username;
            this.password = password;
            this.profile = profile;
            this.confirm = ROLE_PATIENT.equals(role);
        }
    }

    public final List<Account> accounts = new ArrayList<Account>();
    public final Map<String, Account> accessTokens = new HashMap<String, Account>();
    public final Map<String, Account> refreshTokens = new HashMap<String, Account>();
    /** Last OTP sent to each mobile number or email address. */
    public final Map<String, String> otps = new HashMap<String, String>();
    /** Every SMS or mail the server "sent": {"to", "text"}. */
    public final List<JSONObject> sent = new ArrayList<JSONObject>();
    /** Uploaded files by "folder/name". */
    public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
    private final Map<String, Integer> ids = new HashMap<String, Integer>();
    private final SecureRandom random = new SecureRandom();

    /** Loads the master lists from stubserver/seed.json: every top-level array becomes a table. */
    public Store() {
        try {
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in == null) throw new IllegalStateException("stubserver/seed.json not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            JSONObject seed = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray rows = seed.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) table(name).add(rows.getJSONObject(i));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<JSONObject>();
            tables.put(name, t);
        }
        return t;
    }

    /** Next id for a table (or any counter name); starts above the largest "id" already in that table. */
    public synchronized int nextId(String name) {
        Integer last = ids.get(name);
        if (last == null) {
            last = 0;
            for (JSONObject row : table(name)) last = Math.max(last, row.optInt("id", 0));
        }
        ids.put(name, last + 1);
        return last + 1;
    }

    /** The row of a table whose "id" equals the given id (compared as text), or null. */
    public synchronized JSONObject row(String table, Object id) {
        if (id == null) return null;
        for (JSONObject r : table(table)) if (r.optString("id").equals(String.valueOf(id))) return r;
        return null;
    }

    /** The "name" of a master row, or null. */
    public synchronized String name(String table, Object id) {
        JSONObject r = row(table, id);
        return r == null ? null : r.optString("name");
    }

    public synchronized Account createAccount(String role, String username, String password, JSONObject profile) {
        Account a = new Account(nextId("account"), role, nextId(role), username, password, profile);
        accounts.add(a);
        return a;
    }

    public synchronized Account account(int id) {
        for (Account a : accounts) if (a.id == id) return a;
        return null;
    }

    public synchronized Account byUsername(String username) {
        for (Account a : accounts) if (a.username.equalsIgnoreCase(username)) return a;
        return null;
    }

    /** By the id the app keeps as current user id: doctor_id, lab_id, health_care_provider_id; a patient's Health App ID. */
    public synchronized Account byRoleId(String role, String roleId) {
        for (Account a : accounts) {
            if (!a.role.equals(role)) continue;
            if (ROLE_PATIENT.equals(role) ? a.username.equalsIgnoreCase(roleId) : String.valueOf(a.roleId).equals(roleId)) return a;
        }
        return null;
    }

    public synchronized Account byAccessToken(String token) {
        return token == null ? null : accessTokens.get(token);
    }

    /** Accounts of a role with this mobile number (if not empty) and this email (if not empty). */
    public synchronized List<Account> find(String role, String mobile, String email) {
        List<Account> found = new ArrayList<Account>();
        for (Account a : accounts) {
            if (role != null && !a.role.equals(role)) continue;
            if (mobile != null && !mobile.isEmpty() && !mobile.equals(mobile(a))) continue;
            if (email != null && !email.isEmpty() && !email.equalsIgnoreCase(email(a))) continue;
            found.add(a);
        }
        return found;
    }

    public String mobile(Account a) {
        return a.profile.optString(ROLE_LAB.equals(a.role) ? "contact_person_mobile" : "mobile");
    }

    public String email(Account a) {
        return a.profile.optString("email");
    }

    /** The name the app shows for an account: "first last" for people, the lab or provider name otherwise. */
    public String displayName(Account a) {
        if (ROLE_LAB.equals(a.role)) return a.profile.optString("lab_name");
        if (ROLE_PROVIDER.equals(a.role)) return a.profile.optString("name");
        return (a.profile.optString("first_name") + " " + a.profile.optString("last_name")).trim();
    }

    /** New access and refresh token for an account: {access, refresh}. Older tokens stay valid. */
    public synchronized String[] issueTokens(Account a) {
        String access = token(), refresh = token();
        accessTokens.put(access, a);
        refreshTokens.put(refresh, a);
        return new String[]{access, refresh};
    }

    private String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 40; i++) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    /** Records a message as sent to a mobile number or email address. */
    public synchronized void send(String to, String text) {
        JSONObject m = new JSONObject();
        try {
            m.put("to", to);
            m.put("text", text);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        sent.add(m);
    }

    /** Makes a random 6-digit OTP, records it as the last one sent to `to` and sends it. */
    public synchronized String sendOtp(String to) {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(to, otp);
        send(to, "OTP for HealthApp: " + otp + " is your OTP");
        return otp;
    }

    public synchronized String lastOtp(String to) {
        return otps.get(to);
    }

    /** Stores an uploaded file under folder and returns the stored file name. */
    public synchronized String saveUpload(String folder, String originalName, byte[] data) {
        String clean = originalName == null ? "" : originalName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        if (clean.isEmpty()) clean = "file";
        String name = nextId("upload") + "_" + clean;
        uploads.put(folder + "/" + name, data);
        return name;
    }

    public synchronized byte[] upload(String folder, String name) {
        return uploads.get(folder + "/" + name);
    }
}
