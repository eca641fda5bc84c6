/*
 * Holds one booking slot's consult id, location and start and end times, all as strings. Each
 * field starts as an empty string, so a getter returns "" rather than null until a setter stores
 * something else.
 */
package in.healthapp.customer.cust_data;

public class PatientBookingGrid {

    private String consultID = "", endTime = "", location = "", startTime = "";

    public String getConsultID() {
        return consultID;
    }

    public void setConsultID(String consultID) {
        this.consultID = consultID;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
