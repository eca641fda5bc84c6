/*
 * A mutable holder for one feedback entry: the feedback text, location, rating, title and visit
 * date, all kept as Strings. Every field starts as "", so a getter returns null only if null was
 * set.
 */
package in.healthapp.lab.lab_data;

public class LabFeedBackRequest {

    private String feedBack = "", location = "", rating = "", title = "", visitOn = "";

    public String getFeedBack() {
        return feedBack;
    }

    public void setFeedBack(String feedBack) {
        this.feedBack = feedBack;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVisitOn() {
        return visitOn;
    }

    public void setVisitOn(String visitOn) {
        this.visitOn = visitOn;
    }
}
