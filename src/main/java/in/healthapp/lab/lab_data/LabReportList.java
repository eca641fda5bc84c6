/*
 * Describes one lab report row: patient id, description, collection and report dates, sample id
 * and report id as strings, plus one flag for a manual report and one for whether it has been
 * viewed. The seven-argument constructor sets every field except the viewed flag, and setters
 * change any field afterwards.
 */
package in.healthapp.lab.lab_data;

public class LabReportList {

    private String patient_id,description,collection_date, report_date,sample_id,report_id;
    /**
     * These have no access modifier, so any class in the lab_data package can read or write the
     * two flags directly without the accessors.
     */
    boolean is_manual,is_viewed;

    public LabReportList() {

    }

    public LabReportList(String patientid, String description, String collection_date, String report_date, String sample_id, String report_id, boolean isManual)
    {
        this.patient_id = patientid;
        this.description = description;
        this.collection_date = collection_date;
        this.report_date = report_date;
        this. sample_id=sample_id;
        this.report_id=report_id;
        // is_viewed is left at false here; only setIs_viewed changes it.
        this.is_manual= isManual;

    }

    public String getPatient_Id() {
        return patient_id;
    }
    public void setPatient_Id(String patientid) {
        this.patient_id = patientid;
    }

    public String getSample_id() {
        return sample_id;
    }

    public void setSample_id(String sam) {
        this.sample_id = sam;
    }

    public String getReportId() {
        return report_id;
    }

    public void setReportId(String report) {
        this.report_id = report;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public String getCollection_date() {
        return collection_date;
    }

    public void setCollection_date(String coll) {
        this.collection_date = coll;
    }

    public String getReport_date() {
        return report_date;
    }

    /**
     * Callers must use this exact lower-case name; it pairs with getReport_date.
     */
    public void setreport_date(String report) {
        this.report_date = report;
    }

    public void setIs_manual(boolean is_manual) {
        this.is_manual = is_manual;
    }

    public boolean getIsManual() {
        return is_manual;
    }


    public void setIs_viewed(boolean is_viewed) {
        this.is_viewed = is_viewed;
    }

    public boolean getIs_viewed() {
        return is_viewed;
    }
}
