/*
 * Holds one pending lab report entry with report name, description, sample id, collected and
 * reported dates and lab name, all as strings. It has the same six report fields and accessor
 * names as PatientCompletedReport, without the id, manual flag or privilege fields.
 */
package in.healthapp.customer.cust_data;

public class PatientPendingReport {

    private String labreport;
    private String description;
    private String sample_id;
    private String collected_date;
    private String reported_date;
    private String lab_name;

    public PatientPendingReport() {
    }
    /**
     * Arguments go into fields in declared order; the no-argument constructor leaves every field
     * null.
     */
    public PatientPendingReport(String labreport, String description, String sampleid, String collecteddate, String reporteddate, String labname) {
        this.labreport = labreport;
        this.description = description;
        this.sample_id = sampleid;
        this.collected_date = collecteddate;
        this.reported_date = reporteddate;
        this.lab_name = labname;

    }

    public String getLabReport() {
        return labreport;
    }
    public void setLabReport(String labreport) {
        this.labreport = labreport;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String desc) {
        this.description = desc;
    }
    public String getSampleID() {
        return sample_id;
    }
    public void setSampleID(String sampleid) {
        this.sample_id = sampleid;
    }
    public String getCollectedDate() {
        return collected_date;
    }
    /**
     * Dates are unparsed strings, so sorting or comparing them depends on the text format the
     * caller supplies.
     */
    public void setCollectedDate(String collected) {this.collected_date = collected;}
    public String getReportedDate() {
        return reported_date;
    }
    public void setReportedDate(String reported) {
        this.reported_date = reported;
    }
    public String getLabName() {
        return lab_name;
    }
    public void setLabName(String labname) {
        this.lab_name = labname;
    }


}
