/*
 * Robolectric test in which tapping the driver's photo in the menu starts DriverProfileActivity.
 * The test then opens that intent through StandIn and waits until the server's profile data fills
 * the fields. It checks the seeded mobile number, last name and email, and that the mobile field
 * and the country-code spinner are disabled.
 */
package com.mitatra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.mitatra.R;
import com.mitatra.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The driver's profile, opened from the photo in the menu. */
@RunWith(RobolectricTestRunner.class)
public class DriverProfileTest {

    @Test
    public void menuPhotoOpensTheReadOnlyProfileFromTheServer() {
        DriverSession.login(DriverSession.DRIVER);
        DriverMenuActivity menu = Robolectric.buildActivity(DriverMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMenuActivity.class)).setup().get();
        menu.findViewById(R.id.img_profile_pic).performClick();
        // Robolectric records the started activity instead of running it, so the intent is taken
        // here and opened by StandIn.open.
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(DriverProfileActivity.class.getName(), open.getComponent().getClassName());

        DriverProfileActivity profile = StandIn.open(open);
        EditText mobile = profile.findViewById(R.id.et_mobile);
        // The fields fill asynchronously from the server, so the test waits for a non-empty mobile
        // number before reading any field.
        StandIn.waitFor(() -> mobile.getText().length() > 0);
        assertEquals("712000002", mobile.getText().toString());
        assertEquals("Said", ((EditText) profile.findViewById(R.id.et_lastname)).getText().toString());
        assertEquals("juma@example.com", ((EditText) profile.findViewById(R.id.et_email_profile)).getText().toString());
        // A disabled mobile field and country-code spinner are what make the profile read-only.
        assertFalse(mobile.isEnabled());
        assertFalse(profile.findViewById(R.id.spn_country_code).isEnabled());
    }
}
