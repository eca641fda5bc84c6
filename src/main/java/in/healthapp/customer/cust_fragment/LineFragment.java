/*
 * Fetches a patient's lab-test results for a date range and plots them as a line chart.
 * Single-value tests get one line, and tests whose values arrive as "a/b" pairs get two.
 * onCreateView reads the test id, health-app id and dates from the fragment arguments, builds a
 * JSON body and queues a Volley POST that carries the stored token. The response listener turns
 * each result row into parallel string lists and copies unit, reference range, remark and name
 * into static fields of PatientAnalytics_Activity. It then builds the datasets and the date labels
 * for the x axis. An "invalid_grant" reply or an auth failure passes the same request object to
 * AccessToken.GetAccessToken.
 */
package in.healthapp.customer.cust_fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.customer.PatientAnalytics_Activity;
import in.healthapp.customer.cust_data.MyXAxisValueFormatter;
import in.healthapp.helper.PrefManager_Token;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineFragment extends Fragment implements OnChartGestureListener {

    /**
     * Tag for the Log calls, taken from the simple class name.
     */
    private static final String TAG = LineFragment.class.getSimpleName();

    LineChart lineChart;
    TextView textView;
    /**
     * Overwritten for every result row, so after the loop these hold the last row's values;
     * numResult ("1" or "2") then picks which chart branch draws, and any other value draws
     * nothing.
     */
    String testName = "";
    String numResult = "";

    /**
     * Legend labels, filled from the row's "labels" field; label2 is used only by the two-line
     * chart.
     */
    String label1 = "";
    String label2 = "";

    private PrefManager_Token prefM_token;
    /**
     * Kept as a field so that both listeners can hand this exact request to
     * AccessToken.GetAccessToken.
     */
    JsonObjectRequest jsonObjReq;

    Description description;


    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_line,
                container, false);



        prefM_token = new PrefManager_Token(getActivity());



        // The fragment must be created with these four keys; haId must not be null, because equals
        // is called on it below.
        Bundle bundle = getArguments();
        final String testId = bundle.getString("lab_test_id");
        final String haId = bundle.getString("health_app_id");
        final String fromDate = bundle.getString("from_date");
        final String toDate = bundle.getString("to_date");

        lineChart = (LineChart) view.findViewById(R.id.linechart);
        textView = (TextView) view.findViewById(R.id.fragment_line_tv);
        lineChart.setOnChartGestureListener(LineFragment.this);

        lineChart.setBackgroundColor(getResources().getColor(R.color.analytics_color));

        description = new Description();

        // Final so that the anonymous response listener can fill them; valueSet1 holds single
        // values or the part before the slash, and valueSet2 holds the part after it.
        final List<Entry> valueSet1 = new ArrayList<>();
        final List<Entry> valueSet2 = new ArrayList<>();

        // Request body shape: {"report":{"lab_tests":testId,"from":fromDate,"to":toDate}}.
        JSONObject returnedJObject = new JSONObject();

        JSONObject deviceJObject = new JSONObject();
        try {
            deviceJObject.put("lab_tests", testId);
            deviceJObject.put("from", fromDate);
            deviceJObject.put("to", toDate);


            returnedJObject.put("report", deviceJObject);
            Log.e("object", ("object" + returnedJObject));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // getHeaders builds the bearer header from this static field, not from a local copy, so it
        // must be set before the request is queued.
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();

        String URL;
        // An empty haId sends no query parameter; for example, haId "42" yields URL_ANALYTICS_DATA
        // + "?healthapp_id=42".
        if (!haId.equals("")) {
            URL = AppAPIUrl.URL_ANALYTICS_DATA + "?healthapp_id=" + haId;
        } else {
            URL = AppAPIUrl.URL_ANALYTICS_DATA;
        }


        jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL,
                returnedJObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Parallel lists indexed by row; arrayDate gets an entry for every row, while a
                // value list only gets one when its value splits or is added.
                ArrayList<String> arrayMinVal = new ArrayList<>();
                ArrayList<String> arrayMaxVal = new ArrayList<>();
                ArrayList<String> arrayVal = new ArrayList<>();
                ArrayList<String> arrayDate = new ArrayList<>();

                Log.e(TAG, "Line Fragment Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response.toString());

                    String status = jObj.getString("status");
                    // Rows are read only when status is "success"; any other status shows a toast,
                    // and the lists stay empty.
                    if (status.equals("success")) {

                        JSONObject jsonData = jObj.getJSONObject("data");
                        JSONArray jsonArray = jsonData.getJSONArray("test_result");


                        if (jsonArray.length() > 0) {

                            for (int j = 0; j < jsonArray.length(); j++) {

                                String values = ((JSONObject) jsonArray.get(j)).getString("value");
                                // The date is shortened by ConvertDate before it becomes an axis
                                // label.
                                String reportDate = ConvertDate(((JSONObject) jsonArray.get(j)).getString("report_date"));
                                testName = ((JSONObject) jsonArray.get(j)).getString("test_name");
                                numResult = ((JSONObject) jsonArray.get(j)).getString("number_of_results");

                                // Optional per-row fields; errors here are caught so that the
                                // value and date of the row are still collected.
                                try{
                                    if(((JSONObject) jsonArray.get(j)).has("unit"))
                                    {
                                        String unitTxt = ((JSONObject) jsonArray.get(j)).getString("unit");
                                        // The static fields are reset to "" when a key is missing,
                                        // so text from a previously viewed test is not shown for
                                        // this one.
                                        PatientAnalytics_Activity.unitTxt = unitTxt;
                                        if(!unitTxt.equals(""))
                                        {
                                            // For example, name "Glucose" with unit "mg/dL"
                                            // becomes "Glucose (mg/dL)", and that form is used in
                                            // the legend and the description.
                                            testName = testName + " (" + unitTxt + ")";
                                        }
                                    }
                                    else{
                                        PatientAnalytics_Activity.unitTxt = "";
                                    }

                                    if(((JSONObject) jsonArray.get(j)).has("refrence_range"))
                                    {
                                        String referenceTxt = ((JSONObject) jsonArray.get(j)).getString("refrence_range");
                                        PatientAnalytics_Activity.referenceTxt = referenceTxt;
                                    }else{
                                        PatientAnalytics_Activity.referenceTxt = "";

                                    }

                                    if(((JSONObject) jsonArray.get(j)).has("remark"))
                                    {
                                        String remarkTxt = ((JSONObject) jsonArray.get(j)).getString("remark");
                                        PatientAnalytics_Activity.remarkTxt = remarkTxt;
                                    }else{
                                        PatientAnalytics_Activity.remarkTxt = "";
                                    }

                                    if(((JSONObject) jsonArray.get(j)).has("labels"))
                                    {
                                        String labels = ((JSONObject) jsonArray.get(j)).getString("labels");
                                        // Split at the first slash: "Systolic/Diastolic" gives
                                        // label1 "Systolic" and label2 "Diastolic".
                                        if(numResult.equals("2"))
                                        {
                                            label1 = labels.substring(0,labels.indexOf("/"));
                                            label2 = labels.substring(labels.indexOf("/")+1,labels.length());
                                        }
                                        else if(numResult.equals("1"))
                                        {
                                            label1 = labels;
                                        }
                                    }
                                    PatientAnalytics_Activity.nameTxt = testName;
                                }catch (Exception e){ e.printStackTrace();}

                                if (numResult.equals("2")) {

                                    try {
                                        // "120/80" gives min "120" and max "80"; if the value has
                                        // no slash, substring throws and is caught, so no pair is
                                        // added for that row.
                                        String minVal = values.substring(0, values.indexOf("/"));
                                        String maxVal = values.substring(values.indexOf("/") + 1, values.length());

                                        arrayMinVal.add(minVal);
                                        arrayMaxVal.add(maxVal);


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (numResult.equals("1")) {
                                    arrayVal.add(values);

                                }

                                // Added outside the numResult branches, so every row contributes a
                                // date whether or not its value was stored.
                                arrayDate.add(reportDate);
                            }


                        }

                    } else {

                        Toast.makeText(getActivity(), "Error!! Please Try Again Later",
                                Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Parsed again, apart from the status check, so that an "error" key is acted
                    // on even when there is no "status" key.
                    JSONObject jObj = new JSONObject(response.toString());

                    if (jObj.has("error")) {
                        String error = jObj.getString("error");

                        if (error.equals("invalid_grant")) {
                            // An expired or invalid token hands the request to the token helper
                            // under the same tag used when queuing it.
                            AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null, "analytics_data");
                        } else {
                            Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sized by the number of dates; index i is both an entry's x value and the slot
                // the formatter turns back into a date label.
                final String[] xAxis = new String[arrayDate.size()];

                if (numResult.equals("2")) {
                    for (int i = 0; i < arrayMinVal.size(); i++) {

                        // Each point uses its list index as x, so point i lines up with the date
                        // in xAxis[i].
                        valueSet1.add(new Entry(i, Float.parseFloat(arrayMinVal.get(i))));
                        valueSet2.add(new Entry(i, Float.parseFloat(arrayMaxVal.get(i))));

                        xAxis[i] = arrayDate.get(i);

                    }

                    // With exactly one result, the chart is not built and an explanation is shown
                    // in the text view instead.
                    if (arrayDate.size() == 1) {
                        textView.setText("Only one test result for "+testName+". " +
                                "The time period is too short, line chart requires atleast two results for a meaningful graph");
                    } else {

                        LineDataSet lineDataSet1 = new LineDataSet(valueSet1, label1);
                        lineDataSet1.setCircleRadius(5);
                        lineDataSet1.setCircleColor(Color.rgb(0, 102, 255));
                        lineDataSet1.setColor(Color.rgb(0, 102, 255));
                        // A text size of 0 hides the number printed next to each point.
                        lineDataSet1.setValueTextSize(0f);
                        lineDataSet1.setLineWidth((float) 2.5);

                        LineDataSet lineDataSet2 = new LineDataSet(valueSet2, label2);
                        lineDataSet2.setCircleRadius(5);
                        lineDataSet2.setCircleColor(Color.rgb(255, 102, 0));
                        lineDataSet2.setColor(Color.rgb(255, 102, 0));
                        lineDataSet2.setValueTextSize(0f);
                        lineDataSet2.setLineWidth((float) 2.5);

                        lineChart.setDrawGridBackground(false);
                        lineChart.setBackgroundColor(Color.parseColor("#b2dee1"));


                        // Both lines share one LineData, so they share the same x indices and date
                        // labels.
                        LineData lineData = new LineData(lineDataSet1, lineDataSet2);
                        description.setText(testName);


                        lineChart.setData(lineData);


                        XAxis x = lineChart.getXAxis();
                        x.setValueFormatter(new MyXAxisValueFormatter(xAxis));
                        x.setPosition(XAxis.XAxisPosition.BOTTOM);
                        // Granularity 1 keeps axis labels on whole indices, which are the only x
                        // values that have a date.
                        x.setGranularity(1f);
                        x.setTextSize(10f);
                        x.setDrawAxisLine(true);

                        lineChart.setDescription(description);
                        lineChart.animateXY(1000, 1000);



                        // At most five x units are visible at once, and the rest are reached by
                        // dragging; only the two-line chart sets this.
                        lineChart.setVisibleXRangeMaximum(5);

                        lineChart.invalidate();

                    }

                } else if (numResult.equals("1")) {

                    for (int i = 0; i < arrayVal.size(); i++) {
                        try {
                            // A value that is not a number is skipped, but its date still fills
                            // xAxis[i], so later points keep their index and the chart has a gap
                            // there.
                            valueSet1.add(new Entry(i, Float.parseFloat(arrayVal.get(i))));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        xAxis[i] = arrayDate.get(i);

                    }

                    if (arrayDate.size() == 1) {
                        textView.setText("Only one test result for "+testName+". " +
                                "The time period is too short, line chart requires atleast two results for a meaningful graph");
                    } else {

                        // Single-line legend text is the test name followed by " readings".
                        LineDataSet lineDataSet = new LineDataSet(valueSet1, testName + " readings");
                        lineDataSet.setCircleRadius(5);
                        lineDataSet.setCircleColor(Color.rgb(0, 102, 255));
                        lineDataSet.setColor(Color.rgb(0, 102, 255));
                        lineDataSet.setValueTextSize(0f);
                        lineDataSet.setLineWidth((float) 2.5);

                        lineChart.setDrawGridBackground(false);
                        lineChart.setBackgroundColor(Color.parseColor("#b2dee1"));


                        LineData lineData = new LineData(lineDataSet);
                        description.setText(testName);
                        lineChart.setData(lineData);


                        XAxis x = lineChart.getXAxis();
                        x.setValueFormatter(new MyXAxisValueFormatter(xAxis));
                        x.setPosition(XAxis.XAxisPosition.BOTTOM);
                        x.setGranularity(1f);
                        x.setTextSize(10f);

                        // Show at most five date labels
                        if(arrayDate.size()>4)
                        {
                            // Passing false lets the chart treat the count as approximate: ten
                            // dates ask for five labels, and three dates ask for three.
                            x.setLabelCount(5, false);
                        }else{
                            x.setLabelCount(arrayDate.size(), false);
                        }
                        lineChart.setDescription(description);
                        lineChart.animateXY(1000, 1000);

                        lineChart.invalidate();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged; only an authentication failure gets a further step.
                Log.e(TAG, "Line Fragment Error: " + error.getMessage());

                if (error instanceof AuthFailureError) {
                    // Goes through the same token path as the "invalid_grant" reply in the
                    // response listener.
                    AccessToken.GetAccessToken(getActivity(), jsonObjReq, null, null,"analytics_data");
                }
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json; charset=utf-8");
                headers.put("Content-Type", "application/json; charset=utf-8");

                // Reads Config.ACCESS_TOKEN when the headers are built, so a token stored there
                // later is used if the request is sent again.
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }

        };
        // This tag is the same string that both error paths pass to GetAccessToken.
        String tag_json_obj = "analytics_data";
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);


        return view;
    }

    /**
     * The gesture callbacks from here down are required by OnChartGestureListener and are left
     * empty, so chart touches trigger nothing extra.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    /**
     * Reparses "dd/MM/yyyy" and writes it back as "dd/MM/yy", cutting the year to two digits; if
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
