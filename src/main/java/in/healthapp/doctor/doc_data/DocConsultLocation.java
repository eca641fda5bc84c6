/*
 * Holds one consultation place of a doctor as strings: address, city, area ids, coordinates,
 * phone, pincode, status and its own id. Each starts as an empty string, so unset getters return
 * "".
 */
package in.healthapp.doctor.doc_data;

public class DocConsultLocation {

    /**
     * Coordinates and ids stay text; Double.parseDouble on an unset latitude ("") throws
     * NumberFormatException, so callers must check for empty first.
     */
    private String address = "", city = "", countryId = "", districtId = "", iD = "", latitude = "", location = "", longitude = "", phone = "", pincode = "", stateId = "", status = "";

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getID() {
        return iD;
    }

    public void setID(String iD) {
        this.iD = iD;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPincode() {
        return pincode;
    }

    /**
     * Kept as text so a pincode with leading zeros survives unchanged.
     */
    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * status is stored verbatim; this class gives its values no meaning.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
