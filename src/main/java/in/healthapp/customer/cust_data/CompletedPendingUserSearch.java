/*
 * Holds a title and description pair as a plain mutable value object, filled either through the
 * two-argument constructor or through the setters.
 */
package in.healthapp.customer.cust_data;

public class CompletedPendingUserSearch {

    private String title;
    private String description;

    public CompletedPendingUserSearch() {
    }

    /**
     * The first argument, lapreport, is stored as the title.
     */
    public CompletedPendingUserSearch(String lapreport, String description) {
        this.title = lapreport;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String lapreport) {
        this.title = lapreport;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
