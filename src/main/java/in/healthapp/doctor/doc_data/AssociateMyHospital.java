package in.healthapp.doctor.doc_data;

/** A provider the doctor is linked with: a pending request's record plus the consultation place there. */
public class AssociateMyHospital extends AssociateHospitalPendingRequest {

    private String location_Id = "";

    public String getLocation_Id() {
        return location_Id;
    }

    public void setLocation_Id(String location_Id) {
        this.location_Id = location_Id;
    }
}
