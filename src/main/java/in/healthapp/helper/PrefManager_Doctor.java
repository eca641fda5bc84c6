/*
 * Stores the doctor's session and profile in the private SharedPreferences file "Doctor", through
 * one editor that the constructor creates and every write reuses. Each create or update method
 * puts its values and commits at once, so they are saved before it returns. Login data and the
 * logged-in flag are written by separate calls: createLogin does not set the flag, setLogin does,
 * and clearSession wipes every key, including the flag. Readers return an empty string, or false
 * for the flag, when a key was never written.
 */
package in.healthapp.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefManager_Doctor {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "Doctor";

    // All Shared Preferences Keys
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    /**
     * Written by createLogin, but no getter in this class returns it, and getDoctorUserDetails
     * leaves it out.
     */
    private static final String KEY_DOCTOR_ID = "doctor_id";
    private static final String KEY_USERID = "user_id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_FIRSTNAME = "firstname";
    private static final String KEY_MIDDLENAME = "middlename";
    private static final String KEY_LASTNAME = "lastname";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_LANDPHONE = "landphone";
    private static final String KEY_ADDRESSLINE1 = "addressline1";
    private static final String KEY_ADDRESSLINE2 = "addressline2";
    private static final String KEY_CITY = "city";
    private static final String KEY_PINCODE = "pincode";
    private static final String KEY_QUALIFICATION = "qualification";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_NAME = "name";
    private static final String KEY_OTP = "otp";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_STATE = "state";
    /**
     * KEY_DEPT_NAME holds the department name from login or profile updates. KEY_DEPT_ID holds the
     * id that createDEPT writes and getDEPT reads.
     */
    private static final String KEY_DEPT_NAME = "dept_name";
    private static final String KEY_DEPT_ID = "deptid";
    private static final String KEY_IMAGE_NAME = "imagename";
    private static final String KEY_ID = "id";

    // Constructor
    public PrefManager_Doctor(Context context) {
        this._context = context;
        // Mode 0 equals Context.MODE_PRIVATE, so the file is private to this app.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor serves all writes, and each commit saves everything put since the previous
        // commit.
        editor = pref.edit();
    }

    public String getEmail(){
        return pref.getString(KEY_EMAIL, "");
    }

    public String getUserId(){
        return pref.getString(KEY_USERID, "");
    }

    public String getOTP(){
        return pref.getString(KEY_OTP, "");
    }

    public String getCOUNTRY(){
        return pref.getString(KEY_COUNTRY, "");
    }

    public String getSTATE(){
        return pref.getString(KEY_STATE, "");
    }

    public String getDEPT(){return pref.getString(KEY_DEPT_ID, "");}

    /**
     * Stores identity fields from login. The display name goes to KEY_NAME, which is kept apart
     * from the first, middle and last name keys that UpdateProfile fills.
     */
    public void createLogin( String email, String doctor_id, String name, String dept_name, String qualification) {
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_DOCTOR_ID, doctor_id);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_DEPT_NAME, dept_name);
        editor.putString(KEY_QUALIFICATION, qualification);
        editor.commit();
    }

    public void createCOUNTRY(String country) {
        editor.putString(KEY_COUNTRY, country);
        editor.commit();
    }

    public void createSTATE( String state) {
        editor.putString(KEY_STATE, state);
        editor.commit();
    }

    public void createDEPT( String deptid) {
        editor.putString(KEY_DEPT_ID, deptid);
        editor.commit();
    }

    public void createEMAIL( String email) {
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }

    public void createIMAGENAME( String imagename) {
        editor.putString(KEY_IMAGE_NAME, imagename);
        editor.commit();
    }

    public void createID( String id) {
        editor.putString(KEY_ID, id);
        editor.commit();
    }
    /**
     * Overwrites the whole profile in one commit. medical_department is stored under
     * KEY_DEPT_NAME, so it replaces the department name set at login; email, qualification,
     * country and state likewise replace their earlier values.
     */
    public void UpdateProfile(String firstname, String middlename, String lastname, String email,
                              String mobile, String landphone, String addressline1, String addressline2, String city,
                              String pincode, String qualification, String description, String username,
                              String country, String state, String medical_department) {
        editor.putString(KEY_FIRSTNAME, firstname);
        editor.putString(KEY_MIDDLENAME, middlename);
        editor.putString(KEY_LASTNAME, lastname);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_LANDPHONE, landphone);
        editor.putString(KEY_ADDRESSLINE1, addressline1);
        editor.putString(KEY_ADDRESSLINE2, addressline2);
        editor.putString(KEY_CITY, city);
        editor.putString(KEY_PINCODE, pincode);
        editor.putString(KEY_QUALIFICATION, qualification);
        editor.putString(KEY_DESCRIPTION, description);
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_COUNTRY, country);
        editor.putString(KEY_STATE, state);
        editor.putString(KEY_DEPT_NAME, medical_department);
        editor.commit();
    }

    public void createOTP(String otp) {
        editor.putString(KEY_OTP, otp);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        // commit changes
        editor.commit();
    }

    /**
     * Removes every key in the file, so afterwards isLoggedIn reads false and every string getter
     * returns an empty string.
     */
    public void clearSession() {
        editor.clear();
        editor.commit();
    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getDoctorUserDetails() {
        // Builds a new map on each call, so edits to it do not reach storage; keys never written
        // map to empty strings. The doctor id, OTP and login flag are not included.
        HashMap<String, String> profile = new HashMap<String, String>();

        profile.put("firstname", pref.getString(KEY_FIRSTNAME, ""));
        profile.put("middlename", pref.getString(KEY_MIDDLENAME, ""));
        profile.put("lastname", pref.getString(KEY_LASTNAME, ""));
        profile.put("name", pref.getString(KEY_NAME, ""));
        profile.put("email", pref.getString(KEY_EMAIL, ""));
        profile.put("mobile", pref.getString(KEY_MOBILE, ""));
        profile.put("landphone", pref.getString(KEY_LANDPHONE, ""));
        profile.put("addressline1", pref.getString(KEY_ADDRESSLINE1, ""));
        profile.put("addressline2", pref.getString(KEY_ADDRESSLINE2, ""));
        profile.put("city", pref.getString(KEY_CITY, ""));
        profile.put("pincode", pref.getString(KEY_PINCODE, ""));
        profile.put("qualification", pref.getString(KEY_QUALIFICATION, ""));
        profile.put("description", pref.getString(KEY_DESCRIPTION, ""));
        profile.put("username", pref.getString(KEY_USERNAME, ""));
        profile.put("country", pref.getString(KEY_COUNTRY, ""));
        profile.put("state", pref.getString(KEY_STATE, ""));
        // The map key medical_department holds the stored department name, matching the parameter
        // name that UpdateProfile uses.
        profile.put("medical_department", pref.getString(KEY_DEPT_NAME, ""));
        profile.put("deptid", pref.getString(KEY_DEPT_ID, ""));
        profile.put("imagename", pref.getString(KEY_IMAGE_NAME, ""));
        profile.put("id", pref.getString(KEY_ID, ""));

        return profile;
    }
}
