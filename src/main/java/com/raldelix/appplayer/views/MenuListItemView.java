/*
 * Sets up a text view as a tappable menu row: vertical centring, side padding, gap to the start
 * icon, minimum height and the theme's pressed-state background, so layouts supply only text and
 * icon.
 */
package com.raldelix.appplayer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/** An entry of a bottom-sheet menu: its icon (android:drawableStart) and its title in one row. */
public class MenuListItemView extends AppCompatTextView {

    public MenuListItemView(Context context) {
        this(context, null);
    }

    public MenuListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, from which padding, icon gap (32 dp) and minimum height (48 dp) all
        // follow; at density 3, pad is 48 px, the gap 96 px and the minimum height 144 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setCompoundDrawablePadding(pad * 2);
        setMinHeight(pad * 3);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        setBackground(a.getDrawable(0));
        a.recycle();
        setClickable(true);
    }
}
