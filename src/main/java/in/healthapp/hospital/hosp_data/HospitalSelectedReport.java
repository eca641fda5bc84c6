package in.healthapp.hospital.hosp_data;

public class HospitalSelectedReport {

    private String report_Name = "", reportpath = "";

    public String getReport_Name() {
        return report_Name;
    }

    public void setReport_Name(String report_Name) {
        this.report_Name = report_Name;
    }

    public String getReportpath() {
        return reportpath;
    }

    public void setReportpath(String reportpath) {
        this.reportpath = reportpath;
    }
}
