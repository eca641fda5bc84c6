package in.healthapp.doctor.doc_data;

import in.healthapp.customer.cust_data.PatientUserSelectedReport;

/** A chosen file: its name and path. */
public class DoctorSelectedReport extends PatientUserSelectedReport {
}
