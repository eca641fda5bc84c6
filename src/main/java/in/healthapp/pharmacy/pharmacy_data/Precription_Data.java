package in.healthapp.pharmacy.pharmacy_data;

public class Precription_Data {

    private String created_On = "", id = "", mobile = "", name = "", noteId = "", patientId = "", sharedBy = "";

    public String getCreated_On() {
        return created_On;
    }

    public void setCreated_On(String created_On) {
        this.created_On = created_On;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }
}
