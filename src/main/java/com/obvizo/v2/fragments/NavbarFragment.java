/*
 * Builds a section's screen in code. A full-size content frame is laid under mUnderNavbar, which
 * holds the navbar and, for pager subclasses, the category indicator. The section id drives
 * everything through Settings: the title, the subsection count and the category template. The
 * button flags must be set before onCreateView, which reads them once. Subclasses put their views
 * into getContentView() and read mCategoryTemplate after calling super.onCreateView.
 */
package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.views.GBNavbar;

import java.util.List;

/**
 * A section's screen under a navbar. The navbar stands in mUnderNavbar, over the content view, with
 * the menu of the sections or a back button on its left. A screen nested in another navbar screen
 * stands under that screen's navbar, and hides its own.
 */
public class NavbarFragment extends Fragment {

    /**
     * The key into Settings for the title, the subsection count, the category template and the
     * section list.
     */
    protected String mSectionId;
    /** -1 for a section without subsections. */
    protected int mSubsectionIndex = -1;
    protected GBNavbar mNavbar;
    /** Holds the navbar, and a category indicator below it; it sits in a RelativeLayout. */
    protected LinearLayout mUnderNavbar;
    /** How the subsections are shown: NONE for a section with less than two. */
    protected SettingsConstants.CategoryTemplate mCategoryTemplate;
    private FrameLayout mContentView;
    /**
     * Read only in onCreateView; the back button wins when both flags are true.
     */
    private boolean mShowMenuButton = true;
    private boolean mShowBackButton = false;

    public NavbarFragment() {
    }

    public NavbarFragment(String pSectionId, int pSubsectionIndex) {
        mSectionId = pSectionId;
        mSubsectionIndex = pSubsectionIndex;
    }

    /**
     * Takes effect only if called before the view is created; a view already built keeps its
     * button.
     */
    public void showMenuButton(boolean show) {
        mShowMenuButton = show;
    }

    public void showBackButton(boolean show) {
        mShowBackButton = show;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A section with 3 subsections and template PAGER gets PAGER. A section with 1 or 0
        // subsections gets NONE whatever its settings say.
        mCategoryTemplate = Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1
                ? Settings.getGbsettingsSectionsCategoryTemplate(mSectionId) : SettingsConstants.CategoryTemplate.NONE;
        // The content view is added before mUnderNavbar, so the navbar is drawn over it. The
        // content fills the whole screen and lies under the navbar, so subclasses must leave room
        // at the top (see getCategoryOffset).
        RelativeLayout root = new RelativeLayout(getActivity());
        mContentView = new FrameLayout(getActivity());
        root.addView(mContentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mUnderNavbar = new LinearLayout(getActivity());
        mUnderNavbar.setOrientation(LinearLayout.VERTICAL);
        mNavbar = new GBNavbar(getActivity(), Settings.getGbsettingsSectionsTitle(mSectionId));
        mUnderNavbar.addView(mNavbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonConstants.NAVBAR_HEIGHT));
        root.addView(mUnderNavbar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // With both flags false the navbar has no left button.
        if (mShowBackButton) {
            mNavbar.addLeftButton(navbarButton(R.string.back), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else if (mShowMenuButton) {
            mNavbar.addLeftButton(navbarButton(R.string.menu), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSectionsMenu(v);
                }
            });
        }
        // A nested screen shows under its parent's navbar, so its own would be a second bar over
        // the same content.
        if (getParentFragment() instanceof NavbarFragment) {
            mUnderNavbar.setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * The frame that subclasses fill; null before onCreateView.
     */
    protected FrameLayout getContentView() {
        return mContentView;
    }

    private Button navbarButton(int textResId) {
        Button button = new Button(getActivity());
        button.setText(textResId);
        return button;
    }

    /** Lists the app's sections; the one picked opens in RootActivity. */
    private void showSectionsMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getActivity(), anchor);
        // Final so the click listener below can use the same list to map item ids back to section
        // ids.
        final List<String> ids = Settings.getGbsettingsSectionsIds();
        for (int i = 0; i < ids.size(); i++) {
            // The item id and order are both the index i, so a click on item i opens ids.get(i).
            menu.getMenu().add(0, i, i, Settings.getGbsettingsSectionsTitle(ids.get(i)));
        }
        // The listener casts the host activity to RootActivity, so this menu needs a RootActivity
        // host.
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((RootActivity) getActivity()).openSection(ids.get(item.getItemId()));
                return true;
            }
        });
        menu.show();
    }
}
