// Stand-in for MPAndroidChart's Description (not available here): the text a chart shows in its
// bottom-right corner.
package com.github.mikephil.charting.components;

public class Description {

    private String mText = "";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
