package in.healthapp.hospital.hosp_data;

/** A doctor linked with the provider: a pending request's record plus the provider's id. */
public class HospitalMyDoctor extends HospitalPendingRequest {

    private String hCP_ID = "";

    public String getHCP_ID() {
        return hCP_ID;
    }

    public void setHCP_ID(String hCP_ID) {
        this.hCP_ID = hCP_ID;
    }
}
