/*
 * Holds one completed lab report entry as string fields plus a manual-entry flag, set either all
 * at once by the ten-argument constructor or field by field through setters. Getters return the
 * stored values unchanged and nothing is validated, so any string field may be null, notably after
 * the no-argument constructor.
 */
package in.healthapp.customer.cust_data;

public class PatientCompletedReport {

    private String labreport;
    private String description;
    private String sample_id;
    private String collected_date;
    private String reported_date;
    private String lab_name;
    private String id;
    /**
     * A primitive boolean, so it is false unless the constructor or setIs_manual sets it.
     */
    private boolean is_manual;
    private String privilagestatus;
    private String fullprivilagestatus;

    public PatientCompletedReport() {
    }

    /**
     * Arguments map by position; nine of the ten are strings, so swapping two adjacent strings at
     * a call site, such as the collected and reported dates, still compiles but stores each value
     * in the wrong field.
     */
    public PatientCompletedReport(String labreport, String description, String sampleid, String collecteddate, String reporteddate, String labname,String id,boolean is_manual,String privilagestatus,String fullprivilagestatus) {
        this.labreport = labreport;
        this.description = description;
        this.sample_id = sampleid;
        this.collected_date = collecteddate;
        this.reported_date = reporteddate;
        this.lab_name = labname;
        this.id = id;
        this.is_manual = is_manual;
        this.privilagestatus = privilagestatus;
        this.fullprivilagestatus = fullprivilagestatus;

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
    public void setCollectedDate(String collected) {
        this.collected_date = collected;
    }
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
    public String getID() {
        return id;
    }
    public void setID(String id) {
        this.id = id;
    }
    public void setIs_manual(boolean is_manual) {
        this.is_manual = is_manual;
    }
    /**
     * Reads the flag written by setIs_manual; the getter and setter names differ in form, so
     * search for both when renaming.
     */
    public boolean getIsManual() {
        return is_manual;
    }
    public  String getPrivilageStatus(){
        return privilagestatus;
    }
    public void setPrivilagestatus(String privilagestatus){
        this.privilagestatus=privilagestatus;
    }
    /**
     * Both privilege values are kept as free-form strings; this class neither compares nor
     * interprets them.
     */
    public  String getFullPrivilageStatus(){return fullprivilagestatus; }
    public void setFullPrivilagestatus(String fullprivilagestatus){this.fullprivilagestatus=fullprivilagestatus;}

}
