/*
 * Holds one patient entry of first name, last name, health app id, first address line and email,
 * all as strings with no checks. The five-argument constructor fills them in one step, and the
 * empty constructor leaves them null for the setters to fill. Each getter returns exactly the last
 * value stored, null included.
 */
package in.healthapp.lab.lab_data;

public class LabHealthAppList {

    private String patient_firstname,patient_lastname,health_appid,address_line1,email;


    public LabHealthAppList(){
    }

    /**
     * Arguments go first name, last name, app id, address, email; all are strings, so a swapped
     * pair still compiles.
     */
    public LabHealthAppList(String patientfirstname,String patientlastname,String healthappid,String address1,String email){
        this.patient_firstname=patientfirstname;
        this.patient_lastname=patientlastname;
        this.health_appid=healthappid;
        this.address_line1=address1;
        this.email=email;

    }
    public String getPatient_FirstName() {
        return patient_firstname;
    }
    public void setPatient_FirstName(String patientfirstname) {
        this.patient_firstname = patientfirstname;
    }

    public String getPatient_LastName() {
        return patient_lastname;
    }
    public void setPatient_LastName(String patientlastname) {
        this.patient_lastname = patientlastname;
    }


    public String getHealth_AppID() {
        return health_appid;
    }
    public void setHealth_AppID(String appid) {
        this.health_appid = appid;
    }

    public String getAddress_Line1() {
        return address_line1;
    }
    public void setAddress_Line1(String address1) {
        this.address_line1 = address1;
    }

    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

}
