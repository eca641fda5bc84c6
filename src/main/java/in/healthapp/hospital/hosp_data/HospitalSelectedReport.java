package in.healthapp.hospital.hosp_data;

import in.healthapp.customer.cust_data.PatientUserSelectedReport;

/** A chosen file: its name and path. */
public class HospitalSelectedReport extends PatientUserSelectedReport {
}
