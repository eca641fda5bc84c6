/*
 * A string-only holder for a doctor's record, filled through setters. Every field starts as an
 * empty string, so fields that were never set read as "". HospitalMyDoctor extends it with the
 * provider's id, so both kinds of record share these accessors.
 */
package in.healthapp.hospital.hosp_data;

/**
 * Setters store values unchecked, and null stays null.
 */
public class HospitalPendingRequest {

    /**
     * Eighteen string fields, all declared in one statement and all starting as "".
     */
    private String address = "", city = "", country = "", description = "", district = "", doc_Id = "", email = "", experience = "", first_Name = "", gender = "", last_Name = "", medical_dept = "", mobile = "", pincode = "", practice = "", qualification = "", state = "", workphone = "";

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * The doctor's id as a string.
     */
    public String getDoc_Id() {
        return doc_Id;
    }

    public void setDoc_Id(String doc_Id) {
        this.doc_Id = doc_Id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getFirst_Name() {
        return first_Name;
    }

    public void setFirst_Name(String first_Name) {
        this.first_Name = first_Name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLast_Name() {
        return last_Name;
    }

    public void setLast_Name(String last_Name) {
        this.last_Name = last_Name;
    }

    /**
     * Note the casing: the getter is getMedical_Dept but the setter is setMedical_dept, and both
     * use the medical_dept field.
     */
    public String getMedical_Dept() {
        return medical_dept;
    }

    public void setMedical_dept(String medical_dept) {
        this.medical_dept = medical_dept;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The pin code is kept as text.
     */
    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getPractice() {
        return practice;
    }

    public void setPractice(String practice) {
        this.practice = practice;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The work phone as a string.
     */
    public String getWorkphone() {
        return workphone;
    }

    public void setWorkphone(String workphone) {
        this.workphone = workphone;
    }
}
