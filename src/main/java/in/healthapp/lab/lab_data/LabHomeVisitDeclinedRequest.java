/*
 * Carries one declined home-visit request as plain strings: visit id, patient name and id,
 * free-text address, description, visit date, mobile number and the separate location parts. Only
 * the empty constructor exists, so every value comes in through a setter, and each getter returns
 * what was last set.
 */
package in.healthapp.lab.lab_data;

public class LabHomeVisitDeclinedRequest {
    private String homevisit_id,patient_name,patient_id,address,description,visit_date,mobile;
    /**
     * City, country, state and district start as "", so an object never given them returns an
     * empty string, not null. Area and pincode have no initial value and start null.
     */
    private String city = "",country = "",state = "",district = "",area,pincode ;

    public LabHomeVisitDeclinedRequest() {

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
        // The date is stored as text with no parsing, so it comes back in whatever format the
        // caller used.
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

    /**
     * Passing null replaces the "" default, and the same holds for the country, state and district
     * setters.
     */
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
}
