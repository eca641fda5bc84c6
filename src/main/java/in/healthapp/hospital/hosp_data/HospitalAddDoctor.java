/*
 * A mutable holder for a doctor's profile fields as strings, filled through setters and read
 * through getters, with no logic of its own. Every field starts as an empty string, so a getter
 * gives "" for any field that was never set.
 */
package in.healthapp.hospital.hosp_data;

/**
 * Each setter stores its argument as given, with no trimming or check; a null passed in is
 * returned as null.
 */
public class HospitalAddDoctor {

    /**
     * Sixteen string fields, all declared in one statement and all starting as "".
     */
    private String address_Line1 = "", city = "", country = "", description = "", district = "", doctor_FirstName = "", doctor_ID = "", doctor_LastName = "", email = "", experience = "", medical_Dept = "", pinCode = "", practice = "", qualification = "", state = "", workPhone = "";

    public String getAddress_Line1() {
        return address_Line1;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    public String getDistrict() {
        return district;
    }

    public String getDoctor_FirstName() {
        return doctor_FirstName;
    }

    /**
     * The doctor's id, kept as a string like every other field.
     */
    public String getDoctor_ID() {
        return doctor_ID;
    }

    public String getDoctor_LastName() {
        return doctor_LastName;
    }

    public String getEmail() {
        return email;
    }

    public String getExperience() {
        return experience;
    }

    public String getMedical_Dept() {
        return medical_Dept;
    }

    /**
     * The pin code is kept as text, not as a number.
     */
    public String getPinCode() {
        return pinCode;
    }

    public String getPractice() {
        return practice;
    }

    public String getQualification() {
        return qualification;
    }

    public String getState() {
        return state;
    }

    /**
     * The work phone, kept as it was entered.
     */
    public String getWorkPhone() {
        return workPhone;
    }

    public void setAddress_Line1(String address_Line1) {
        this.address_Line1 = address_Line1;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setDoctor_FirstName(String doctor_FirstName) {
        this.doctor_FirstName = doctor_FirstName;
    }

    public void setDoctor_ID(String doctor_ID) {
        this.doctor_ID = doctor_ID;
    }

    public void setDoctor_LastName(String doctor_LastName) {
        this.doctor_LastName = doctor_LastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setMedical_Dept(String medical_Dept) {
        this.medical_Dept = medical_Dept;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setPractice(String practice) {
        this.practice = practice;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }
}
