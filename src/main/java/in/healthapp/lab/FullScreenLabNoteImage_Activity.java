/*
 * Displays a lab note attachment full screen, either as one PDF in a WebView or as an image pager
 * backed by FullScreenDocImageAdapter, depending on the "type" extra. All intent data is read once
 * in onCreate, and only the view that matches the type is made visible. In image mode, PDF paths
 * are removed in place while the start index is kept pointing at the same file. The private
 * WebViewClient controls the loading overlay, and the back arrow and back key both finish through
 * onBackPressed.
 */
package in.healthapp.lab;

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

public class FullScreenLabNoteImage_Activity extends AppCompatActivity {

    private FullScreenDocImageAdapter adapter;
    private ViewPager viewPager;
    ImageView imgBack;
    private WebView webView;
    RelativeLayout loading_Rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_image);

        loading_Rl = (RelativeLayout) findViewById(R.id.loading_rl_id);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());

        imgBack=(ImageView)findViewById(R.id.fullscreen_back_id);

        Intent i = getIntent();
        // Position of the opened file in "image_url", 0 when missing; used directly as the PDF
        // index or as the first pager page.
        int position = i.getIntExtra("position", 0);
        ArrayList<String> filePath = i.getStringArrayListExtra("image_url");
        ArrayList<String> desc = i.getStringArrayListExtra("description");
        // The note gallery passes the note's date and time as "consultdate" and "appotime".
        ArrayList<String> consultdate = i.getStringArrayListExtra("consultdate");
        ArrayList<String> appotime = i.getStringArrayListExtra("appotime");
        ArrayList<String> created = i.getStringArrayListExtra("create");
        String type = i.getStringExtra("type");

        // "type" must be supplied; any value besides "pdf" or "image" changes neither view's
        // visibility.
        if (type.equals("pdf")) {

            String doc = Config.PDF_VIEW_URL + filePath.get(position);
            viewPager.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);

            webView.loadUrl(doc);

        }else if(type.equals("image")) {

            // Drop PDF entries so the pager only shows images
            for (int j = 0; j < filePath.size(); j++) {

                // Everything after the last dot counts as the extension; only lower-case "pdf"
                // matches.
                String fileName = filePath.get(j).substring(filePath.get(j).lastIndexOf(".") + 1, filePath.get(j).length());

                if (fileName.equals("pdf")) {

                    filePath.remove(j);
                    // The tapped image keeps its page when PDFs before it leave the list.
                    if (j < position) position--;
                    // Decrementing j re-checks the element that moved into this slot after the
                    // removal. If the opened entry is itself a PDF, position is not changed and
                    // ends up on the entry that followed it.
                    j--;
                }
            }
            viewPager.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            adapter = new FullScreenDocImageAdapter(FullScreenLabNoteImage_Activity.this, filePath, desc, consultdate, appotime, created);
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
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Keeps the loading overlay visible from the start of each page load until that page finishes.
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
