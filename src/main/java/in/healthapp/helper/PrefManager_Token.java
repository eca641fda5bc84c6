/*
 * Holds authentication state in the private SharedPreferences file "Token". It stores access and
 * refresh tokens, email, role, mobile, OTP, a forgot-password email, two navigation tags, a
 * current user id, an app version string and three boolean status flags. The constructor opens the
 * file and keeps one Editor, and every setter puts and commits at once. Getters return "" for
 * unset strings. clearSession wipes the whole file, including the version and the flags.
 */
package in.healthapp.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefManager_Token {
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Shared preferences file name
    private static final String PREF_NAME = "Token";
    // All Shared Preferences Keys
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_PAGE_TAG = "pagetag";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_FORGOT_EMAIL = "forgot_email";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESHTOKEN = "refresh_token";
    private static final String KEY_OTP = "otp";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_ROLE = "role";
    /**
     * Approval and push status are read with default true and hour status with default false, so
     * before any setter runs the first two read true and the third reads false.
     */
    private static final String KEY_APPROVAL_STATUS = "approval_status";
    private static final String KEY_PUSH_STATUS = "pushnotification_status";
    private static final String KEY_CURRENT_USERID = "current_userid";
    private static final String KEY_HOUR_STATUS = "hour_status";
    private static final String KEY_DIRECT_PAGE = "directpage";
    private static final String KEY_VERSION = "version";

    // Constructor
    public PrefManager_Token(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    public String getPassword(){
        return pref.getString(KEY_EMAIL, "");
    }
    public String getMOBILE(){
        return pref.getString(KEY_MOBILE, "");
    }
    public String getForgotEmail(){
        return pref.getString(KEY_FORGOT_EMAIL, "");
    }
    public String getOTP(){
        return pref.getString(KEY_OTP, "");
    }
    public String getEmail(){
        return pref.getString(KEY_EMAIL, "");
    }
    public String getRefreshToken(){ return pref.getString(KEY_REFRESHTOKEN, "");}
    public String getTOKEN(){ return pref.getString(KEY_TOKEN, "");}
    public String getROLE(){ return pref.getString(KEY_ROLE, "");}
    public String getdirectpage(){ return pref.getString(KEY_DIRECT_PAGE, "");}
    public String getLoginPage(){ return pref.getString(KEY_PAGE_TAG, "");}
    public void createOTP(String otp){
        editor.putString(KEY_OTP,otp);
        editor.commit();
    }
    public void createMOBILE(String mobile){
        editor.putString(KEY_MOBILE,mobile);
        editor.commit();
    }
    public void createForgotEmail(String forgot_email){
        editor.putString(KEY_FORGOT_EMAIL,forgot_email);
        editor.commit();
    }
    public void createROLE(String role){
        editor.putString(KEY_ROLE,role);
        editor.commit();
    }
    public void setApprovalStatus(boolean status) {
        editor.putBoolean(KEY_APPROVAL_STATUS, status);
        editor.commit();
    }
    /**
     * The result is autoboxed from getBoolean's primitive, so it is never null.
     */
    public Boolean getApprovalStatus(){
        // An absent key, for example after clearSession, reads true until setApprovalStatus(false)
        // is stored.
        return pref.getBoolean(KEY_APPROVAL_STATUS, true);
    }
    public void setPushStatus(boolean status) {
        editor.putBoolean(KEY_PUSH_STATUS, status);
        editor.commit();
    }
    public Boolean getPushStatus(){
        return pref.getBoolean(KEY_PUSH_STATUS, true);
    }
    public void setHourStatus(boolean hour) {
        editor.putBoolean(KEY_HOUR_STATUS, hour);
        editor.commit();
    }
    public Boolean getHourStatus(){
        // Reads false until setHourStatus(true) is stored.
        return pref.getBoolean(KEY_HOUR_STATUS, false);
    }
    /**
     * The current user id is kept apart from the email and tokens, and only clearSession or a new
     * call replaces it.
     */
    public void setCURRENTUSERID(String userid) {
        editor.putString(KEY_CURRENT_USERID, userid);
        editor.commit();
    }
    public String getCURRENTUSERID(){
        return pref.getString(KEY_CURRENT_USERID, "");
    }
    // for login
    public void createLogin(String token,String email,String refresh_token){
        editor.putString(KEY_TOKEN, token);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_REFRESHTOKEN, refresh_token);
        editor.commit();
    }
    /**
     * Stores a page tag under "pagetag", which getLoginPage reads back; directpage below does the
     * same with its own key, read by getdirectpage.
     */
    public void LoginPage(String pagetag){
        editor.putString(KEY_PAGE_TAG, pagetag);
        editor.commit();
    }
    public void directpage(String directpage){
        editor.putString(KEY_DIRECT_PAGE, directpage);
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
    //code for version
    public void setVersion(String version){
        // The version lives in the same file as the tokens, so clearSession erases it as well and
        // getVersion then returns "".
        editor.putString(KEY_VERSION,version);
        editor.commit();
    }
    public String getVersion(){
        return pref.getString(KEY_VERSION, "");
    }
    //clear the Session
    public void clearSession(){editor.clear();editor.commit();}
    //get the details
    public HashMap<String,String> getUserDetails() {
        HashMap<String,String> profile=new HashMap<String,String>();
        profile.put("email",pref.getString(KEY_EMAIL,""));
        profile.put("token",pref.getString(KEY_TOKEN,""));
        profile.put("refresh_token",pref.getString(KEY_REFRESHTOKEN,""));
        return profile;
    }
}
