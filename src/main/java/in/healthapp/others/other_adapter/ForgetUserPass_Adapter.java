/*
 * Lists ForgetUserPass entries by name, one forgetuserpass_row per entry. A ViewHolder kept in
 * each row's tag lets recycled rows skip findViewById. The adapter keeps the caller's list
 * reference rather than a copy, so changes the caller makes appear after notifyDataSetChanged.
 * Only the name is shown; the haid view is hidden on every bind.
 */
package in.healthapp.others.other_adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;

import in.healthapp.R;
import in.healthapp.helper.PrefManager_Token;
import in.healthapp.others.ForgetUserPass;

import java.util.ArrayList;

public class ForgetUserPass_Adapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private ArrayList<ForgetUserPass> userpasslist;
    private PrefManager_Token prefM_token;
    JsonObjectRequest jsonObjReq_Reports;
    String TAG = getClass().getSimpleName();

    //fonts
    Typeface Font_Regular, Font_Bold;

    /**
     * Fonts and the token preference manager are built once per adapter from the activity.
     */
    public ForgetUserPass_Adapter(Activity activity, ArrayList<ForgetUserPass> userpasslist) {
        this.activity = activity;
        this.userpasslist = userpasslist;

        Font_Regular = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_bold));

        prefM_token = new PrefManager_Token(activity);
    }

    @Override
    public int getCount() {
        return userpasslist.size();
    }

    @Override
    public Object getItem(int location) {
        return userpasslist.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is fetched lazily on the first getView and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        ViewHolder holder;
        // New rows are inflated and their child views cached in a holder. Recycled rows recover
        // that holder from the tag, which works because every row created here gets setTag.
        if (convertView == null) {
            holder = new ViewHolder();


            convertView = inflater.inflate(R.layout.forgetuserpass_row, null);

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.haid = (TextView) convertView.findViewById(R.id.haid);
            holder.namelayout = (RelativeLayout) convertView.findViewById(R.id.namelayout);


            convertView.setTag(holder);
        } else {
            // get view holder back...
            holder = (ViewHolder) convertView.getTag();

        }
        holder.name.setTypeface(Font_Regular);
        holder.haid.setTypeface(Font_Regular);
        // haid is hidden on each bind, recycled rows included, so it never shows regardless of the
        // layout default.
        holder.haid.setVisibility(View.GONE);

        // getting single user data
        final ForgetUserPass fuserpass = userpasslist.get(position);

        // user name
        holder.name.setText(fuserpass.getName());

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Delegates straight to BaseAdapter, which makes attached views re-query getCount and
        // getView.
        super.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so getView can rebind without searching the view hierarchy.
     */
    public class ViewHolder {
        TextView name, haid;
        RelativeLayout namelayout;
    }
}
