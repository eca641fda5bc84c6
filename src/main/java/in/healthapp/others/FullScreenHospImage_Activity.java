/*
 * Displays files from the launching intent full screen. A "pdf" type loads the path at index
 * position, prefixed with Config.PDF_VIEW_URL, in the WebView. An "image" type strips PDF entries
 * and hands the remaining paths and their parallel captions to FullScreenHospImageAdapter, in a
 * ViewPager opened on the chosen file. The pager and WebView swap visibility so that only one
 * shows. MyWebViewClient shows the loading layer during each page load, and back finishes the
 * screen with no exit animation.
 */
package in.healthapp.others;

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
import in.healthapp.others.other_adapter.FullScreenHospImageAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class FullScreenHospImage_Activity extends AppCompatActivity {

    RelativeLayout loading_Rl;
    ImageView imgBack;
    private FullScreenHospImageAdapter adapter;
    private ViewPager viewPager;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_image);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        webView=(WebView)findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());

        imgBack = (ImageView)findViewById(R.id.fullscreen_back_id);

        Intent i = getIntent();
        // A missing position means the first file, index 0.
        int position = i.getIntExtra("position", 0);
        ArrayList<String> filePath = i.getStringArrayListExtra("image_url");
        ArrayList<String> desc = i.getStringArrayListExtra("description");
        // The report galleries pass their dates as "collection" and "report", the note screens as
        // "consultdate" and "appotime".
        ArrayList<String> consultdate = i.hasExtra("collection") ? i.getStringArrayListExtra("collection") : i.getStringArrayListExtra("consultdate");
        ArrayList<String> appotime = i.hasExtra("report") ? i.getStringArrayListExtra("report") : i.getStringArrayListExtra("appotime");
        // Goes to the adapter as sent; the PDF removal does not trim it.
        ArrayList<String> created = i.getStringArrayListExtra("create");
        String type=i.getStringExtra("type");

        // Neither branch runs for any other type, which leaves the views as the layout sets them.
        if(type.equals("pdf")) {
            // No filtering happens on this path, so position is used against the full list.
            String doc = Config.PDF_VIEW_URL + filePath.get(position);
            viewPager.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl(doc);
        }
        else if(type.equals("image")) {

            // Drop PDF entries so only images go to the pager
            for(int j=0;j<filePath.size();j++)
            {
                // Takes everything after the last dot and compares it with "pdf", ignoring case.
                // A name with no dot is kept whole and stays in the list.
                String extn=filePath.get(j).substring(filePath.get(j).lastIndexOf(".")+1,filePath.get(j).length());
                if(extn.equalsIgnoreCase("pdf"))
                {
                    // Once this entry is removed, any caption list still in step with the paths
                    // holds one more entry than filePath. The loop below trims only such lists and
                    // skips null ones and ones of other lengths.
                    filePath.remove(j);
                    // Captions that run parallel to the files go with them, and the tapped file
                    // keeps its page.
                    for (ArrayList<String> list : Arrays.asList(desc, consultdate, appotime))
                        if (list != null && list.size() == filePath.size() + 1) list.remove(j);
                    // For example, [x.pdf, y.png] with position 1 drops x.pdf at j=0 and moves
                    // position to 0, so y.png still opens first.
                    if (j < position) position--;
                    // Re-examines index j, which now holds the element that followed the removed
                    // one.
                    j--;
                }
            }
            viewPager.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            adapter = new FullScreenHospImageAdapter(FullScreenHospImage_Activity.this, filePath,desc,consultdate,appotime,created);
            viewPager.setAdapter(adapter);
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
        overridePendingTransition( 0, 0);
        finish();
    }

    /**
     * Set on the WebView before loadUrl, so the very first page start raises the loading layer.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            loading_Rl.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loading_Rl.setVisibility(View.VISIBLE);
        }
    }
}
