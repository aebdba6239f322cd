/*
 * A navbar button whose background image and caption both follow its selected state.
 * createTwoStatesButton builds a StateListDrawable that shows the selected image under
 * state_selected and the normal image otherwise. It also stores the two captions, each read from
 * the string that shares its image's resource entry name. setSelected then swaps in the caption
 * that matches the state.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * A button of the navbar
 */
public class CommonNavbarButton extends Button {

    /** The words shown while not selected, then while selected. */
    private CharSequence[] mTexts;

    public CommonNavbarButton(Context context) {
        super(context);
        // A zero colour is fully transparent in ARGB, so the button shows no background until a
        // drawable replaces it.
        setBackgroundColor(0);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Buttons built with the plain constructor have no mTexts and keep whatever text they are
        // given.
        if (mTexts != null) {
            // Index 0 holds the normal caption and index 1 the selected one, in the order that
            // createTwoStatesButton fills them.
            setText(mTexts[selected ? 1 : 0]);
        }
    }

    /**
     * A button that shows the first image, and the second one while it is selected, each with the
     * string named like the image.
     */
    public static CommonNavbarButton createTwoStatesButton(Context context, String sectionId, int normalResId,
            int selectedResId) {
        StateListDrawable states = new StateListDrawable();
        // The selected entry must be added first, because a StateListDrawable uses the first entry
        // that matches; the empty state set matches every state, so if it came first it would hide
        // the selected image.
        states.addState(new int[] { android.R.attr.state_selected }, context.getResources().getDrawable(selectedResId));
        states.addState(new int[0], context.getResources().getDrawable(normalResId));
        CommonNavbarButton button = new CommonNavbarButton(context);
        button.setBackgroundDrawable(states);
        button.setTextColor(Color.BLACK);
        button.mTexts = new CharSequence[] { namedLike(context, normalResId), namedLike(context, selectedResId) };
        // This sets the unselected caption, because mTexts was still null when the constructor
        // ran.
        button.setSelected(false);
        return button;
    }

    /** The string named like this resource. */
    private static CharSequence namedLike(Context context, int resId) {
        Resources resources = context.getResources();
        // For a drawable named nav_map, this reads the string resource nav_map from the app's
        // package. If no such string exists, getIdentifier returns 0 and getText throws.
        return resources.getText(resources.getIdentifier(resources.getResourceEntryName(resId), "string",
                context.getPackageName()));
    }
}
