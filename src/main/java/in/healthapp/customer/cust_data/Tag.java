/*
 * Adapts a name and an integer type to the chip view library's Chip interface, exposing the name
 * as the chip text.
 */
package in.healthapp.customer.cust_data;

import com.plumillonforge.android.chipview.Chip;

public class Tag implements Chip {

    private String mName;
    /**
     * The zero initializer is overwritten by the only constructor, so getType returns the type
     * passed in.
     */
    private int mType = 0;
    private String sample;
    private String mid;

    public Tag(String name,int type) {
        mName = name;
        mType = type;
    }

    @Override
    public String getText() {
        return mName;
    }
    public int getType(){
        return mType;
    }

}
