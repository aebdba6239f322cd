package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

/**
 * A button of the navbar
 */
public class CommonNavbarButton extends ImageButton {

    public CommonNavbarButton(Context context) {
        super(context);
        setBackgroundColor(0);
    }

    /**
     * A button that shows the first image, and the second one while it is selected.
     */
    public static CommonNavbarButton createTwoStatesButton(Context context, String sectionId, int normalResId,
            int selectedResId) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_selected }, context.getResources().getDrawable(selectedResId));
        states.addState(new int[0], context.getResources().getDrawable(normalResId));
        CommonNavbarButton button = new CommonNavbarButton(context);
        button.setImageDrawable(states);
        return button;
    }
}
