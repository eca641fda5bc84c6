/*
 * Holds one booking note: its id, note text, an image URL string, the consultation date and the
 * appointment time, all kept as unparsed strings.
 */
package in.healthapp.customer.cust_data;

public class PatientMyBookingNote {

    private String id;
    private String note;
    private String imageurl;
    private String consultdate;
    private String appotime;

    public PatientMyBookingNote() {
    }

    /**
     * Arguments are stored in the same order as the fields are declared; the no-argument
     * constructor leaves all five null.
     */
    public PatientMyBookingNote(String id, String note, String imageurl, String consultdate, String appotime) {
        this.id = id;
        this.note = note;
        this.imageurl = imageurl;
        this.consultdate = consultdate;
        this.appotime = appotime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The URL is returned as the stored string; this class does not check or open it.
     */
    public String getImageURL() {
        return imageurl;
    }

    public void setImageURL(String imageurl) {
        this.imageurl = imageurl;
    }
    public String getConsultDate() {
        return consultdate;
    }
    public void setConsultDate(String consultdate) {
        this.consultdate = consultdate;
    }
    public String getAppoTime() {
        return appotime;
    }
    /**
     * The parameter is named date, but its value goes into appotime.
     */
    public void setAppoTime(String date) {
        this.appotime = date;
    }
}
