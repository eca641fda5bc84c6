/*
 * Builds a bar chart of one patient's lab test results over a date range. It reads the test id,
 * health app id and date range from the fragment arguments, then posts them as JSON to the
 * analytics endpoint with a bearer token. The response handler parses each entry of `test_result`
 * into value and date lists. Along the way it writes the unit, reference range, remark and display
 * name into static fields of `PatientAnalytics_Activity`. It then draws paired bars when each
 * result holds two numbers and single bars when it holds one. An `invalid_grant` error or an auth
 * failure passes the same request, tagged "analytics_data", to `AccessToken.GetAccessToken`.
 */
package in.healthapp.customer.cust_fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.PatientAnalytics_Activity;
import in.healthapp.customer.cust_data.MyAxisValueFormatter_TwoResult;
import in.healthapp.customer.cust_data.MyXAxisValueFormatter;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarFragment extends Fragment {
    private static final String TAG =BarFragment.class.getSimpleName();
    /**
     * Kept as a field so that both listeners can hand this exact request to
     * `AccessToken.GetAccessToken`.
     */
    JsonObjectRequest jsonObjReq;
    private PrefManager_Token prefM_token;
    Description description;
    BarChart chart;
    /**
     * The two-result branch declares its own local spacing values, so of these fields only
     * `barWidth` (0.2f) is read, by the single-result chart.
     */
    float  groupSpace=0.08f,barSpace=0.03f,barWidth=0.2f;
    /**
     * These are overwritten for every array element, so after the loop they hold the last
     * element's values. `numResult` ("1" or "2") then picks which chart is drawn.
     */
    String testName="", numResult="", label1="", label2="";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_bar,container,false);
        prefM_token=new PrefManager_Token(getActivity());
        // GET DATA FROM THE FRAGMENT ARGUMENTS
        String testId = this.getArguments().getString("lab_test_id");
        String haId = this.getArguments().getString("health_app_id");
        String fromDate = this.getArguments().getString("from_date");
        String toDate = this.getArguments().getString("to_date");
        chart=(BarChart)view.findViewById(R.id.barchart);
        chart.setBackgroundColor(getResources().getColor(R.color.analytics_color));
        description=new Description();
        // Declared final so the response listener can fill these lists after `onCreateView` has
        // returned.
        final List<BarEntry> valueSet1 = new ArrayList<>();
        final List<BarEntry> valueSet2 = new ArrayList<>();
        // PREPARE A JSON OBJECT FOR THE SERVER REQUEST TO GET THE DATA FOR UPDATING THE TAB CONTENT
        JSONObject returnedJObject = new JSONObject();
        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("lab_tests", testId);
            deviceJObject.put("from", fromDate);
            deviceJObject.put("to", toDate);

            returnedJObject.put("report", deviceJObject);
            Log.e("object","object"+returnedJObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // `getHeaders` reads this shared static when the request is sent, not when it is built.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        String URL;
        // An empty id leaves out the query parameter. For example, haId "42" gives
        // `URL_ANALYTICS_DATA` + "?healthapp_id=42".
        if (!haId.equals("")){
             URL = AppAPIUrl.URL_ANALYTICS_DATA+"?healthapp_id="+haId;
        }else {
             URL = AppAPIUrl.URL_ANALYTICS_DATA;
        }
                jsonObjReq = new JsonObjectRequest(Request.Method.POST,URL, returnedJObject, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // These are parallel lists indexed by result position. Each element
                        // appends one date, and also one value (one-result) or one min/max pair
                        // (two-result).
                        final ArrayList<String> arrayMinVal = new ArrayList<String>();
                        final ArrayList<String> arrayMaxVal = new ArrayList<String>();
                        final ArrayList<String> arrayVal = new ArrayList<String>();
                        final ArrayList<String> arrayDate = new ArrayList<>();
                        MyLog.d(TAG, "Bar Fragment Response: " + response.toString());
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            // A missing `status` throws and is caught below. Any status other than
                            // "success" only shows a toast.
                            String status = jObj.getString("status");
                            if (status.equals("success")) {
                                JSONObject jsonData = jObj.getJSONObject("data");
                                JSONArray jsonArray = jsonData.getJSONArray("test_result");
                                if (jsonArray.length() > 0) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        // A missing required field throws `JSONException`, which
                                        // ends the loop. Entries parsed before that point are kept
                                        // and still drawn.
                                        String values = ((JSONObject) jsonArray.get(j)).getString("value");
                                        String reportDate = ConvertDate(((JSONObject) jsonArray.get(j)).getString("report_date"));
                                        testName= ((JSONObject) jsonArray.get(j)).getString("test_name");
                                        numResult = ((JSONObject) jsonArray.get(j)).getString("number_of_results");
                                        // This inner try keeps a failure in the optional fields
                                        // from skipping the element's value and date.
                                        try {
                                            if (((JSONObject) jsonArray.get(j)).has("unit")){
                                                String unitTxt = ((JSONObject) jsonArray.get(j)).getString("unit");
                                                testName.concat("("+unitTxt+")");
                                                // These static fields are shared with the activity,
                                                // and each element overwrites them, so the last
                                                // element's unit, reference and remark win.
                                                PatientAnalytics_Activity.unitTxt=unitTxt;
                                                // IF UNIT IS EMPTY THE TEST NAME IS DISPLAYED WITHOUT UNIT
                                                if (!unitTxt.equals("")){
                                                    // For example, "Glucose" with unit "mg/dL" becomes
                                                    // "Glucose (mg/dL)".
                                                    testName=testName+" ("+unitTxt+")";
                                                }
                                            }else {
                                                PatientAnalytics_Activity.unitTxt="";
                                            }
                                            // REFERENCE TEXT VALUE
                                            if (((JSONObject) jsonArray.get(j)).has(("refrence_range"))){
                                                String referenceTxt=((JSONObject) jsonArray.get(j)).getString("refrence_range");
                                                PatientAnalytics_Activity.referenceTxt=referenceTxt;
                                            }else {
                                                PatientAnalytics_Activity.referenceTxt="";
                                            }
                                            // REMARK TEXT VALUE
                                            if (((JSONObject) jsonArray.get(j)).has(("remark"))){
                                                String remarkTxt=((JSONObject) jsonArray.get(j)).getString("remark");
                                                PatientAnalytics_Activity.remarkTxt=remarkTxt;
                                            }else {
                                                PatientAnalytics_Activity.remarkTxt="";
                                            }
                                            if (((JSONObject) jsonArray.get(j)).has("labels")){
                                                String labels = ((JSONObject) jsonArray.get(j)).getString("labels");
                                                // Labels are split at the first slash:
                                                // "Systolic/Diastolic" gives label1 "Systolic" and
                                                // label2 "Diastolic". With no slash, `indexOf`
                                                // returns -1 and `substring` throws, which the inner
                                                // catch absorbs.
                                                if (numResult.equals("2")){
                                                    label1 = labels.substring(0,labels.indexOf("/"));
                                                    label2 = labels.substring(labels.indexOf("/")+1,labels.length());
                                                }else if (numResult.equals("1")){
                                                    label1 = labels;
                                                }
                                            }
                                            PatientAnalytics_Activity.nameTxt=testName;
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        // A value "120/80" yields min "120" and max "80". A value
                                        // without a slash throws, which is caught by the outer
                                        // handler. That ends the loop before this element's date
                                        // is added, so the value and date lists stay the same
                                        // length.
                                        if (numResult.equals("2")) {
                                            String minVal = values.substring(0, values.indexOf("/"));
                                            String maxVal = values.substring(values.indexOf("/") + 1, values.length());
                                            arrayMinVal.add(minVal);
                                            arrayMaxVal.add(maxVal);

                                        } else if (numResult.equals("1")) {
                                            arrayVal.add(values);
                                        }
                                        arrayDate.add(reportDate);
                                    }
                                }
                                // IF ERROR FOUND SHOW IT WITH THE HELP OF TOAST
                            } else {
                                Toast.makeText(getContext(), "Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The response is parsed again so an `error` field is checked whether or
                        // not `status` was present. `invalid_grant` sends the original request to
                        // the token refresh, and any other error text is shown as a toast.
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            if (jObj.has("error")) {
                                String error = jObj.getString("error");
                                if (error.equals("invalid_grant")) {
                                    AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null, "analytics_data");
                                } else {
                                    Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // IF THERE ARE TWO RESULT THEN GROUPED BARS ARE USED
                        if (numResult.equals("2")){
                            // SET VALUES OF THE BARENTRY
                            for (int i = 0; i < arrayMinVal.size(); i++) {
                                // Entry x is the index i, the same index the axis formatter uses
                                // to look up `arrayDate`. Both lists come from the same elements,
                                // so their sizes match.
                                valueSet1.add(new BarEntry(i, Float.parseFloat(arrayMinVal.get(i))));
                                valueSet2.add(new BarEntry(i, Float.parseFloat(arrayMaxVal.get(i))));
                            }
                           // The first set holds the part before the slash and is drawn in blue
                           // under label1. The second set holds the part after it and is drawn in
                           // orange. Setting text size 0 hides the numbers above the bars.
                           final BarDataSet data1 = new BarDataSet(valueSet1, label1);
                            data1.setColor(Color.rgb(0, 102, 255));
                            data1.setValueTextSize(0);
                            BarDataSet data2 = new BarDataSet(valueSet2, label2);
                            data2.setColor(Color.rgb(255, 102, 0));
                            data2.setValueTextSize(0);
                            // CHART PROPERTY
                            chart.setBackgroundColor(Color.parseColor("#b2dee1"));
                            description.setText(testName);
                            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                            dataSets.add(data1);
                            dataSets.add(data2);
                            BarData data = new BarData(dataSets);
                            chart.setData(data);
                            XAxis xl = chart.getXAxis();
                            // Centred labels with granularity 1 put one date label under the
                            // middle of each group of two bars.
                            xl.setCenterAxisLabels(true);
                            xl.setGranularity(1);
                            xl.setTextSize(8f);
                            xl.setPosition(XAxis.XAxisPosition.BOTTOM);
                            // Converts an axis position back to a list index by truncating it. An
                            // index outside `arrayDate` is caught and yields an empty label.
                            xl.setValueFormatter(new MyAxisValueFormatter_TwoResult() {
                                String xaxis_string;

                                @Override
                                public String getFormattedValue(float value, AxisBase axis) {
                                    xaxis_string = "";
                                    int current_pos = (int) value;
                                    if (value != -1) {
                                        try {
                                            xaxis_string = arrayDate.get(current_pos);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return xaxis_string;
                                }
                            });
                             // Group width is 2 × (0.45 + 0.02) + 0.06 = 1.0, so each pair of bars
                             // fills exactly one x unit, matching the integer entry positions.
                             float groupSpace=0.06f;
                             float barSpace=0.02f;
                             float barWidth=0.45f;
                            // The width must be set before the group width is computed and before
                            // `groupBars`, because both depend on it.
                            chart.getBarData().setBarWidth(barWidth);
                            chart.setDescription(description);
                            chart.animateXY(1000,1000);
                            // The axis ends at group width times date count. For example, 4 dates
                            // give 1.0 × 4 = 4.0, so no empty space follows the last group.
                            chart.getXAxis().setAxisMaximum(0 + chart.getBarData().getGroupWidth(groupSpace, barSpace) *arrayDate.size());
                            // Starting at x = 0, this shifts the two sets side by side within each
                            // unit-wide group, which the axis maximum above assumes.
                            chart.getBarData().groupBars(0, groupSpace, barSpace);
                            /*
                             SHOW LABEL FOR ONLY [ COUNT NUMBER ] OF DATA
                              */
                            chart.setVisibleXRangeMaximum(5);
                            // At most 5 groups are visible at once, and the rest can be scrolled.
                            // Invalidating redraws the chart now that data has arrived.
                            chart.invalidate();

                        }
                        // IF THERE IS ONLY ONE RESULT FOUND
                        else if (numResult.equals("1")){
                            // The label array is sized by dates. In this branch every parsed
                            // element adds one value and one date, so the loop index stays in
                            // range.
                            String[] xAxis = new String[arrayDate.size()];
                            for (int i = 0; i < arrayVal.size(); i++) {
                                try {
                                    // An unparseable value gets no bar, but its date is still
                                    // stored at the same index, so later entries keep their
                                    // positions.
                                    valueSet1.add(new BarEntry(i, Float.parseFloat(arrayVal.get(i))));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                xAxis[i] = arrayDate.get(i);
                            }
                            // The legend label is the test name plus " readings", for example
                            // "Glucose (mg/dL) readings".
                            BarDataSet data1 = new BarDataSet(valueSet1,testName+" readings");
                            data1.setColors(new int[]{Color.rgb(255, 102, 0)});
                            data1.setValueTextSize(0);
                            chart.setBackgroundColor(Color.parseColor("#b2dee1"));
                            BarData barData = new BarData(data1);
                            description.setText(testName);
                            chart.setData(barData);
                            XAxis xAxis1 = chart.getXAxis();
                            xAxis1.setValueFormatter(new MyXAxisValueFormatter(xAxis));
                            xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
                            xAxis1.setTextSize(10);
                            /*
                            SHOW LABEL FOR [ COUNT NUMBER ] OF DATA
                             */
                            if (arrayDate.size() > 4){
                                xAxis1.setLabelCount(5,false);
                            }else {
                                xAxis1.setLabelCount(arrayDate.size(),false);
                            }
                            // This uses the 0.2f width from the field, because the single-result
                            // branch has no local override.
                            chart.getBarData().setBarWidth(barWidth);
                            chart.setDescription(description);
                            chart.animateXY(1000,1000);
                            chart.invalidate();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only an auth failure retries through the token refresh. Every other
                        // network error is just logged, and the chart stays empty.
                        Log.e(TAG, "Bar Fragment Error: " + error.getMessage());
                        if (error instanceof AuthFailureError) {
                            AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null, "analytics_data");
                        }
                    }
                }) {

                    /**
                     * Request headers including the bearer token
                     * @return the headers
                     */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The token is read each time the headers are built, so a request sent
                        // later picks up the value in `Config.ACCESS_TOKEN` at that time.
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json; charset=utf-8");
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                        return headers;
                    }
                };

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonObjReq, "analytics_data");

        // The view is returned at once. The chart is filled later, when the response listener
        // runs.
        return view;
    }
    /**
     * Parses a date in day/month/four-digit-year form and reformats it with a two-digit year. If
     * parsing fails, the input string is returned unchanged.
     */
    private String ConvertDate(String old_date) {
        String new_date = old_date;
        try {
            SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy");
            Date newDate = spf.parse(new_date);
            spf = new SimpleDateFormat("dd/MM/yy");
            new_date = spf.format(newDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new_date;
    }
}
