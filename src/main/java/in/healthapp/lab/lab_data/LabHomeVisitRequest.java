/*
 * Carries one pending home-visit request: the same string fields as the declined request, plus a
 * noteavailable flag. Either the fourteen-argument constructor sets everything at once, or the
 * empty constructor leaves the fields for the setters. Nothing is validated, and each getter
 * returns the value last stored.
 */
package in.healthapp.lab.lab_data;

public class LabHomeVisitRequest {

    private String homevisit_id,patient_name,patient_id,address,description,visit_date,mobile;
    /**
     * These four start as "", so an object built with the empty constructor reports an empty
     * string, not null, for them. Area and pincode start null.
     */
    private String city = "",country = "",state = "",district = "",area,pincode ;
    /**
     * A primitive, so it is false until the constructor or setNoteAvailable sets it.
     */
    private boolean noteavailable;




    public LabHomeVisitRequest() {

    }

    /**
     * The argument order differs from the field order: id, name, description, visit date and
     * mobile come first, then patient id, address, the six location parts and the flag. Most are
     * strings, so two swapped arguments compile without error.
     */
    public LabHomeVisitRequest(String homevisit_id, String patientname, String description, String visit_date, String mobile, String patient_id,String address,String city, String country, String state, String district, String area, String pincode, boolean noteavailable) {
        this.homevisit_id = homevisit_id;
        this.patient_name = patientname;
        this.description = description;
        this.visit_date = visit_date;
        this.mobile = mobile;
        this.patient_id = patient_id;
        this.address=address;
    	// Each location argument overwrites its "" default, so a null argument makes the matching
    	// getter return null.
    	this.city=city;
        this.country=country;
        this.state=state;
        this.district=district;
        this.area=area;
        this.pincode=pincode;
        this.noteavailable=noteavailable;
    }

    public String getPatient_Name() {
        return patient_name;
    }
    public void setPatient_Name(String patientname) {
        this.patient_name = patientname;
    }

    public String getPatient_id() {
        return patient_id;
    }
    public void setPatient_id(String patid) {
        this.patient_id = patid;
    }

    public String getAddress() {
        return address;
    }
    public void setAddress(String add) {
        this.address = add;
    }


    public String getDescription() {
        return description;
    }
    public void setDescription(String desc) {
        this.description = desc;
    }

    public String getVisit_date() {
        return visit_date;
    }
    public void setVisit_date(String vdate) {
        this.visit_date = vdate;
    }

    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mob) {
        this.mobile = mob;
    }

    public String getHomevisit_id() {
        return homevisit_id;
    }
    public void setHomevisit_id(String homevisit_id) {
        this.homevisit_id = homevisit_id;
    }

    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }
    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }

    public String getDistrict() {
        return district;
    }
    public void setDistrict(String district) {
        this.district = district;
    }

    public String getArea() {
        return area;
    }
    public void setArea(String area) {
        this.area = area;
    }

    public String getPincode() {
        return pincode;
    }
    public void setPincode(String pincode) {
        this.pincode = pincode;
    }


    /**
     * The getter returns exactly what was last passed here.
     */
    public void setNoteAvailable(boolean noteavailable)
    {
        this.noteavailable = noteavailable;
    }
    public boolean getNoteAvailable() {
        return noteavailable;
    }
}
