/*
 * Represents one care team member shown to a patient, with name, department, qualification,
 * contact details, addresses, place, image name, gender, note count, provider name and a privilege
 * string. The seventeen-argument constructor fills every field except privilege, which only
 * setPrivilege assigns, so objects built either way carry a null privilege until it is set. All
 * values are plain strings with no parsing, including the note count.
 */
package in.healthapp.customer.cust_data;

public class PatientMyCareTeam {
    private String privilege;
    private String title;
    private String department;
    private String qualification;
    private String email;
    private String mobile;
    /**
     * Receives the constructor's doctorid argument, and setPatientID writes its doctorid parameter
     * here too.
     */
    private String patient_id;
    private String address1;
    private String address2;
    private String doctor_date_id;
    private String lastname;
    private String description;
    private String place;
    private String landphone;
    private String imagename;
    private String gender;
    private String notecount;
    private String providername;

    public PatientMyCareTeam() {
    }

    /**
     * Order matters: notecount and providername come third and fourth, doctorid eighth and
     * doctor_date_id eleventh, none matching field order. Since all seventeen parameters are
     * strings, a shifted argument compiles and lands in the wrong field, so check each position
     * against this signature when adding or moving one.
     */
    public PatientMyCareTeam(String name, String department, String notecount, String providername, String qualification, String email, String mobile, String doctorid, String address1, String address2, String doctor_date_id, String lastname, String description, String place, String landphone, String imagename, String gender) {
        this.title = name;
        this.department = department;
        this.qualification = qualification;
        this.email = email;
        this.mobile = mobile;
        this.patient_id = doctorid;
        this.address1 = address1;
        this.address2 = address2;
        this.doctor_date_id = doctor_date_id;
        this.lastname = lastname;
        this.description = description;
        this.place = place;
        this.landphone = landphone;
        this.imagename = imagename;
        this.gender = gender;
        this.notecount = notecount;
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
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {this.mobile = mobile; }
    /**
     * Returns whatever id was passed as doctorid to the constructor or to setPatientID.
     */
    public String getPatientID() {
        return patient_id;
    }
    public void setPatientID(String doctorid) {this.patient_id = doctorid; }
    public String getAddress1() {
        return address1;
    }
    public void setAddress1(String address1) {this.address1 = address1; }
    public String getAddress2() {
        return address2;
    }
    public void setAddress2(String address2) {this.address2 = address2; }
    /**
     * The getter and setter spell this DoctorDATEID while the field is doctor_date_id, so renames
     * must cover both spellings.
     */
    public String getDoctorDATEID() {
        return doctor_date_id;
    }
    public void setDoctorDATEID(String doctor_date_id) {this.doctor_date_id = doctor_date_id; }
    public String getLastName() {
        return lastname;
    }
    public void setLastName(String lastname) {
        this.lastname = lastname;
    }
    /**
     * Returns null for objects from either constructor until setPrivilege has been called.
     */
    public String getPrivilege() {
        return privilege;
    }
    public void setPrivilege(String privilege) {
        this.privilege = privilege;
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
    public String getLandPhone() {
        return landphone;
    }
    public void setLandPhone(String landphone) {
        this.landphone = landphone;
    }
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
     * The count is a string; callers needing a number must parse it and handle null or non-numeric
     * text themselves.
     */
    public String getNoteCount() {
        return notecount;
    }
    public void setNoteCount(String notecount) {
        this.notecount = notecount;
    }
    public String getProviderName() {
        return providername;
    }
    public void setProviderName(String providername) {
        this.providername = providername;
    }
}
