/*
 * Collects the first step of a home visit, made up of the patient name, a description and the
 * visit date, prefilled from static values on PatientHomeVisit_Activity. The date picker writes
 * the chosen date both to tvDate and to the static selectedhomevisitdate, which
 * HomeVisitOrderFragment compares with today's date to decide whether to reject past visit times.
 */
package in.healthapp.customer.cust_fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.healthapp.R;
import in.healthapp.customer.PatientHomeVisit_Activity;

import java.util.Calendar;

public class HomeVisitProfileFragment extends Fragment {
    Calendar calendar = Calendar.getInstance();
    TextView tvDate,etName,namehint,datehint;
    Typeface Font_Regular,Font_Bold;
    EditText etDesc;

    /**
     * Null until a date is picked in this fragment; a date prefilled from visitOnDate is not
     * copied here.
     */
    public static String selectedhomevisitdate;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hv_profile_fragment, container, false);

        Font_Regular = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_regular));
        Font_Bold = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.font_bold));

        //UI components
        tvDate = (TextView) view.findViewById(R.id.hv_date_tv);
        datehint=(TextView)view.findViewById(R.id.datehint);
        etDesc = (EditText) view.findViewById(R.id.hv_desc_et);
        etName = (TextView) view.findViewById(R.id.hv_name_et);
        namehint=(TextView)view.findViewById(R.id.namehint);

        etName.setText(PatientHomeVisit_Activity.name);
        etDesc.setText(PatientHomeVisit_Activity.description);
        tvDate.setText(PatientHomeVisit_Activity.visitOnDate);

        // The hint is shown only when the prefilled date is non-empty.
        String tt=tvDate.getText().toString();
        if (tt.length() == 0) {
            datehint.setVisibility(View.INVISIBLE);
        } else {
            datehint.setVisibility(View.VISIBLE);
        }

        etName.setTypeface(Font_Regular);
        namehint.setTypeface(Font_Regular);
        etDesc.setTypeface(Font_Regular);
        tvDate.setTypeface(Font_Regular);
        datehint.setTypeface(Font_Regular);

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the dialog opens, so cancelling it leaves no date shown, while
                // selectedhomevisitdate keeps its previous value.
                tvDate.setText("");
                datehint.setVisibility(View.INVISIBLE);
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, so one is added, and no padding is
                            // applied: the fifth day of the first month is written as year-1-5,
                            // the same yyyy-M-d form that HomeVisitOrderFragment formats today
                            // with.
                            tvDate.setText(
                                    year + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                            );
                            datehint.setVisibility(View.VISIBLE);
                              selectedhomevisitdate=tvDate.getText().toString().trim();

                        }
                    },
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
                );
                // Days before today cannot be picked.
                dpd.setMinDate(now);
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        return view;
    }
}
