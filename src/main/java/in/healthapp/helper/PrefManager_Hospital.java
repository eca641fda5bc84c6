/*
 * Keeps a hospital account's session in the private SharedPreferences file "Hospital". It stores
 * the hospital name, image name, provider id, provider type and a login flag. The constructor
 * opens the file once and keeps one Editor, which every setter reuses and commits at once. Getters
 * return an empty string for an unset key, but gethospDetails returns null.
 */
package in.healthapp.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefManager_Hospital
{
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Shared preferences file name
    private static final String PREF_NAME = "Hospital";
    // All Shared Preferences Keys
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_HOSP_NAME = "hospname";
    private static final String KEY_IMAGE_NAME = "imagename";
    private static final String KEY_PROVIDER_ID = "key_ProviderId";
    private static final String KEY_PROVIDERTYPE_NAME = "typename";
    // Constructor
    public PrefManager_Hospital(Context context){
        this._context = context;
        // Mode 0 equals Context.MODE_PRIVATE, so only this app can read the file, and any Context
        // that opens the same name sees the same data.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    //get the hospital name
    public String getHOSPNAME(){
        return pref.getString(KEY_HOSP_NAME, "");
    }
    //Set the provider id
    public void setProviderId(String provider_id){
        editor.putString(KEY_PROVIDER_ID, provider_id);
        // commit writes synchronously before returning, so the value is on disk when the setter
        // ends.
        editor.commit();
    }
    //get the providerid
    public String getProviderId(){
        return pref.getString(KEY_PROVIDER_ID, "");
    }
    public void createHOSPNAME(String hospname){
        editor.putString(KEY_HOSP_NAME, hospname);
        editor.commit();
    }

    /**
     * The image name has no getter of its own and is read back only through gethospDetails, under
     * the map key "hospimage".
     */
    public void createIMAGENAME(String imagename){
        editor.putString(KEY_IMAGE_NAME, imagename);
        editor.commit();
    }
    public String getHOSPPROVIDERTYPE(){
        return pref.getString(KEY_PROVIDERTYPE_NAME, "");
    }
    public void createHOSPPROVIDERTYPE(String type){
        editor.putString(KEY_PROVIDERTYPE_NAME,type);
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
    public HashMap<String,String> gethospDetails() {
        HashMap<String,String> profile=new HashMap<String,String>();
        // Unlike getHOSPNAME, a missing value goes into the map as null, so callers must test for
        // null rather than "".
        profile.put("hospname",pref.getString(KEY_HOSP_NAME,null));
        profile.put("hospimage",pref.getString(KEY_IMAGE_NAME,null));
        return profile;
    }
}
