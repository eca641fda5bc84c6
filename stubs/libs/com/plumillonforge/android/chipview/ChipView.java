// Stand-in for the ChipView library's ChipView (not available here): a ViewGroup that lays out
// one view per chip of its list, flowing in rows. It keeps the caller's list itself, so a caller
// may change the list and call refresh(). The chip layout's TextView @android:id/text1 gets the
// chip text; a tap on a chip goes to the OnChipClickListener.
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ChipView extends ViewGroup {

    private ChipViewAdapter mAdapter;
    private List<Chip> mChipList;
    private int mChipLayoutRes;
    private int mChipBackgroundColor;
    private int mChipBackgroundColorSelected;
    private OnChipClickListener mListener;
    private final int mSpacing;

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(ChipViewAdapter adapter) {
        mAdapter = adapter;
        mAdapter.mChipList = mChipList;
        refresh();
    }

    /** Layout of a chip whose adapter answers 0. */
    public void setChipLayoutRes(int layoutRes) {
        mChipLayoutRes = layoutRes;
        refresh();
    }

    public void setChipBackgroundColor(int color) {
        mChipBackgroundColor = color;
        refresh();
    }

    /** Background of a chip while it is pressed. */
    public void setChipBackgroundColorSelected(int color) {
        mChipBackgroundColorSelected = color;
        refresh();
    }

    public void setChipList(List<Chip> chipList) {
        mChipList = chipList;
        if (mAdapter != null) {
            mAdapter.mChipList = chipList;
        }
        refresh();
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
        mListener = listener;
    }

    public void remove(Chip chip) {
        mChipList.remove(chip);
        refresh();
    }

    /** Rebuilds the chip views from the list. */
    public void refresh() {
        removeAllViews();
        if (mAdapter == null || mChipList == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mChipList.size(); i++) {
            final Chip chip = mChipList.get(i);
            int layout = mAdapter.getLayoutRes(i) != 0 ? mAdapter.getLayoutRes(i) : mChipLayoutRes;
            View view;
            if (layout != 0) {
                view = inflater.inflate(layout, this, false);
            } else {
                view = new TextView(getContext());
                view.setId(android.R.id.text1);
                view.setPadding(3 * mSpacing, mSpacing, 3 * mSpacing, mSpacing);
            }
            TextView text = view.findViewById(android.R.id.text1);
            if (text != null) {
                text.setText(chip.getText());
            }
            if (mAdapter.getBackgroundRes(i) != 0) {
                view.setBackgroundResource(mAdapter.getBackgroundRes(i));
            } else {
                int color = mAdapter.getBackgroundColor(i) != 0 ? mAdapter.getBackgroundColor(i) : mChipBackgroundColor;
                int selected = mAdapter.getBackgroundColorSelected(i) != 0
                        ? mAdapter.getBackgroundColorSelected(i) : mChipBackgroundColorSelected;
                if (color != 0) {
                    StateListDrawable background = new StateListDrawable();
                    background.addState(new int[]{android.R.attr.state_pressed}, rounded(selected != 0 ? selected : color));
                    background.addState(new int[]{}, rounded(color));
                    view.setBackground(background);
                }
            }
            mAdapter.onLayout(view, i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onChipClick(chip);
                    }
                }
            });
            addView(view);
        }
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(4 * mSpacing);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            usedWidth = Math.max(usedWidth, x + w);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
