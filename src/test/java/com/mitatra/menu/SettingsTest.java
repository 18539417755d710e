/*
 * Drives the passenger menu's settings screen end to end, with the app talking to the server that
 * StandIn.server() exposes. Each test calls open first, which sets the shared menu and view fields
 * that fill and photoChoices read. The tests then type into fields and tap buttons, and check both
 * what the screen shows and what the server stored. Stored values are read through field under the
 * store's lock, and asynchronous results are awaited with Menus.waitFor or StandIn.quiet before
 * any assertion. One test switches the JVM's default locale, so englishAgain restores it after
 * every test.
 */
package com.mitatra.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.ContactSupportActivity;
import com.mitatra.HelpActivity;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.TermsOfServiceActivity;
import com.mitatra.fragment.SettingsFragment;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppPreferenceManager;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Settings (menu item 10): the profile, the photo, push notifications, the tip, the language, the other pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by open; every helper below that touches the screen needs open to have run first.
     */
    private PassengerMenuActivity menu;
    /**
     * Root view of the settings fragment, taken right after menu item 10 is chosen.
     */
    private View view;

    private JsonObject open(String name) {
        JsonObject user = Menus.newPassenger(name);
        menu = Menus.openMenu(user);
        // Menu item 10 is expected to be the settings fragment; the cast fails the test at once if
        // another fragment is chosen.
        view = ((SettingsFragment) StandIn.choose(menu, 10)).getView();
        return user;
    }

    @After
    public void englishAgain() {
        // Locale.setDefault is JVM-wide, so without this reset the "sw" choice made in
        // pushTipAndLanguage would carry into later tests.
        Locale.setDefault(Locale.US);
    }

    private void fill(int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    private static String field(JsonObject user, String name) {
        // The user object lives in the server's store, which the server updates while the app
        // runs; locking the store gives a consistent read.
        synchronized (StandIn.server().store) {
            return user.get(name).getAsString();
        }
    }

    // The items the photo's picker offers
    private int photoChoices() {
        // Tapping the photo opens an AlertDialog with a list; the count is read from the newest
        // dialog, so each call sees the one it just opened.
        view.findViewById(R.id.img_profile_pic).performClick();
        return ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount();
    }

    @Test
    public void profileIsSavedAndShownInTheMenu() {
        // The name passed here is stored at the server, so the form starts filled with it.
        JsonObject user = open("Mosi");
        assertEquals("Mosi", ((EditText) view.findViewById(R.id.et_first_name)).getText().toString());
        fill(R.id.et_first_name, "Grace");
        fill(R.id.et_email, "grace.new@menu.example");
        // clickForToast taps the button and returns the toast text, which must be the
        // profile-updated string.
        assertEquals(menu.getString(R.string.profile_updated), Menus.clickForToast(view.findViewById(R.id.btn_update_profile)));
        assertEquals("Grace", field(user, "firstName"));
        assertEquals("grace.new@menu.example", field(user, "email"));
        // The menu's header sits outside the fragment and must show the new first name too, here
        // as "Grace Menu".
        assertEquals("Grace Menu", ((TextView) menu.findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void photoIsChangedThenRemoved() throws Exception {
        JsonObject user = open("Pendo");
        // With no photo stored the picker offers two items; item 1 starts the gallery chooser.
        assertEquals(2, photoChoices());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        File photo = new File(menu.getCacheDir(), "gallery.jpg");
        // A real 300 by 200 JPEG in the app's cache is handed back as the gallery's answer, so the
        // cropper has an image to decode.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(menu).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadowOf(menu).getNextStartedActivityForResult().intent;
        // The crop intent the menu started is run as a real CropImageActivity, so that its result
        // can be fed back to the menu.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        android.view.ViewGroup layout = (android.view.ViewGroup) shadowOf(cropper).getContentView();
        // The last child of the cropper's content view is tapped to finish cropping and set its
        // result.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        shadowOf(menu).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload runs in the background; the profile-updated toast marks its end.
        Menus.waitFor(() -> menu.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(field(user, "photoUrl").contains("/images/"));
        // Once a photo is stored the picker gains a third item, which removes the photo.
        assertEquals(3, photoChoices());

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Menus.waitFor(() -> field(user, "photoUrl").isEmpty());
        // the server has it; its answer reaches the screen
        StandIn.quiet();
        assertEquals(2, photoChoices());
    }

    @Test
    public void pushTipAndLanguage() {
        JsonObject user = open("Rahma");
        Switch push = (Switch) view.findViewById(R.id.switch_push_notification);
        // A new passenger starts with push notifications switched on.
        assertTrue(push.isChecked());
        push.performClick();
        Menus.waitFor(() -> field(user, "notificationStatus").equals("false"));
        // the server has it; its answer reaches the screen
        StandIn.quiet();
        // The server's answer is also written to the app's preferences and unticks the switch.
        assertEquals("false", new AppPreferenceManager(menu).getNotificationSent());
        assertTrue(!push.isChecked());

        fill(R.id.et_tip, "20");
        // The toast quotes the tip typed, so "20" gives "Your tip of 20 is saved."
        assertEquals("Your tip of 20 is saved.", Menus.clickForToast(view.findViewById(R.id.btn_set_tip)));
        assertEquals("20", field(user, "tip"));

        view.findViewById(R.id.txt_language).performClick();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // The language dialog offers two entries; entry 1 switches both the stored language and
        // the default locale to "sw".
        assertEquals(2, languages.getListView().getAdapter().getCount());
        shadowOf(languages).clickOnItem(1);
        assertEquals("sw", new AppPreferenceManager(menu).getAppLanguage());
        assertEquals("sw", Locale.getDefault().getLanguage());
    }

    @Test
    public void pagesOpenFromSettings() {
        open("Safi");
        // links and pages are paired by index. All four links open the same TermsOfServiceActivity
        // and differ only in the SCREEN_NAME extra.
        int[] links = {R.id.txt_terms, R.id.txt_privacy_policy, R.id.txt_about_us, R.id.txt_refund_policy};
        String[] pages = {"TERMS_AND_CONDITION", "PRIVACY_POLICY", "ABOUT_US", "REFUND_POLICY"};
        for (int i = 0; i < links.length; i++) {
            view.findViewById(links[i]).performClick();
            // nextScreen returns the next intent the menu started, so each check consumes exactly
            // one start.
            Intent page = Menus.nextScreen(menu);
            assertEquals(TermsOfServiceActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("SCREEN_NAME"));
        }
        view.findViewById(R.id.txt_help).performClick();
        assertEquals(HelpActivity.class.getName(), Menus.nextScreen(menu).getComponent().getClassName());
        view.findViewById(R.id.txt_contact_support).performClick();
        assertEquals(ContactSupportActivity.class.getName(), Menus.nextScreen(menu).getComponent().getClassName());
    }

    @Test
    public void profileAndTipChecks() {
        // Created before the signed-in user, so its e-mail is already registered when Zuri tries
        // to take it.
        JsonObject taken = Menus.newPassenger("Taken");
        JsonObject user = open("Zuri");
        fill(R.id.et_first_name, "");
        view.findViewById(R.id.btn_update_profile).performClick();
        // An empty first name is refused with a message dialog showing the first-name message.
        assertEquals(menu.getString(R.string.msg_first_name), Menus.message(Menus.awaitMessageDialog(null)));
        fill(R.id.et_first_name, "Zuri");
        fill(R.id.et_email, "zuri@menu");
        view.findViewById(R.id.btn_update_profile).performClick();
        // "zuri@menu" is refused as an invalid e-mail.
        assertEquals(menu.getString(R.string.invalid_email), Menus.message(Menus.awaitMessageDialog(null)));

        // an address another user has: the server refuses it and the stored profile shows again
        String email = field(user, "email");
        fill(R.id.et_email, field(taken, "email"));
        assertEquals("This e-mail is already registered.", Menus.clickForToast(view.findViewById(R.id.btn_update_profile)));
        // After the refusal the field falls back to the address read before the change.
        assertEquals(email, ((EditText) view.findViewById(R.id.et_email)).getText().toString());

        fill(R.id.et_tip, "");
        view.findViewById(R.id.btn_set_tip).performClick();
        // An empty tip is refused with a toast rather than a dialog.
        assertEquals(menu.getString(R.string.msg_enter_tip), ShadowToast.getTextOfLatestToast());
    }
}
