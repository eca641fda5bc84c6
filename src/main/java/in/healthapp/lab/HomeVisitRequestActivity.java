package in.healthapp.lab;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.paginate.Paginate;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import in.healthapp.AccessToken;
import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.lab.lab_adapter.ListMyHomeVisitDeclinedAdapter;
import in.healthapp.lab.lab_data.LabHomeVisitDeclinedRequest;
import in.healthapp.lab.lab_data.LabHomeVisitRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home-visit requests patients made to this lab, under three tabs: pending (accept,
 * decline, adjust date and time, accept or decline all), accepted (mark the sample collected,
 * add a remark) and declined. Each row can show its details and, when the patient attached a
 * doctor's note, open it in HomeVisitNoteGallery_Activity. A push opens this screen with
 * push_message, shown in a dialog.
 */
public class HomeVisitRequestActivity extends AppCompatActivity implements Paginate.Callbacks {

    static final int PENDING = 0, ACCEPTED = 1, DECLINED = 2;
    /** The tab shown; picks the list call and the row buttons. */
    int tab = PENDING;

    Typeface Font_Regular, Font_Bold;
    PrefManager_Token prefM_token;
    RelativeLayout loading_Rl, loading_Trans_Rl, nodata_Rl, offline_Rl, home_rl;
    ListView listView;
    LinearLayout all_ll;
    Button pending_bt, accepted_bt, declined_bt;
    String TAG = getClass().getSimpleName();

    ArrayList<LabHomeVisitRequest> requestList = new ArrayList<>();
    /** Status of each row of requestList: 1 accepted, 3 collected (accepted tab). */
    ArrayList<Integer> statusList = new ArrayList<>();
    ArrayList<LabHomeVisitDeclinedRequest> declinedList = new ArrayList<>();
    BaseAdapter adapter;

