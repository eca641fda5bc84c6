/*
 * Holds one provider link request as plain strings: provider type, address lines, region names,
 * contact numbers, email, website, description and the hcp and hospital ids. Every field starts as
 * an empty string, so a getter returns null only after its setter was given null.
 * AssociateMyHospital inherits all of these fields and adds a location id.
 */
package in.healthapp.doctor.doc_data;

public class AssociateHospitalPendingRequest {

    /**
     * Ids and phone numbers are kept as text, so leading zeros or a plus sign survive; callers
     * that need a number must parse it and handle the empty default.
     */
    private String providerTypeName = "", address1 = "", address2 = "", country = "", description = "", district = "", email = "", hcp_Id = "", hospital_Id = "", hospital_Name = "", landphone = "", mobile = "", state = "", website = "";

    public String getProviderTypeName() {
        return providerTypeName;
    }

    public void seProviderTypeName(String providerTypeName) {
        this.providerTypeName = providerTypeName;
    }

    public String getAddress1() {
        return address1;
    }

    /**
     * Setters store the value as given, with no trimming, null check or validation.
     */
    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHcp_Id() {
        return hcp_Id;
    }

    public void setHcp_Id(String hcp_Id) {
        this.hcp_Id = hcp_Id;
    }

    public String getHospital_Id() {
        return hospital_Id;
    }

    public void setHospital_Id(String hospital_Id) {
        this.hospital_Id = hospital_Id;
    }

    public String getHospital_Name() {
        return hospital_Name;
    }

    public void setHospital_Name(String hospital_Name) {
        this.hospital_Name = hospital_Name;
    }

    public String getLandphone() {
        return landphone;
    }

    public void setLandphone(String landphone) {
        this.landphone = landphone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
