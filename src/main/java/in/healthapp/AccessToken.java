/*
 * Renews an expired access token from the stored refresh token, then stores the new tokens and
 * sends again the request that failed, or ends the session if the renewal is refused.
 * GetAccessToken sends a GET to the token endpoint with the refresh token appended to the URL. Its
 * listeners choose one of three outcomes: queue the request again, log out, or show a connection
 * toast. Logout_Session clears the doctor, lab, patient and token preferences and opens the login
 * screen. It also asks the server to unregister this device's push id and cancels shown
 * notifications. The static token manager is replaced on each GetAccessToken call and read later
 * by that call's response listener.
 */
package in.healthapp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Doctor;
import in.healthapp.helper.PrefManager_Lab;
import in.healthapp.helper.PrefManager_Patient;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.VolleyMultipartRequest;
import in.healthapp.register.Login_Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccessToken {
    /**
     * Assigned at the start of every GetAccessToken call and used inside the success listener when
     * the response arrives, so the listener uses whichever instance was assigned last.
     */
    static  PrefManager_Token prefM_token;

    /**
     * The caller puts the failed request in exactly one of the three request slots and leaves the
     * others null. current_tag is the queue tag used when that request is added again.
     */
    public static void GetAccessToken(final Activity mActivity, final JsonObjectRequest json_request,final StringRequest string_request,final VolleyMultipartRequest multipart_request,final String current_tag){
        Log.d("token expire" ,"API call for new access token");
         prefM_token = new PrefManager_Token(mActivity);

        // The email is captured before the request so it can be stored again together with the
        // renewed tokens.
        final String user_email=prefM_token.getEmail();
        String refresh_token = prefM_token.getRefreshToken();

        final String URL_LOGIN=Config.URL_ACCESSTOKEN+refresh_token;

        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET, URL_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyLog.d("response", "Access token response received");
                try {
                    JSONObject jObj = new JSONObject(response);

                    // A body with access_token leads to saving and resending. A body with an error
                    // key leads to logout. Neither key means nothing happens. Unparseable JSON is
                    // only printed and does not log out.
                    if(jObj.has("access_token")) {

                        String access_token = jObj.getString("access_token");
                        String refresh_token = jObj.getString("refresh_token");
                        prefM_token.createLogin(access_token, user_email,refresh_token);
                        // The token is read back from preferences so the shared
                        // Config.ACCESS_TOKEN matches what was just stored.
                        Config.ACCESS_TOKEN=prefM_token.getTOKEN();

                        // Checked in the order JSON, string, multipart, so only the first non-null
                        // request is queued again. If all three are null, only the tokens are
                        // saved.
                        if (json_request != null) {
                            AppController.getInstance().addToRequestQueue(json_request, current_tag);
                        }else if (string_request != null){
                            AppController.getInstance().addToRequestQueue(string_request, current_tag);
                        }else if (multipart_request != null){
                            AppController.getInstance().addToRequestQueue(multipart_request, current_tag);
                        }



                    }else if(jObj.has("error")){
                        Logout_Session(mActivity);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("accesstoken", " VolleyError : " + error.getMessage());

                // In Volley, AuthFailureError covers 401 and 403 responses and ServerError covers
                // other error statuses. Both are taken to mean the refresh token was refused.
                // Timeouts and connection errors only show a toast and leave the session intact.
                if (error instanceof AuthFailureError || error instanceof ServerError ) {

                    Logout_Session(mActivity);

                }else  {

                    Toast.makeText(mActivity ,"Please check your Internet connection..!",Toast.LENGTH_SHORT).show();
                }
            }
        }){
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_accesstoken");
    }

    /**
     * The three try blocks are independent, so a failure while clearing or navigating does not
     * stop push unregistration or notification cancelling.
     */
    private static void Logout_Session(Activity mActivity){

        try {
            PrefManager_Doctor prefm_doc = new PrefManager_Doctor(mActivity);
            PrefManager_Lab prefm_lab = new PrefManager_Lab(mActivity);
            PrefManager_Patient prefm_pat = new PrefManager_Patient(mActivity);
            PrefManager_Token prefm_token = new PrefManager_Token(mActivity);

            // Read before the clear below: RemoveDevicePush sends this token.
            Config.ACCESS_TOKEN = prefm_token.getTOKEN();
            prefm_doc.clearSession();
            prefm_lab.clearSession();
            prefm_pat.clearSession();
            prefm_token.clearSession();


            Intent intent = new Intent(mActivity, Login_Activity.class);
            // NEW_TASK together with CLEAR_TASK removes the existing activity stack, so Back
            // cannot return to screens of the ended session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(0, 0);
            mActivity.finish();

            Toast.makeText(mActivity,mActivity.getResources().getString(R.string.toast_sessionout),Toast.LENGTH_SHORT).show();


        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
             // getToken can return null before an instance id exists. A null or empty id skips the
             // server call.
             String FcmDeviceId = FirebaseInstanceId.getInstance().getToken();

            if(FcmDeviceId!=null && !FcmDeviceId.equals(""))
            {
                RemoveDevicePush(FcmDeviceId);
            }

        }catch (Exception e)
        { e.printStackTrace();}
        try{
            //clear all local notification
            NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();


        }catch (Exception e)
        {
            e.printStackTrace();

        }

    }
    /**
     * Sends the request and does not wait for it. The result is only logged, and nothing is
     * retried on failure.
     */
    private static void RemoveDevicePush(String device_id){


        String tag_string_req = "req_removepush";

        // The device id is appended to the URL as the request parameter; no request body is sent.
        final String URL_REMOVE_PUSH=AppAPIUrl.URL_UNREGISTEER_PUSH+device_id;

        MyLog.d("push notificaion : " ,"FCM device Id: " + device_id);

        // getHeaders reads Config.ACCESS_TOKEN when the request is sent; Logout_Session set it
        // from preferences before clearing them.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                URL_REMOVE_PUSH, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                    MyLog.d("aaa", "remove push Response: " + response.toString());
                    // A status of success logs a confirmation and any other status is logged as
                    // is. A response without a status key is ignored.
                    if(response.has("status")) {

                        try {
                            String push_status = response.getString("status");
                            if (push_status.equals("success"))
                                Log.d("Push remove Status : " , "Successfully remove from Push notification");
                            else
                                Log.d("Push remove Status : " , push_status);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "remove push Error: " + error.getMessage());


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new header map is built each time Volley asks for headers, so the Bearer value
                // uses the current Config.ACCESS_TOKEN.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);

    }
}
