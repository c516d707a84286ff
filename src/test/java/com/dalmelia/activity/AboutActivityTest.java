/*
 * Builds the about screen from its own intent and checks the version line, the logo resource and
 * that the back bar closes the screen.
 */
package com.dalmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmelia.appsphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The about screen, opened by its intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionNameAndTheLogoAndItsBarGoesBack() {
        Application app = RuntimeEnvironment.getApplication();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                new Intent(app, AboutActivity.class)).setup().get();
        assertEquals(app.getString(R.string.banben) + " 1.0",
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // The drawable's shadow records the resource id it was created from, so the logo is
        // checked by id and not by pixels.
        assertEquals(R.drawable.app_logo,
                shadowOf(((ImageView) about.findViewById(R.id.iv_logo)).getDrawable()).getCreatedFromResId());
        about.findViewById(R.id.ll_back).performClick();
        // isFinishing turns true as soon as finish() runs, so no looper idling is needed after the
        // click.
        assertTrue(about.isFinishing());
    }
}
