/*
 * A patient's names, mobile and id, set once in the constructor and only read afterwards.
 */
package in.healthapp.doctor.doc_data;

public class ViewPatients_Data {

    private String firstName = "", lastName = "", mobile = "", patientId = "";

    /**
     * The argument order is patientId then mobile, the reverse of the field declaration; both are
     * Strings, so a swap still compiles.
     */
    public ViewPatients_Data(String firstName, String lastName, String patientId, String mobile) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.patientId = patientId;
        this.mobile = mobile;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPatientId() {
        return patientId;
    }
}
