package in.healthapp.lab.lab_data;

import in.healthapp.customer.cust_data.PatientUserSelectedReport;

/** A chosen file: its name and path. */
public class LabUserSelectedReport extends PatientUserSelectedReport {
}
