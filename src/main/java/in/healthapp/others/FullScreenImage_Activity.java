/*
 * Opens files from the launching intent full screen. A "pdf" type loads the path at index
 * position, prefixed with Config.PDF_VIEW_URL, into the WebView. An "image" type copies the
 * non-PDF paths, with their description, collection and report captions, into new lists. It shows
 * them in a ViewPager through FullScreenImageAdapter and seeks the chosen path in the copied list.
 * MyWebViewClient raises the loading layer during page loads, and back finishes with no exit
 * animation.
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
import in.healthapp.others.other_adapter.FullScreenImageAdapter;

import java.util.ArrayList;

public class FullScreenImage_Activity extends AppCompatActivity {

    RelativeLayout loading_Rl;
    ImageView imgBack;
    private FullScreenImageAdapter adapter;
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
        // An index into filePath as sent; 0 when absent.
        int position = i.getIntExtra("position", 0);
        ArrayList<String> filePath = i.getStringArrayListExtra("image_url");
        ArrayList<String> desc = i.getStringArrayListExtra("description");
        ArrayList<String> collection = i.getStringArrayListExtra("collection");
        ArrayList<String> reported = i.getStringArrayListExtra("report");
        // Handed to the adapter whole; the filter below does not copy it in step with the paths.
        ArrayList<String> created = i.getStringArrayListExtra("create");
        String type=i.getStringExtra("type");

        // Holds only the image paths, and their captions in step. filePath itself stays unchanged,
        // so position still points at the item the caller chose.
        ArrayList<String> image_Path = new ArrayList<>();
        ArrayList<String> image_Desc = new ArrayList<>(), image_Collection = new ArrayList<>(), image_Reported = new ArrayList<>();

        if(type.equals("pdf")) {
            String doc = Config.PDF_VIEW_URL + filePath.get(position);
            viewPager.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl(doc);
        }
        else if(type.equals("image")) {

            for(int j=0;j<filePath.size();j++)
            {
                String extn=filePath.get(j).substring(filePath.get(j).lastIndexOf(".")+1,filePath.get(j).length());
                // The check is case-sensitive: only a lower-case "pdf" extension is skipped, so
                // "scan.PDF" is kept as an image.
                if(!extn.equals("pdf"))
                {
                    image_Path.add(filePath.get(j));
                    // Each kept index is read from all three caption lists, so each list must be
                    // non-null and at least as long as filePath.
                    image_Desc.add(desc.get(j));
                    image_Collection.add(collection.get(j));
                    image_Reported.add(reported.get(j));
                }
            }
            viewPager.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            adapter = new FullScreenImageAdapter(FullScreenImage_Activity.this, image_Path,image_Desc,image_Collection,image_Reported,created);
            viewPager.setAdapter(adapter);
            try {
                // Looks up the chosen path in the filtered list. With [a.jpg, b.pdf, c.jpg] and
                // position 2, image_Path is [a.jpg, c.jpg] and indexOf gives 1. A duplicate path
                // resolves to its first copy, and a chosen PDF gives -1.
                int currrent_pos = image_Path.indexOf(filePath.get(position));
                viewPager.setCurrentItem(currrent_pos);
            }
            catch (Exception e)
            {
                // An out-of-range position throws from filePath.get and lands here, which leaves
                // the pager on its first page.
                e.printStackTrace();
            }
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
