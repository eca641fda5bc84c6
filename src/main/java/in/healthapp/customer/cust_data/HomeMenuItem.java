/*
 * Wraps a single public title string that the constructor sets.
 */
package in.healthapp.customer.cust_data;

public class HomeMenuItem {
    public String title;

    public HomeMenuItem(String text)
    {
        super();
        this.title = text;
    }
}
