/*
 * Shows the splash image full screen, cropped to fill. After one second it hands over to
 * RootActivity and finishes itself, so back doesn't return to it.
 */
package com.obvizo.v2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.obvizo.v2.GBApplication;

/**
 * The launcher: shows the splashscreen, then opens RootActivity with the extras it was started with
 * (those of a notification: url, sectionId, notif_id).
 */
public class SplashscreenActivity extends GBActivity {

    private static final long SPLASH_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView splash = new ImageView(this);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splash.setImageBitmap(GBApplication.getAppSplashscreen());
        setContentView(splash);

        // The Handler is made on the main thread, so the runnable runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashscreenActivity.this, RootActivity.class);
                // getExtras() is null when the launch intent carried no extras.
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                finish();
            }
        }, SPLASH_TIME);
    }
}
