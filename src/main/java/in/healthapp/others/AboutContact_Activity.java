/*
 * Shows a static text screen chosen by the "type" string extra of the launching intent. "about"
 * fills the heading and body with the about text, and "contact" fills them with the postal and
 * email contact block. A back bar at the top calls onBackPressed. The text is hard-coded here
 * rather than read from resources.
 */
package in.healthapp.others;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.healthapp.R;

public class AboutContact_Activity extends AppCompatActivity {

    TextView textView,textHead;
    /**
     * Starts empty so that, when the intent has no extras, neither branch matches and both text
     * views keep what the layout gives them.
     */
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_contact_activity);

        textView = (TextView) findViewById(R.id.abtcont_text_id);
        textHead = (TextView) findViewById(R.id.abtcont_head_id);

        RelativeLayout back_Rl = (RelativeLayout) findViewById(R.id.back_rl_id);
        back_Rl.setVisibility(View.VISIBLE);
        back_Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            type = getIntent().getStringExtra("type");
        }

        // The comparison is exact and case-sensitive, so "About" or "ABOUT" shows nothing.
        if(type.equals("about"))
        {
            textHead.setText("ABOUT US");
            textView.setText("Sample IT Consultants is a leading provider of end-to-end solutions in IT services. Our radically distinctive and unequalled Global delivery model helps us to deliver quality services to customers at an optimal cost, through robust and uniquely customized on-site/offshore methodology. The Sample story starts in 2012, when four engineers decide to tack together their abilities, to create a movement in IT, which emphasize on radical technology innovation to draft solutions for the actual life problems. While stepping up the stairs, we make sure that the vision is followed and our strong value system 'ETHICS' is upheld.");
        }
        else if(type.equals("contact"))
        {
            textHead.setText("CONTACT US");
            // Line breaks inside the one string lay the address out over several lines of the same
            // TextView.
            textView.setText("Sample IT Consultants" +
                    "\n\nExample Building - Tech Zone" +
                    "\nExample Business Park" +
                    "\nSample City, Sample State. 000000" +
                    "\n\nEmail: info@consultants.example");
        }


    }


}
