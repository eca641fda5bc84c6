/*
 * Holds one report entry: sample id, reported date, reporter and report id, all stored as strings
 * and set once in the constructor.
 */
package in.healthapp.doctor.doc_data;

public class ViewReportsInner_Data {
    private String sampleId, reportedDate, reportedBy, reportID;

    public ViewReportsInner_Data(String sampleId, String reportedDate, String reportedBy, String reportID) {
        this.sampleId = sampleId;
        this.reportedDate = reportedDate;
        this.reportedBy = reportedBy;
        this.reportID = reportID;
    }

    public String getSampleId() {
        return sampleId;
    }

    public String getReportedDate() {
        return reportedDate;
    }

    public String getReportedBy() {
        return reportedBy;
    }

    public String getReportID() {
        return reportID;
    }
}
