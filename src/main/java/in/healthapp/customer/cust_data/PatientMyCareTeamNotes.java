/*
 * Holds one care team note entry: its appointment id, note text, note id, consultation date,
 * approval time and image count, all as strings filled by the six-argument constructor or by
 * setters.
 */
package in.healthapp.customer.cust_data;

public class PatientMyCareTeamNotes {

    /**
     * The field is spelled apoointmentid, while getAppointmentID and setAppointmentID are the
     * accessors that read and write it.
     */
    private String apoointmentid;
    private String notes;
    private String notes_id;
    private String consultdate;
    private String approvetime;
    private String imagecount;

    public PatientMyCareTeamNotes() {
    }

    public PatientMyCareTeamNotes(String apoointmentid, String notes, String notes_id, String consultdate, String approvetime,String imagecount) {
        this.apoointmentid = apoointmentid;
        this.notes = notes;
        this.notes_id = notes_id;
        this.consultdate = consultdate;
        this.approvetime = approvetime;
        this.imagecount=imagecount;
    }

    public String getAppointmentID() {
        return apoointmentid;
    }

    public void setAppointmentID(String apoointmentid) {
        this.apoointmentid = apoointmentid;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }


    public String getNote_ID() {
        return notes_id;
    }

    /**
     * The setter for notes_id is named settNote_ID, so a search for setNote_ID will not find it.
     */
    public void settNote_ID(String notes_id) {
        this.notes_id = notes_id;
    }

    public String getConsultDate() {
        return consultdate;
    }

    public void setConsultDate(String consultdate) {
        this.consultdate = consultdate;
    }
    public String getApproveTime() {
        return approvetime;
    }
    public void setApproveTime(String approvetime) {
        this.approvetime = approvetime;
    }
    /**
     * The image count is a string, so any arithmetic on it needs parsing and a null check first.
     */
    public String getImageCount() {
        return imagecount;
    }

    public void setImageCount(String imagecount) {
        this.imagecount = imagecount;
    }
}
