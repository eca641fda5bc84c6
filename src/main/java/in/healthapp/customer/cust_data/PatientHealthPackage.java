/*
 * Holds a health package's name, description and extra details as strings.
 */
package in.healthapp.customer.cust_data;

public class PatientHealthPackage {

    private String packagename;
    private String packagedesc;
    private String packagedetails;

    public PatientHealthPackage() {
    }

    /**
     * Sets only name and description; packagedetails stays null until setPackagedetails is called.
     */
    public PatientHealthPackage(String packagename, String packagedesc) {
        this.packagename = packagename;
        this.packagedesc = packagedesc;
    }

    public String getPackageName() {
        return packagename;
    }

    public void setPackageName(String packagename) {
        this.packagename = packagename;
    }

    public String getPackageDesc() {
        return packagedesc;
    }

    public void setPackageDesc(String packagedesc) {
        this.packagedesc = packagedesc;
    }
    /**
     * Details are the one field outside the constructor, so readers of getPackagedetails should
     * allow for null.
     */
    public void setPackagedetails(String packagedetails) {this.packagedetails = packagedetails;}
    public String getPackagedetails() {return packagedetails;}
}
