/*
 * A holder for one Health App ID search result, with first name, last name and id, each defaulting
 * to "".
 */
package in.healthapp.lab.lab_data;

public class SearchHealthAppId_Data {

    private String firstname = "", healthappid = "", lastname = "";

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getHealthappid() {
        return healthappid;
    }

    public void setHealthappid(String healthappid) {
        this.healthappid = healthappid;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    /** The text the Health App ID field takes when a suggestion is picked. */
    @Override
    public String toString() {
        // Only the id is returned, so two results with the same id but different names show the
        // same text.
        return healthappid;
    }
}
