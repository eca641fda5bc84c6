package in.healthapp.hospital.hosp_data;

public class HospitalAddDoctor {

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

    public String getWorkPhone() {
        return workPhone;
    }
}
