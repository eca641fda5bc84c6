/*
 * Keeps a lab user's session in the private SharedPreferences file "Lab". It holds the identity
 * fields from login, plus OTP, country, state, lab name, city, facility and a login flag. Each
 * setter puts its values through the one Editor built in the constructor and commits right away.
 * Getters return "" for unset keys, while getUserDetails maps unset keys to null. clearSession
 * erases every key in this file and leaves the other preference files alone.
 */
package in.healthapp.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefManager_Lab {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Shared preferences file name
    private static final String PREF_NAME = "Lab";
    // All Shared Preferences Keys
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_FIRSTNAME = "firstname";
    private static final String KEY_LASTNAME = "lastname";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_MOBILE = "mobile";
    /**
     * Holds whatever createLogin receives as user_id; getUserId and the "user_id" entry of
     * getUserDetails both read it back.
     */
    private static final String KEY_USERID = "user_id";
    private static final String KEY_OTP = "otp";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_STATE = "state";
    private static final String KEY_LAB_NAME = "labname";
    private static final String KEY_LAB_CITY = "city";
    private static final String KEY_FACILITY = "facility";

    // Constructor
    public PrefManager_Lab(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One Editor serves all setters, and every setter ends in commit, so no put is left
        // pending for a later call.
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
    public String getLABNAME(){
        return pref.getString(KEY_LAB_NAME, "");
    }
    public String getLABCITY(){
        return pref.getString(KEY_LAB_CITY, "");
    }
    public String getFACILITY(){ return pref.getString(KEY_FACILITY, "");}
// for login
    public void createLogin(String firstname,String lastname,String email,String mobile,String user_id){
        editor.putString(KEY_FIRSTNAME, firstname);
        editor.putString(KEY_LASTNAME, lastname);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_USERID,user_id);
        // All five values go out in one synchronous commit, so they are saved together; a caller
        // on the UI thread waits for the disk write.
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
    public void createFacility(String facility){
        editor.putString(KEY_FACILITY,facility);
        editor.commit();
    }
    /**
     * Writes the same key as createLogin's email argument, so whichever of the two runs last
     * decides what getEmail returns.
     */
    public void createEMAIL(String email){
        editor.putString(KEY_EMAIL,email);
        editor.commit();
    }
    public void createLABNAME(String labname){
        editor.putString(KEY_LAB_NAME,labname);
        editor.commit();
    }
    public void createLABCITY(String city){
        editor.putString(KEY_LAB_CITY,city);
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
        // Missing entries come back as null here, unlike the getters' "" default. First name, last
        // name and mobile have no separate getter, so this map is their only read path.
        profile.put("firstname",pref.getString(KEY_FIRSTNAME,null));
        profile.put("lastname",pref.getString(KEY_LASTNAME,null));
        profile.put("email",pref.getString(KEY_EMAIL,null));
        profile.put("mobile",pref.getString(KEY_MOBILE,null));
        profile.put("user_id",pref.getString(KEY_USERID,null));
        return profile;
    }
}