    // Paging as in ListMyLabReportActivity: items counts rows asked for, flag 1 marks a fresh list.
    int items = 0, totalItems = 0, flag = 1;
    /** Counts fresh lists; a reply for an older one (another tab, a reload since) is dropped. */
    int generation = 0;
    boolean loading = false;
    Paginate paginate;
    Handler handler = new Handler();
    JsonObjectRequest listReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lab_homevisit_activity);
        prefM_token = new PrefManager_Token(getApplicationContext());

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        loading_Trans_Rl = (RelativeLayout) findViewById(R.id.loading_Trans_id);
        nodata_Rl = (RelativeLayout) findViewById(R.id.nodata_rl_id);
        offline_Rl = (RelativeLayout) findViewById(R.id.offline_rl_id);
        listView = (ListView) findViewById(R.id.list);
        all_ll = (LinearLayout) findViewById(R.id.all_ll_id);
        pending_bt = (Button) findViewById(R.id.pending_bt_id);
        accepted_bt = (Button) findViewById(R.id.accepted_bt_id);
        declined_bt = (Button) findViewById(R.id.declined_bt_id);
        Button acceptall_bt = (Button) findViewById(R.id.acceptall_bt_id);
        Button declineall_bt = (Button) findViewById(R.id.declineall_bt_id);

        ((TextView) findViewById(R.id.homevisit_head_tv)).setTypeface(Font_Bold);
        pending_bt.setTypeface(Font_Regular, Typeface.BOLD);
        accepted_bt.setTypeface(Font_Regular, Typeface.BOLD);
        declined_bt.setTypeface(Font_Regular, Typeface.BOLD);
        acceptall_bt.setTypeface(Font_Regular, Typeface.BOLD);
        declineall_bt.setTypeface(Font_Regular, Typeface.BOLD);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.home_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.generate_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.homevisit_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.profile_txt)).setTypeface(Font_Regular);
        ((TextView) findViewById(R.id.reports_txt)).setTypeface(Font_Regular);
        ImageView homevisit_iv = (ImageView) findViewById(R.id.homevisit_iv_id);
        homevisit_iv.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_ATOP);
        ((TextView) findViewById(R.id.homevisit_txt)).setTextColor(getResources().getColor(R.color.icon_color));

        home_rl = (RelativeLayout) findViewById(R.id.home_rl_id);
        home_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LabHome_Activity.class));
                finish();
                overridePendingTransition(0, 0);
            }
        });
        barTab(R.id.generate_rl_id, SearchHealthAppIdActivity.class);
        barTab(R.id.profile_rl_id, LabMyProfile.class);
        barTab(R.id.upload_rl_id, LabUploadReportActivity.class);

        pending_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(PENDING);
            }
        });
        accepted_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(ACCEPTED);
            }
        });
        declined_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(DECLINED);
            }
        });
        acceptall_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm("Accept all pending home visits?", Request.Method.GET, AppAPIUrl.URL_HOMEVISIT_PENDING_ACCEPTALL, null);
            }
        });
        declineall_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm("Decline all pending home visits?", Request.Method.GET, AppAPIUrl.URL_HOMEVISIT_PENDING_DECLINEALL, null);
            }
        });

        showTab(PENDING);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String push_message = extras.getString("push_message", "");
            if (push_message != null && !push_message.equals(""))
                Show_PushMessage(push_message);
        }
    }

    private void barTab(int id, final Class<?> target) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(HomeVisitRequestActivity.this)) {
                    startActivity(new Intent(getApplicationContext(), target));
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void Show_PushMessage(String pushmessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(pushmessage).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /** Marks the chosen tab and loads its list from the first page. */
    void showTab(int which) {
        tab = which;
        Button[] tabs = {pending_bt, accepted_bt, declined_bt};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundResource(i == which ? R.drawable.tab_button_clicked : R.drawable.tab_button);
            tabs[i].setTextColor(getResources().getColor(i == which ? R.color.black : R.color.gray800));
        }
        all_ll.setVisibility(which == PENDING ? View.VISIBLE : View.GONE);
        reload();
    }

    /** Fresh list of the current tab. */
    void reload() {
        if (!Utils.isNetworkAvailable(this)) {
            offline_Rl.setVisibility(View.VISIBLE);
            return;
        }
        if (paginate != null) {
            paginate.unbind();
            paginate = null;
        }
        handler.removeCallbacks(apiCallback);
        generation++;
        items = 0;
        totalItems = 0;
        flag = 1;
        requestList = new ArrayList<>();
        statusList = new ArrayList<>();
        declinedList = new ArrayList<>();
        listView.setAdapter(null);
        loadPage();
    }

    private void loadPage() {
        final int forGeneration = generation;
        String url = tab == PENDING ? AppAPIUrl.URL_HOMEVISIT_PENDINGLIST
                : tab == ACCEPTED ? AppAPIUrl.URL_HOMEVISIT_COMPLETEDLIST : AppAPIUrl.URL_HOMEVISIT_DECLINEDLIST;
        JSONObject body = new JSONObject();
        try {
            JSONObject page = new JSONObject();
            page.put("start", items);
            page.put("limit", Config.itemsPerPage);
            body.put("home_visit", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        if (flag == 1)
            loading_Rl.setVisibility(View.VISIBLE);
        nodata_Rl.setVisibility(View.GONE);
        offline_Rl.setVisibility(View.GONE);
        final int pageStart = items;
        items = items + Config.itemsPerPage;
        listReq = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Home visit list Response: " + response.toString());
                if (forGeneration != generation)
                    return;
                loading_Rl.setVisibility(View.GONE);
                try {
                    if (response.has("error")) {
                        if (response.getString("error").equals("invalid_grant")) {
                            loading_Rl.setVisibility(View.VISIBLE);
                            AccessToken.GetAccessToken(HomeVisitRequestActivity.this, listReq, null, null, "req_lab_homevisits");
                        } else {
                            Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    if (response.getString("status").equals("success")) {
                        JSONObject data = response.getJSONObject("data");
                        totalItems = Integer.parseInt(data.getString("count"));
                        JSONArray rows = data.getJSONArray("data");
                        for (int i = 0; i < rows.length(); i++)
                            addRow(rows.getJSONObject(i));
                        if (flag == 1) {
                            adapter = tab == DECLINED ? new ListMyHomeVisitDeclinedAdapter(HomeVisitRequestActivity.this, declinedList) : new HomeVisitAdapter();
                            listView.setAdapter(adapter);
                            if (totalItems > items)
                                paginate = Paginate.with(listView, HomeVisitRequestActivity.this).setLoadingTriggerThreshold(Config.threshold).addLoadingListItem(true).build();
                            flag = 0;
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loading = false;
                if (requestList.size() + declinedList.size() == 0)
                    nodata_Rl.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Home visit list Error: " + error.getMessage());
                loading = false;
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(HomeVisitRequestActivity.this, listReq, null, null, "req_lab_homevisits");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                    offline_Rl.setVisibility(View.VISIBLE);
                    if (items == pageStart + Config.itemsPerPage) {
                        items = pageStart;
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(listReq, "req_lab_homevisits");
    }

    /** One row of a list reply into the tab's list. */
    private void addRow(JSONObject o) throws Exception {
        String name = (o.getString("first_name") + " " + o.optString("last_name", "")).trim();
        if (tab == DECLINED) {
            LabHomeVisitDeclinedRequest r = new LabHomeVisitDeclinedRequest();
            r.setHomevisit_id(o.getString("home_visit_id"));
            r.setPatient_Name(name);
            r.setPatient_id(o.getString("patient_id"));
            r.setVisit_date(o.getString("visit_on"));
            r.setDescription(o.getString("description"));
            r.setMobile(o.optString("mobile"));
            r.setAddress(o.optString("address"));
            r.setCity(o.optString("city"));
            r.setCountry(o.optString("country"));
            r.setState(o.optString("state"));
            r.setDistrict(o.optString("district"));
            r.setArea(o.optString("area"));
            r.setPincode(o.optString("pincode"));
            declinedList.add(r);
        } else {
            requestList.add(new LabHomeVisitRequest(o.getString("home_visit_id"), name, o.getString("description"),
                    o.getString("visit_on"), o.optString("mobile"), o.getString("patient_id"), o.optString("address"),
                    o.optString("city"), o.optString("country"), o.optString("state"), o.optString("district"),
                    o.optString("area"), o.optString("pincode"), o.optBoolean("note_available")));
            statusList.add(o.optInt("status"));
        }
    }

    @Override
    public void onLoadMore() {
        loading = true;
        handler.postDelayed(apiCallback, 0);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return items >= totalItems;
    }

    private Runnable apiCallback = new Runnable() {
        @Override
        public void run() {
            loadPage();
        }
    };

    private void confirm(String message, final int method, final String url, final JSONObject body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        send(method, url, body);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /** One action call; its reply text is shown and the current tab reloaded. */
    void send(int method, String url, JSONObject body) {
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            return;
        }
        Config.ACCESS_TOKEN = prefM_token.getTOKEN();
        loading_Rl.setVisibility(View.VISIBLE);
        final JsonObjectRequest[] req = new JsonObjectRequest[1];
        req[0] = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d(TAG, "Home visit action Response: " + response.toString());
                loading_Rl.setVisibility(View.GONE);
                try {
                    if (response.has("error") && response.getString("error").equals("invalid_grant")) {
                        loading_Rl.setVisibility(View.VISIBLE);
                        AccessToken.GetAccessToken(HomeVisitRequestActivity.this, req[0], null, null, "req_lab_homevisit_action");
                        return;
                    }
                    Toast.makeText(getApplicationContext(), response.getString("data"), Toast.LENGTH_SHORT).show();
                    if (response.getString("status").equals("success"))
                        reload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Home visit action Error: " + error.getMessage());
                if (error instanceof AuthFailureError) {
                    AccessToken.GetAccessToken(HomeVisitRequestActivity.this, req[0], null, null, "req_lab_homevisit_action");
                } else {
                    loading_Rl.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Server Error!! Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(req[0], "req_lab_homevisit_action");
    }

    /** A new date and time for a pending visit: the lab accepts it at that time. */
    void Show_Adjust_Dialog(final String homevisit_id) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lab_homevisit_adjust_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView date_tv = (TextView) dialog.findViewById(R.id.adjust_date_tv);
        final TextView time_tv = (TextView) dialog.findViewById(R.id.adjust_time_tv);
        date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        date_tv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.setMinDate(now);
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });
        time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        time_tv.setText(hourOfDay + ":" + (minute < 10 ? "0" : "") + minute);
                    }
                }, Config.DEFAULT_OPENTIME, 0, prefM_token.getHourStatus());
                tpd.show(getFragmentManager(), "Timepickerdialog");
            }
        });
        dialog.findViewById(R.id.adjust_cancel_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.adjust_submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = date_tv.getText().toString().trim(), time = time_tv.getText().toString().trim();
                if (date.equals("") || time.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please select date and time", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                JSONObject body = new JSONObject();
                try {
                    JSONObject hv = new JSONObject();
                    hv.put("home_visit_id", homevisit_id);
                    hv.put("adjust_date", date);
                    hv.put("adjust_time", time);
                    body.put("home_visit", hv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                send(Request.Method.POST, AppAPIUrl.URL_HOMEVISIT_LAB_ADJUST, body);
            }
        });
        dialog.show();
    }

    /** The lab's remark on an accepted visit. */
    void Show_Remark_Dialog(final String homevisit_id) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lab_homevisit_remark_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText remark_et = (EditText) dialog.findViewById(R.id.remark_et);
        dialog.findViewById(R.id.remark_cancel_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.remark_submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = remark_et.getText().toString().trim();
                if (remark.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter a remark", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                JSONObject body = new JSONObject();
                try {
                    JSONObject hv = new JSONObject();
                    hv.put("home_visit_id", homevisit_id);
                    hv.put("remark", remark);
                    body.put("home_visit", hv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                send(Request.Method.POST, AppAPIUrl.URL_HOMEVISIT_COMPLETED_REMARK, body);
            }
        });
        dialog.show();
    }

    /** The request's details, as the declined list shows them. */
    void Show_Details(LabHomeVisitRequest m) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.homevisit_view_dialog);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.heading)).setTypeface(Font_Bold);
        ((TextView) dialog.findViewById(R.id.patientname)).setText(": " + m.getPatient_Name());
        ((TextView) dialog.findViewById(R.id.patientid)).setText(": " + m.getPatient_id());
        ((TextView) dialog.findViewById(R.id.visitddate)).setText(": " + m.getVisit_date());
        detail(dialog, R.id.descriptionlayout, R.id.description, m.getDescription());
        detail(dialog, R.id.addresslayout, R.id.address, m.getAddress());
        detail(dialog, R.id.arealayout, R.id.area, m.getArea());
        detail(dialog, R.id.pincodelayout, R.id.pincode, m.getPincode());
        ((TextView) dialog.findViewById(R.id.city)).setText(": " + m.getCity());
        ((TextView) dialog.findViewById(R.id.district)).setText(": " + m.getDistrict());
        ((TextView) dialog.findViewById(R.id.state)).setText(": " + m.getState());
        ((TextView) dialog.findViewById(R.id.country)).setText(": " + m.getCountry());
        dialog.show();
    }

    private static void detail(Dialog dialog, int layout, int text, String value) {
        if (value != null && !value.equals("")) {
            ((TextView) dialog.findViewById(text)).setText(": " + value);
        } else {
            dialog.findViewById(layout).setVisibility(View.GONE);
        }
    }

    /** Rows of the pending and accepted tabs. */
    class HomeVisitAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return requestList.size();
        }

        @Override
        public Object getItem(int position) {
            return requestList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(HomeVisitRequestActivity.this).inflate(R.layout.lab_homevisit_completed_row, parent, false);
            convertView.setBackgroundColor(getResources().getColor(position % 2 == 1 ? R.color.list_evencolor : R.color.list_oddcolor));
            final LabHomeVisitRequest m = requestList.get(position);
            final int status = statusList.get(position);

            ((TextView) convertView.findViewById(R.id.patientname)).setText(m.getPatient_Name());
            ((TextView) convertView.findViewById(R.id.patientid)).setText(m.getPatient_id());
            ((TextView) convertView.findViewById(R.id.visitddate)).setText(m.getVisit_date());
            ((TextView) convertView.findViewById(R.id.city)).setText(m.getCity());
            ((TextView) convertView.findViewById(R.id.description)).setText(m.getDescription());
            boolean hasMobile = m.getMobile() != null && !m.getMobile().equals("");
            ((TextView) convertView.findViewById(R.id.mobile)).setText(m.getMobile());
            convertView.findViewById(R.id.mobile).setVisibility(hasMobile ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.mobilehint).setVisibility(hasMobile ? View.VISIBLE : View.GONE);

            boolean pending = tab == PENDING;
            convertView.findViewById(R.id.btnaccept).setVisibility(pending ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.btndecline).setVisibility(pending ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.btnAdjust).setVisibility(pending ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.addremark).setVisibility(pending ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.btnviewnotes).setVisibility(m.getNoteAvailable() ? View.VISIBLE : View.GONE);

            CheckBox collected_cb = (CheckBox) convertView.findViewById(R.id.collected_cb);
            collected_cb.setOnCheckedChangeListener(null);
            collected_cb.setVisibility(pending ? View.GONE : View.VISIBLE);
            // A collected visit stays ticked; ticking an accepted one marks it collected.
            collected_cb.setChecked(status == 3);
            collected_cb.setEnabled(status != 3);
            collected_cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CheckBox) v).setChecked(false);
                    confirm("Mark the sample of " + m.getPatient_Name() + " as collected?", Request.Method.GET,
                            AppAPIUrl.URL_HOMEVISIT_COMPLETED_COLLECTED + m.getHomevisit_id(), null);
                }
            });

            convertView.findViewById(R.id.btnview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Show_Details(m);
                }
            });
            convertView.findViewById(R.id.btnviewnotes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), HomeVisitNoteGallery_Activity.class);
                    i.putExtra("home_visit_id", m.getHomevisit_id());
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            convertView.findViewById(R.id.btnaccept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(Request.Method.GET, AppAPIUrl.URL_HOMEVISIT_PENDING_ACCEPT + m.getHomevisit_id(), null);
                }
            });
            convertView.findViewById(R.id.btndecline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm("Decline the home visit of " + m.getPatient_Name() + "?", Request.Method.GET,
                            AppAPIUrl.URL_HOMEVISIT_PENDING_DECLINE + m.getHomevisit_id(), null);
                }
            });
            convertView.findViewById(R.id.btnAdjust).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Show_Adjust_Dialog(m.getHomevisit_id());
                }
            });
            convertView.findViewById(R.id.addremark).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Show_Remark_Dialog(m.getHomevisit_id());
                }
            });
            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        home_rl.performClick();
    }
}
