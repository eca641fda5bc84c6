/*
 * Suggests patients by health app id for an autocomplete field. On construction, when the network
 * is available, one POST with empty search text is sent and the returned first name, last name and
 * id of each patient are stored in the static mysearchList; offline, that list is just emptied.
 * Each query then runs through getFilter on a worker thread, which keeps the stored records whose
 * lowercased id contains the lowercased query, and publishResults swaps them into resultList on
 * the UI thread. Until the response arrives every query finds nothing.
 */
package in.healthapp.lab.lab_adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.AppAPIUrl;
import in.healthapp.AppController;
import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.helper.MyLog;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.helper.Utils;
import in.healthapp.lab.lab_data.SearchHealthAppId_Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAutoComplete_Adapter extends BaseAdapter implements
		Filterable {

	private static final int MAX_RESULTS = 10;
	private Context mContext;
	/**
	 * Current suggestions; replaced only by publishResults when a query matches at least one
	 * record.
	 */
	private List<SearchHealthAppId_Data> resultList = new ArrayList<SearchHealthAppId_Data>();

	/**
	 * Static, so every instance shares one list, and each new instance resets it.
	 */
	private static ArrayList<SearchHealthAppId_Data> mysearchList;
	String TAG = getClass().getSimpleName();

	PrefManager_Token prefM_token;
	Typeface Font_Regular;

	public SearchAutoComplete_Adapter(Context context) {
		mContext = context;
		prefM_token = new PrefManager_Token(mContext);

		Font_Regular = Typeface.createFromAsset(mContext.getAssets(),
				mContext.getResources().getString(R.string.font_regular));

		// health app id list fetch from server
		if (Utils.isNetworkAvailable((Activity) mContext)) {
			// This single request supplies the list every later query is matched against locally;
			// typing sends no further requests.
			searchhealthappid("");
		} else {
			mysearchList = new ArrayList<>();
		}
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public SearchHealthAppId_Data getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, but the two TextViews are looked up again on every bind.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.simple_dropdown_item_2line, parent, false);
		}

		String firstname = getItem(position).getFirstname();
		String lastname = getItem(position).getLastname();
		String healthappid = getItem(position).getHealthappid();

		TextView healthapp_tv = (TextView) convertView
				.findViewById(R.id.healthappid);
		TextView name_tv = (TextView) convertView.findViewById(R.id.patientname);

		healthapp_tv.setText(healthappid);
		// A null first or last name prints as the word null.
		name_tv.setText(firstname + " " + lastname);

		healthapp_tv.setTypeface(Font_Regular);
		name_tv.setTypeface(Font_Regular);

		return convertView;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults filterResults = new FilterResults();
				if (constraint != null) {

					List<SearchHealthAppId_Data> searchHealthAppIdDatas = findBooks(
							mContext,
							constraint.toString().toLowerCase(
									Locale.getDefault()));

					filterResults.values = searchHealthAppIdDatas;
					filterResults.count = searchHealthAppIdDatas.size();

				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// With no match resultList keeps its previous contents and the view is only told
				// its data is invalid.
				if (results != null && results.count > 0) {
					resultList = (List<SearchHealthAppId_Data>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	/**
	 * Returns every stored record whose lowercased id contains the query, with no cap on count.
	 * Example: query "ha1" keeps "HA100" and "XHA12" but not "H1A". Any exception, such as a null
	 * id, ends the scan and returns the matches found so far.
	 */
	private List<SearchHealthAppId_Data> findBooks(Context context,
			String bookTitle) {
		// matches the health app ids against the search text
		List<SearchHealthAppId_Data> matches = new ArrayList<>();

		try {
			// The response handler replaces mysearchList instead of adding to it, so this loop
			// keeps iterating the list it started with.
			for (SearchHealthAppId_Data wp : mysearchList) {
				if (wp.getHealthappid()
						.toLowerCase(Locale.getDefault())
						.contains(bookTitle)) {
					matches.add(wp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return matches;
	}

	private void searchhealthappid(String searchtxt) {

		// Reset before the request goes out, so queries made before the response, or after an
		// error, find nothing.
		mysearchList = new ArrayList<SearchHealthAppId_Data>();

		JSONObject returnedJObject = new JSONObject();
		JSONObject deviceJObject = new JSONObject();
		try {

			// The body sent is {"patient":{"healthapp_id": searchtxt}}.
			deviceJObject.put("healthapp_id", searchtxt); // search text here
			returnedJObject.put("patient", deviceJObject);

			Log.e("object", "object" + returnedJObject);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// getHeaders reads this shared static when the request is sent and attaches it as a bearer
		// token.
		Config.ACCESS_TOKEN = prefM_token.getTOKEN();

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				AppAPIUrl.URL_SEARCH_MYHEALTHAPP_ID, returnedJObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						MyLog.d(TAG, "Search Healthappid Response: " + response.toString());
		
						// Records are collected separately and published once at the end; if
						// parsing fails partway, those parsed before the failure are still
						// published, and a status other than success publishes an empty list.
						ArrayList<SearchHealthAppId_Data> rows = new ArrayList<SearchHealthAppId_Data>();
						try {

							JSONObject jObj = new JSONObject(response.toString());
							String status = jObj.getString("status");
							if (status.equals("success")) {
								JSONArray dataArray = jObj.getJSONArray("data");
								for (int i = 0; i < dataArray.length(); i++) {

									// Each element must be a JSON object carrying all three keys,
									// or the loop stops there.
									JSONObject docObj = (JSONObject) dataArray
											.get(i);

									SearchHealthAppId_Data mylist = new SearchHealthAppId_Data();

									mylist.setFirstname(docObj.getString("first_name"));
									mylist.setLastname(docObj.getString("last_name"));
									mylist.setHealthappid(docObj.getString("healthapp_id"));

									rows.add(mylist);

								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						mysearchList = rows;

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// On error mysearchList keeps the empty list set before the request.
						Log.e(TAG, "search health app id  Error: "
								+ error.getMessage());
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json; charset=utf-8");
				headers.put("Content-Type", "application/json; charset=utf-8");
				headers.put("Authorization", "Bearer " + Config.ACCESS_TOKEN);

				return headers;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq,
				"req_search_healthappid");
	}
}
