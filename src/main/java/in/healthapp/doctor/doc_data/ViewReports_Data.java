/*
 * Holds one patient row of the report list: name parts, health id, patient id, two address lines,
 * and report and note counts, all as strings. ViewReports_Adapter reads each getter, comparing the
 * count strings with "0" and the address lines with the empty string.
 */
package in.healthapp.doctor.doc_data;

public class ViewReports_Data {
    private String firstName, lastName, healthappId, patientId, addressLine1, addressLine2, reportCount, noteCount;

    /**
     * Arguments are assigned to fields in the same order; values are stored as given, with no null
     * or format checks.
     */
    public ViewReports_Data(String firstname, String lastname, String healthappid, String patientid, String address1, String adddres2, String reportcount, String notecount) {
        this.firstName = firstname;
        this.lastName = lastname;
        this.healthappId = healthappid;
        this.patientId = patientid;
        this.addressLine1 = address1;
        this.addressLine2 = adddres2;
        this.addressLine2 = adddres2;
        this.reportCount = reportcount;
        this.noteCount = notecount;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getHealthappId() {
        return healthappId;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getReportCount() {
        return reportCount;
    }

    public String getNoteCount() {
        return noteCount;
    }
}
