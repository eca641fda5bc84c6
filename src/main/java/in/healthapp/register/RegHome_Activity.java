/*
 * Start screen for registration: four buttons open the patient, doctor, lab and healthcare
 * registration screens, and a fifth opens login. Every button checks the network first and only
 * shows a toast when offline. Each one finishes this screen without a transition animation. Login,
 * from its button or from back, starts as the root of a cleared task.
 */
package in.healthapp.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import in.healthapp.R;
import in.healthapp.customer.CustRegister_Activity;
import in.healthapp.doctor.DocRegister_Activity;
import in.healthapp.helper.Utils;
import in.healthapp.hospital.HealthCareRegister_Activity;
import in.healthapp.lab.LabRegister_Activity;

public class RegHome_Activity extends Activity {

    Typeface Font_Bold, Font_Regular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reghome_activity);

        Font_Regular = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        Button btnPatient=(Button)findViewById(R.id.btnPatient);
        Button btnDoctor=(Button)findViewById(R.id.btnDoctor);
        Button btnLab=(Button)findViewById(R.id.btnLab);
        Button btnHealthCare=(Button)findViewById(R.id.btnHealthCare);
        Button btnLogin=(Button)findViewById(R.id.btnLogin);

        //applying fonts
        btnPatient.setTypeface(Font_Regular,Typeface.BOLD);
        btnDoctor.setTypeface(Font_Regular,Typeface.BOLD);
        btnLab.setTypeface(Font_Regular,Typeface.BOLD);
        btnHealthCare.setTypeface(Font_Regular,Typeface.BOLD);
        btnLogin.setTypeface(Font_Regular,Typeface.BOLD);
        TextView head_tv_id=(TextView)findViewById(R.id.head_tv_id);
        head_tv_id.setTypeface(Font_Bold);
        btnPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network is checked before navigating because registration needs the server;
                // when offline the user stays on this screen with a toast.
                if (Utils.isNetworkAvailable(RegHome_Activity.this)) {

                    Intent intent=new Intent(RegHome_Activity.this,CustRegister_Activity.class);
                    startActivity(intent);
                    // Finishing here keeps this chooser off the back stack, so it is not under the
                    // registration screen.
                    finish();
                    overridePendingTransition(0, 0);
                }else{

                    Toast.makeText(RegHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(RegHome_Activity.this)) {

                    Intent intent=new Intent(RegHome_Activity.this,DocRegister_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }else{

                    Toast.makeText(RegHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnLab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(RegHome_Activity.this)) {

                    Intent intent=new Intent(RegHome_Activity.this,LabRegister_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }else{

                    Toast.makeText(RegHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnHealthCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(RegHome_Activity.this)) {

                    Intent intent=new Intent(RegHome_Activity.this,HealthCareRegister_Activity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }else{

                    Toast.makeText(RegHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkAvailable(RegHome_Activity.this)) {

                    Intent intent = new Intent(RegHome_Activity.this, Login_Activity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity in the task, so
                    // Login_Activity becomes the only screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }else{

                    Toast.makeText(RegHome_Activity.this, "Please check your Internet connection..!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    @Override
    public void onBackPressed() {


        // Back does not simply close this screen; it opens login as the root of a cleared task.
        // Unlike the buttons, it does not check the network.
        Intent intent = new Intent(this, Login_Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);

    }
}
