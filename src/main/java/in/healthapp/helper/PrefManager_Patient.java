/*
 * Stores a patient's session in the private SharedPreferences file "Patient". It holds login
 * identity, OTP, region, display name, image name, family-creator id, a separate "id",
 * temporary-password markers and a login flag. Setters share one Editor from the constructor and
 * commit at once, and every getter and getUserDetails falls back to "" for unset keys. createLogin
 * and createPATIENTID both write the patient id, and getUserId and getPATIENDID both read it. So
 * the last write by either setter is what both getters return.
 */
package in.healthapp.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefManager_Patient {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Shared preferences file name
    private static final String PREF_NAME = "Patient";
    // All Shared Preferences Keys
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_FIRSTNAME = "firstname";
    private static final String KEY_LASTNAME = "lastname";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_MOBILE = "mobile";
    /**
     * Holds the value passed to createLogin as user_id or to createPATIENTID, and getUserDetails
     * exposes it under the map key "user_id".
     */
    private static final String KEY_PATIENT_ID = "patientid";
    private static final String KEY_OTP = "otp";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_STATE = "state";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE_NAME = "imagename";
    private static final String KEY_FAMILYCREATEDBY_ID = "familycreatedid";
    /**
     * This key is separate from KEY_PATIENT_ID; only createID writes it, and it is read back only
     * as "id" in getUserDetails.
     */
    private static final String KEY_ID = "id";
    /**
     * The count marker is stored as a boolean with default false, and the "in" marker below as a
     * string with default "", so each has its own getter.
     */
    private static final String KEY_IS_TEMPPASS_COUNT = "isTempPassCount";
    private static final String KEY_IS_TEMPPASS_IN = "isTempPassIn";
    // Constructor
    public PrefManager_Patient(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    public String getEmail(){
        return pref.getString(KEY_EMAIL, "");
    }
    public String getUserId(){
        return pref.getString(KEY_PATIENT_ID, "");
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
    public String getNAME(){
        return pref.getString(KEY_NAME, "");
    }
    public String getFAMILYCREATEDBY(){ return pref.getString(KEY_FAMILYCREATEDBY_ID, "");}
    public String getPATIENDID(){ return pref.getString(KEY_PATIENT_ID, "");}
    // for login
    public void createLogin(String firstname,String lastname,String email,String mobile,String user_id){
        // The five puts share one commit, so the login fields are saved together rather than one
        // at a time.
        editor.putString(KEY_FIRSTNAME, firstname);
        editor.putString(KEY_LASTNAME, lastname);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_PATIENT_ID,user_id);
        editor.commit();
    }
    public void createOTP(String otp){
        editor.putString(KEY_OTP,otp);
        editor.commit();
    }
    public void createCOUNTRY(String country){
        editor.putString(KEY_COUNTRY,country);
        editor.commit();
    }
    public void createSTATE(String state){
        editor.putString(KEY_STATE,state);
        editor.commit();
    }

    public void createPATIENTID(String patid){
        editor.putString(KEY_PATIENT_ID,patid);
        editor.commit();
    }
    public void createFAMILYCREATEDBY(String createdby){
        editor.putString(KEY_FAMILYCREATEDBY_ID,createdby);
        editor.commit();
    }
    public void createNAME(String name){
        editor.putString(KEY_NAME,name);
        editor.commit();
    }
    /**
     * Overwrites the first name set by createLogin. createNAME writes a separate "name" key, and
     * getUserDetails does not include that key.
     */
    public void createFIRSTNAME(String firstname){
        editor.putString(KEY_FIRSTNAME,firstname);
        editor.commit();
    }
    public void createLASTNAME(String lastname){
        editor.putString(KEY_LASTNAME,lastname);
        editor.commit();
    }
    public void createIMAGENAME(String imagename){
        editor.putString(KEY_IMAGE_NAME,imagename);
        editor.commit();
    }
    public void createID(String id){
        editor.putString(KEY_ID,id);
        editor.commit();
    }
    /**
     * Stored as a String rather than a boolean, so callers compare text; getTempPassIn returns ""
     * until this runs.
     */
    public void setTempPassIn(String isTempPassIn) {
        editor.putString(KEY_IS_TEMPPASS_IN, isTempPassIn);
        editor.commit();
    }
    public String getTempPassIn(){
        return pref.getString(KEY_IS_TEMPPASS_IN, "");
    }
    public boolean isTempPassCount(){
        return pref.getBoolean(KEY_IS_TEMPPASS_COUNT, false);
    }
    /**
     * Unlike the string marker above, this reads false until set, and clearSession resets it to
     * that default.
     */
    public void setTempPassCount(boolean istemppasscount) {
        editor.putBoolean(KEY_IS_TEMPPASS_COUNT, istemppasscount);
        editor.commit();
    }
    // get and set the Login status
    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }
    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        editor.commit();
    }
    //clear the Session
    public void clearSession(){editor.clear();editor.commit();}
    //get the details
    public HashMap<String,String> getUserDetails() {
        HashMap<String,String> profile=new HashMap<String,String>();
        // Missing values come back as "", so callers cannot tell an unset key from one saved as an
        // empty string.
        profile.put("firstname",pref.getString(KEY_FIRSTNAME,""));
        profile.put("lastname",pref.getString(KEY_LASTNAME,""));
        profile.put("email",pref.getString(KEY_EMAIL,""));
        profile.put("mobile",pref.getString(KEY_MOBILE,""));
        profile.put("user_id",pref.getString(KEY_PATIENT_ID,""));
        profile.put("imagename",pref.getString(KEY_IMAGE_NAME,""));
        profile.put("id",pref.getString(KEY_ID,""));
        // The family-creator id appears here under the shorter map key "createdbyid".
        profile.put("createdbyid",pref.getString(KEY_FAMILYCREATEDBY_ID,""));
        return profile;
    }
}
