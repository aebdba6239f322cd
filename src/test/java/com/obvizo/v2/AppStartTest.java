package com.obvizo.v2;

import static com.obvizo.v2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.activities.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Job 1: the launcher shows the splash, then the first section lists the places. Prints that screen. */
    @Test
    public void launcherShowsSplashThenFirstSection() throws Exception {
        TestSupport.serve(false);
        ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());

        RootActivity root = Robolectric.buildActivity(RootActivity.class, next).setup().get();
        List<String> rows = new ArrayList<>();
        waitFor(() -> {
            rows.clear();
            for (ListView list : TestSupport.find(root.getWindow().getDecorView(), ListView.class)) {
                for (TextView text : TestSupport.find(list, TextView.class)) {
                    rows.add(text.getText().toString());
                }
            }
            return rows.size() > 3;
        });
        System.out.println("Screen: " + TestSupport.find(root.getWindow().getDecorView(), TextView.class).get(0).getText());
        rows.forEach(row -> System.out.println("  " + row));
    }
}
