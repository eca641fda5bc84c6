/*
 * Plain holder for one patient's contact and identity details, all kept as strings that start
 * empty, so a getter returns "" rather than null until its setter is called.
 */
package in.healthapp.pharmacy.pharmacy_data;

public class PharmacyMyPatient {

    /**
     * Thirteen string fields, each defaulting to "". A setter given null stores null, so the empty
     * default only holds for fields never set.
     */
    private String address1 = "", address2 = "", city = "", country = "", district = "", email = "", first_Name = "", gender = "", hID = "", landPhone = "", mobile = "", occupation = "", state = "";

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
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

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirst_Name() {
        return first_Name;
    }

    public void setFirst_Name(String first_Name) {
        this.first_Name = first_Name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHID() {
        return hID;
    }

    public void setHID(String hID) {
        this.hID = hID;
    }

    public String getLandPhone() {
        return landPhone;
    }

    public void setLandPhone(String landPhone) {
        this.landPhone = landPhone;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Stored exactly as given; this class checks neither length nor format.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
