/*
 * Holds one upcoming booking with consultation date, first and last name, location, request and
 * approval times, and a status, all as strings.
 */
package in.healthapp.customer.cust_data;

public class PatientUpcomingBooking {

    /**
     * status is not a constructor argument; it stays null until setStatus is called.
     */
    private String status;
    private String consultdate;
    private String firstname;
    private String location;
    private String requesttime;
    private String approvetime;
    private String lastname;

    public PatientUpcomingBooking() {
    }

    /**
     * The six arguments map in order to the fields declared after status; the no-argument
     * constructor leaves all seven null.
     */
    public PatientUpcomingBooking(String consultdate, String firstname, String location, String requesttime,String approvetime,String lastname) {
        this.consultdate = consultdate;
        this.firstname = firstname;
        this.location = location;
        this.requesttime = requesttime;
        this.approvetime = approvetime;
        this.lastname = lastname;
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

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Request and approval times are stored as separate strings, taken as given with no parsing or
     * check that one precedes the other.
     */
    public String getRequestTime() {
        return requesttime;
    }

    public void setRequestTime(String requesttime) {
        this.requesttime = requesttime;
    }
    public String getApproveTime() {
        return approvetime;
    }
    public void setApproveTime(String approvetime) {
        this.approvetime = approvetime;
    }
    public String getLastName() {
        return lastname;
    }

    public void setLastName(String lastname) {
        this.lastname = lastname;
    }
}
