/*
 * Shows one gallery entry full screen. A PDF opens in a WebView at Config.PDF_VIEW_URL followed by
 * the file path. An image opens in a ViewPager holding the gallery's images, starting at the
 * tapped one. Input arrives as Intent extras: the position, the path list, parallel caption and
 * date lists, and a "pdf" or "image" type. For images, PDF paths are removed in place before
 * FullScreenDocImageAdapter gets the lists, and the start position is shifted to match. A
 * WebViewClient shows and hides the loading overlay around each page load.
 */
package in.healthapp.pharmacy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.healthapp.Config;
import in.healthapp.R;
import in.healthapp.others.other_adapter.FullScreenDocImageAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class FullScreenPrecriptionImage_Activity extends AppCompatActivity {
    private FullScreenDocImageAdapter adapter;
    private ViewPager viewPager;
    private WebView webView;
    ImageView imgBack;
    RelativeLayout loading_Rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        webView = (WebView) findViewById(R.id.webView);
        // The client is set before any loadUrl, so the overlay also tracks the first page.
        webView.setWebViewClient(new MyWebViewClient());
        imgBack = (ImageView) findViewById(R.id.fullscreen_back_id);

        Intent i = getIntent();
        // Defaults to 0 when no position extra is present.
        int position = i.getIntExtra("position", 0);
        ArrayList<String> filePath = i.getStringArrayListExtra("image_url");
        ArrayList<String> desc = i.getStringArrayListExtra("description");
        // The note gallery passes the note's date and time as "consultdate" and "appotime".
        ArrayList<String> consultdate = i.getStringArrayListExtra("consultdate");
        ArrayList<String> appotime = i.getStringArrayListExtra("appotime");
        ArrayList<String> created = i.getStringArrayListExtra("create");
        String type = i.getStringExtra("type");

        // type chooses the view. A non-null value other than "pdf" or "image" changes neither the
        // pager nor the WebView.
        if (type.equals("pdf")) {
            // The path is appended to the base URL as it stands, for example base + "r1.pdf", with
            // no encoding.
            String doc = Config.PDF_VIEW_URL + filePath.get(position);
            viewPager.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Turns on JavaScript for the page loaded from that URL.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl(doc);
        } else if (type.equals("image")) {
            // Drop PDF entries so only images go to the pager
            for (int j = 0; j < filePath.size(); j++) {
                // Case-sensitive, so only a lowercase "pdf" suffix is dropped and "r1.PDF" stays
                // in the pager.
                if (filePath.get(j).substring(filePath.get(j).lastIndexOf(".") + 1, filePath.get(j).length()).equals("pdf")) {
                    filePath.remove(j);
                    // Captions that run parallel to the files go with them; the note's single
                    // date and time stay. The tapped image keeps its page when PDFs before it
                    // leave the list.
                    for (ArrayList<String> list : Arrays.asList(desc, consultdate, appotime))
                        if (list != null && list.size() == filePath.size() + 1) list.remove(j);
                    // Example: with paths [a.jpg, b.pdf, c.jpg] and position 2, b.pdf is removed
                    // at j = 1. Position drops to 1 and still points at c.jpg.
                    if (j < position) position--;
                    // The next path has shifted into index j, so j steps back to test it. Without
                    // this, the second of two adjacent PDFs would be skipped.
                    j--;
                }
            }
            viewPager.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // The pager gets the filtered lists. created is passed without filtering.
            adapter = new FullScreenDocImageAdapter(this, filePath, desc, consultdate, appotime, created);
            viewPager.setAdapter(adapter);
            // Called after setAdapter so the pager has pages to move to. position is now an index
            // into the filtered list.
            viewPager.setCurrentItem(position);
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back arrow also routes here, so both ways out finish the activity the same way.
        overridePendingTransition(0, 0);
        finish();
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the overlay when a load finishes. onPageStarted below shows it again for the
            // next load.
            loading_Rl.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loading_Rl.setVisibility(View.VISIBLE);
        }
    }
}
