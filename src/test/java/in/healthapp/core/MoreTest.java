/*
 * Checks More_Activity, which shows a text page named by its type extra. It loads the page from
 * the server, shows it as plain text and keeps a copy, which it shows again when the device is
 * offline or the request fails. page reads the expected HTML from the Store's page table, and
 * Html.fromHtml turns that HTML into the text the view should hold.
 */
package in.healthapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import in.healthapp.AppAPIUrl;
import in.healthapp.R;
import in.healthapp.others.More_Activity;

public class MoreTest extends CoreTestBase {

    private static More_Activity open(String type, String title) {
        Intent i = new Intent(context(), More_Activity.class).putExtra("type", type).putExtra("title", title);
        return start(More_Activity.class, i);
    }

    private static String page(String name) throws Exception {
        synchronized (store()) {
            // Returns the content of the Store page with this name, or null when none matches.
            for (JSONObject p : store().table("page")) if (p.getString("name").equals(name)) return p.getString("content");
        }
        return null;
    }

    @Test
    public void showsTheServersTextAndTheCachedTextOffline() throws Exception {
        String about = Html.fromHtml(page("ABOUT"), Html.FROM_HTML_MODE_LEGACY).toString();
        More_Activity online = open("about", "ABOUT US");
        TextView desc = (TextView) online.findViewById(R.id.desc_tv_id);
        // The text arrives asynchronously, so the test idles until the view matches. The title
        // extra is shown followed by a colon.
        idleUntil(() -> desc.getText().toString().equals(about));
        assertTrue(texts(online).contains("ABOUT US : "));

        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity works offline, and the copy kept from the online
        // visit is shown at once, with no idling.
        shadowOf(cm).setActiveNetworkInfo(null);
        More_Activity offline = open("about", "ABOUT US");
        assertEquals(about, ((TextView) offline.findViewById(R.id.desc_tv_id)).getText().toString());

        // Privacy was never loaded during this test, so nothing is cached and the no-data view
        // shows.
        More_Activity neverLoaded = open("privacy", "PRIVACY POLICY");
        assertEquals(View.VISIBLE, neverLoaded.findViewById(R.id.nodata_rl_id).getVisibility());
        assertTrue(texts(neverLoaded).contains(context().getString(R.string.no_data)));
    }

    @Test
    public void aFailedRequestShowsTheCachedText() throws Exception {
        // HELP is first loaded online, so that a cached copy exists.
        String help = Html.fromHtml(page("HELP"), Html.FROM_HTML_MODE_LEGACY).toString();
        More_Activity online = open("help", "HELP");
        idleUntil(() -> ((TextView) online.findViewById(R.id.desc_tv_id)).getText().toString().equals(help));

        String url = AppAPIUrl.URL_HELP;
        AppAPIUrl.URL_HELP = url + "-gone"; // the server answers 404
        // The URL is a static field, so it is restored in finally; later tests then reach the
        // working endpoint even if this one fails.
        try {
            More_Activity failed = open("help", "HELP");
            TextView desc = (TextView) failed.findViewById(R.id.desc_tv_id);
            // Once loading ends, the cached copy must be in the view.
            idleUntil(() -> failed.findViewById(R.id.loading_rl_id).getVisibility() == View.GONE);
            assertEquals(help, desc.getText().toString());
        } finally {
            AppAPIUrl.URL_HELP = url;
        }
    }
}
