/*
 * Holds one previous booking with consultation date, first and last name, location, appointment
 * id, approval time, rating count, image count, doc id, note count and status as strings. The
 * eight-argument constructor sets only the first eight of these; docId, note_count and status stay
 * null until their setters run, so code reading them must set them first or allow for null.
 */
package in.healthapp.customer.cust_data;

public class PatientPrevoiusBooking {

    private int year;
    private String consultdate;
    private String firstname;
    private String location;
    private String appointmentid;
    private String approvetime;
    /**
     * Rating and image counts are strings, so numeric use needs parsing and a null check.
     */
    private String ratingcount;
    private String imagecount;
    private String lastname;
    private String docId;
    private String note_count;
    private String status;
    public PatientPrevoiusBooking() {
    }

    /**
     * Parameters follow field order for the eight values they cover, with imagecount and lastname
     * last; all are strings, so a swapped pair still compiles.
     */
    public PatientPrevoiusBooking(String consultdate, String firstname, String location, String appointmentid, String approvetime, String ratingcount,String imagecount,String lastname) {
        this.consultdate = consultdate;
        this.firstname = firstname;
        this.location = location;
        this.appointmentid = appointmentid;
        this.approvetime = approvetime;
        this.ratingcount = ratingcount;
        this.imagecount=imagecount;
        this.lastname=lastname;
    }

    //consultdate
    public String getConsultDate() {
        return consultdate;
    }

    public void setConsultDate(String consultdate) {
        this.consultdate = consultdate;
    }

    //firstname
    public String getFirstName() {
        return firstname;
    }

    public void setFirstName(String firstname) {
        this.firstname = firstname;
    }

    //location
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
    /**
     * These accessors keep the underscore in Note_count, unlike most getters in this class.
     */
    public String getNote_count() {
        return note_count;
    }
    public void setNote_count(String notecount) {
        this.note_count = notecount;
    }
    /**
     * Status is free text; this class does not restrict or check its values.
     */
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppointmentId() {
        return appointmentid;
    }

    public void setAppointmentId(String appointmentid) {
        this.appointmentid = appointmentid;
    }

    public String getApproveTime() {
        return approvetime;
    }

    public void setApproveTime(String approvetime) {this.approvetime = approvetime; }
    /**
     * docId is written only through setDocId, never by a constructor.
     */
    public String getDocId() {
        return docId;
    }
    public void setDocId(String docId) {this.docId = docId; }
    public String getRatingCount() {
        return ratingcount;
    }
    public void setRatingCount(String ratingcount) {this.ratingcount = ratingcount; }

    public String getImageCount() {
        return imagecount;
    }

    public void setImageCount(String imagecount) {
        this.imagecount = imagecount;
    }
    public String getLastName() {
        return lastname;
    }

    public void setLastName(String lastname) {
        this.lastname = lastname;
    }
}
