/*
 * Opens a patient's files from the launching intent full screen. Type "pdf" loads the path at
 * index position, prefixed with Config.PDF_VIEW_URL, into the WebView. Type "image" removes PDF
 * paths from the list and pages through the rest with FullScreenPatientImageAdapter. The
 * description, consult date and appointment time arrive as single strings rather than lists, so
 * the adapter receives one value of each, not one per file. MyWebViewClient shows the loading
 * layer while a page loads, and back finishes with no exit animation.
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
import in.healthapp.others.other_adapter.FullScreenPatientImageAdapter;

import java.util.ArrayList;

public class FullScreenPatientImage_Activity extends AppCompatActivity {

    RelativeLayout loading_Rl;
    ImageView imgBack;
    private FullScreenPatientImageAdapter adapter;
    private ViewPager viewPager;
    private WebView webView;
    /**
     * Single values, each null when its extra is absent, read once in onCreate.
     */
    String desc,consultdate,appotime;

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
        // An index into the list as sent; 0 when absent.
        int position = i.getIntExtra("position", 0);
        ArrayList<String> filePath = i.getStringArrayListExtra("image_url");
        desc = getIntent().getStringExtra("description");
        consultdate = getIntent().getStringExtra("consultdate");
        appotime = getIntent().getStringExtra("appotime");

        // Handed to the adapter without the PDF removal applied to it.
        ArrayList<String> created = i.getStringArrayListExtra("create");
        String type=i.getStringExtra("type");

        if(type.equals("pdf")) {
            // No removal happens on this path, so position indexes the full list.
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
                // Takes the text after the last dot and compares it ignoring case. A path
                // without a dot is kept in full and never removed.
                String extn=filePath.get(j).substring(filePath.get(j).lastIndexOf(".")+1,filePath.get(j).length());
                if(extn.equalsIgnoreCase("pdf"))
                {
                    // Only the path list shrinks. With [p.pdf, q.jpg, r.jpg] and position 2, p.pdf
                    // goes at j=0 and position drops to 1, still r.jpg.
                    filePath.remove(j);
                    // The tapped file keeps its page.
                    if (j < position) position--;
                    // Steps back so the element shifted into index j is checked next.
                    j--;
                }
            }
            viewPager.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            adapter = new FullScreenPatientImageAdapter(FullScreenPatientImage_Activity.this, filePath,desc,consultdate,appotime,created);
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
     * Attached before loadUrl, so even the first page load raises the loading layer.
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
