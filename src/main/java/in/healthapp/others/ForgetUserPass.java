package in.healthapp.others;

/**
 * One account offered by list-duplicate-profiles when several share a mobile number or email:
 * its display name and id.
 */
public class ForgetUserPass {

    private String name;
    private String id;

    public ForgetUserPass() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
