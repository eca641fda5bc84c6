/*
 * Carries one doctor search result: first and last name, department, qualification, contact
 * numbers, email, two address lines, place, description, image name, gender and provider name, all
 * as strings. It is filled either by the fifteen-argument constructor or by setters, and getters
 * hand back the stored values without checks or formatting.
 */
package in.healthapp.customer.cust_data;

public class PatientDoctorSearch {
    private String title;
    private String doctorid;
    private String department;
    private String qualification;
    private String email;
    private String phone;
    private String address1;
    private String address2;
    private String lastname;
    private String description;
    private String place;
    private String landphone;
    private String imagename;
    private String gender;
    private String providername;

    public PatientDoctorSearch() {
    }

    /**
     * Parameter order differs from field order: providername is third and doctorid fifth, and the
     * first argument, name, is stored as title. With fifteen string parameters, a shifted argument
     * still compiles and quietly lands in the wrong field, so check positions against this
     * signature whenever a field is added or moved.
     */
    public PatientDoctorSearch(String name, String department, String providername, String qualification, String doctorid, String email, String phone, String address1, String address2,String lastname,String description,String place,String landphone,String imagename,String gender) {
        this.title = name;
        this.doctorid = doctorid;
        this.department = department;
        this.qualification = qualification;
        this.email = email;
        this.phone = phone;
        this.address1 = address1;
        this.address2 = address2;
        this.lastname = lastname;
        this.description = description;
        this.place = place;
        this.landphone = landphone;
        this.imagename = imagename;
        this.gender = gender;
        this.providername = providername;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String name) {
        this.title = name;
    }
    public String getDepartment() {
        return department;
    }
    public void setDepartment(String dept) {
        this.department = dept;
    }
    public String getQualification() {
        return qualification;
    }
    public void setQualification(String qual) {
        this.qualification = qual;
    }

    /**
     * Accessor names are not uniform: getDoctorId pairs with setDoctorid, and the email and phone
     * fields are reached through getEmailId and getPhoneId.
     */
    public String getDoctorId() {
        return doctorid;
    }
    public void setDoctorid(String doctorid) {this.doctorid = doctorid; }

    public String getEmailId() {
        return email;
    }
    public void setEmailId(String email) {
        this.email = email;
    }
    public String getPhoneId() {
        return phone;
    }
    public void setPhoneId(String phone) {this.phone = phone; }

    public String getAddress1() {
        return address1;
    }
    public void setAddress1(String address1) {this.address1 = address1; }
    public String getAddress2() {
        return address2;
    }
    public void setAddress2(String address2) {this.address2 = address2; }

    public String getLastName() {
        return lastname;
    }

    public void setLastName(String lastname) {
        this.lastname = lastname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlace() {
        return place;
    }
    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * landphone is held apart from phone, which getPhoneId and setPhoneId use.
     */
    public String getLandPhone() {
        return landphone;
    }

    public void setLandPhone(String landphone) {
        this.landphone = landphone;
    }

    /**
     * Only the image name string is stored; nothing in this class builds a path from it or loads
     * an image.
     */
    public String getImageName() {
        return imagename;
    }

    public void setImageName(String imagename) {
        this.imagename = imagename;
    }
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The provider name is the third constructor argument even though its field is declared last.
     */
    public String getProviderName() {
        return providername;
    }

    public void setProviderName(String providername) {
        this.providername = providername;
    }
}
