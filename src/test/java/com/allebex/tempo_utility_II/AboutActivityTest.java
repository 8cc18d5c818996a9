/*
 * Runs AboutActivity under Robolectric, clicks its email and website buttons, and checks that each
 * click starts an intent with the expected action and target.
 */
package com.allebex.tempo_utility_II;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void emailAndWebsiteButtonsSendTheirIntents() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);

        about.findViewById(R.id.email_button).performClick();
        // getNextStartedActivity takes the oldest intent that has not yet been read, so each check
        // reads the intent of the click just before it.
        Intent email = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The first address in EXTRA_EMAIL must be the support address.
        assertEquals("support@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.select_website_button).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website button must open a view intent whose data is the support page.
        assertEquals("https://www.vendor.example/support-and-resources/", web.getDataString());
    }
}
