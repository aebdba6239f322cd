/*
 * A horizontal bar with a centred title that takes all the spare width. Left buttons are inserted
 * before the title and right buttons after it, and each button gets its click listener as it is
 * added.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar at the top of a screen: its title, and buttons on either side
 */
public class GBNavbar extends LinearLayout {

    public GBNavbar(Context context, String title) {
        super(context);
        setBackgroundColor(Color.rgb(0x0d, 0x47, 0xa1));
        setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        // Zero width with weight 1 gives the title whatever width the buttons leave, which keeps
        // it between them.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void addLeftButton(View button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
        // Index 0 puts each new left button outside the earlier ones, so the last one added sits
        // at the far left.
        addView(button, 0);
    }

    public void addRightButton(View button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
        addView(button);
    }
}
