/*
 * Robolectric tests drive a passenger's settings screen, reached as menu position 10, and one
 * driver's settings screen, reached as position 5. open() must run first in each test: it logs in
 * a new passenger, opens the menu and keeps the activity and settings view in fields that
 * passwordDialog and the tests read. passwordDialog opens the change-password dialog and fills its
 * three fields, and each test then clicks change and checks the resulting message dialog or toast.
 * Menus.canLogIn and Menus.sessionOpen ask the server directly whether a password or session key
 * is still accepted.
 */
package com.mitatra.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mitatra.LoginActivity;
import com.mitatra.LoginChooserActivity;
import com.mitatra.R;
import com.mitatra.SplashActivity;
import com.mitatra.StandIn;
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.dialogs.ChangePasswordDialog;
import com.mitatra.fragment.SettingsFragment;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Change the password and log out, both from the settings (the passenger's menu item 10, the driver's 5). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Both fields stay null until open() runs; passwordDialog and the logout test depend on them.
     */
    private PassengerMenuActivity menu;
    private View settings;

    /**
     * Returns the user JSON so tests can read the e-mail; the starting password is "secret12", as
     * Menus.newPassenger creates every passenger.
     */
    private JsonObject open(String name) {
        JsonObject user = Menus.newPassenger(name);
        menu = Menus.openMenu(user);
        // The cast fails here if position 10 is not the settings fragment.
        settings = ((SettingsFragment) StandIn.choose(menu, 10)).getView();
        return user;
    }

    /**
     * Asserts that the latest dialog is a ChangePasswordDialog before filling it, so that a wrong
     * dialog fails at the assertion rather than at a later findViewById.
     */
    private Dialog passwordDialog(String oldPassword, String newPassword, String confirm) {
        settings.findViewById(R.id.txt_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangePasswordDialog);
        ((EditText) dialog.findViewById(R.id.et_old_password)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText(confirm);
        // The dialog is returned unsubmitted; each caller clicks btn_change itself and decides
        // what to expect.
        return dialog;
    }

    @Test
    public void passwordIsChanged() {
        JsonObject user = open("Hodari");
        Dialog dialog = passwordDialog("secret12", "newpass9", "newpass9");
        dialog.findViewById(R.id.btn_change).performClick();
        // Passing the password dialog makes the wait return only a different dialog, the success
        // message.
        assertEquals("Your password has been changed.", Menus.message(Menus.awaitMessageDialog(dialog)));
        assertFalse(dialog.isShowing());
        String email = user.get("email").getAsString();
        // Both the new password and the old one are checked against the server, so a change made
        // only on the device would fail.
        assertTrue(Menus.canLogIn(email, "newpass9"));
        assertFalse(Menus.canLogIn(email, "secret12"));
    }

    @Test
    public void passwordChecksAndAWrongOldPassword() {
        JsonObject user = open("Jabari");
        // The confirmation "newpass8" differs from "newpass9", which brings up the
        // password_mismatch message.
        Dialog dialog = passwordDialog("secret12", "newpass9", "newpass8");
        dialog.findViewById(R.id.btn_change).performClick();
        // null lets any message dialog count.
        Dialog info = Menus.awaitMessageDialog(null);
        assertEquals(menu.getString(R.string.password_mismatch), Menus.message(info));
        // The dismissed dialog is passed to the next wait so that it is not returned again.
        info.dismiss();
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText("abc");
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText("abc");
        // "abc" matches its confirmation but has only three characters, so the length message is
        // expected.
        dialog.findViewById(R.id.btn_change).performClick();
        assertEquals(menu.getString(R.string.invalid_password_lenght), Menus.message(Menus.awaitMessageDialog(info)));

        // A fresh dialog with the wrong old password "secret13" and matching new ones; the
        // server's refusal comes back as a toast.
        dialog = passwordDialog("secret13", "newpass9", "newpass9");
        assertEquals("The old password is not correct.", Menus.clickForToast(dialog.findViewById(R.id.btn_change)));
        // After the refusal the dialog stays open and "secret12" still works.
        assertTrue(dialog.isShowing());
        assertTrue(Menus.canLogIn(user.get("email").getAsString(), "secret12"));
    }

    @Test
    public void logOutClosesTheSessionAndOpensTheChooserWhereADriverLogsInAgain() {
        open("Nuru");
        AppPreferenceManager prefs = new AppPreferenceManager(menu);
        // The key stored when Menus.openMenu logged in, used later to ask the server whether the
        // session lives.
        String sessionKey = prefs.getSessionKey();

        // No keeps the session
        settings.findViewById(R.id.btn_logout).performClick();
        Dialog ask = Menus.awaitMessageDialog(null);
        assertEquals(menu.getString(R.string.signout_msg), Menus.message(ask));
        ask.findViewById(R.id.btn_cancel).performClick();
        // nextScreen skips permission requests, so null means that Cancel started no screen.
        assertNull(Menus.nextScreen(menu));
        assertTrue(Menus.sessionOpen(sessionKey));

        settings.findViewById(R.id.btn_logout).performClick();
        // The earlier confirmation dialog is passed so that only a newly shown one is returned.
        ask = Menus.awaitMessageDialog(ask);
        ask.findViewById(R.id.btn_okay).performClick();
        Intent next = Menus.nextStarted(menu);
        assertEquals(LoginChooserActivity.class.getName(), next.getComponent().getClassName());
        // Logout empties the stored session key but keeps the app settings data, and the server no
        // longer accepts the old key.
        assertEquals("", prefs.getSessionKey());
        assertFalse(prefs.getAppSettingsData().isEmpty());
        assertFalse(Menus.sessionOpen(sessionKey));

        // a driver logs out from his settings and back in under Driver Login
        StandIn.logIn("saidi@example.com", "secret12", "6");
        DriverMenuActivity driverMenu = StandIn.open(StandIn.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        // Permission requests are answered before the menu is used, so they are not mistaken for a
        // started screen.
        Menus.answerPermissions(driverMenu);
        ListView items = driverMenu.findViewById(R.id.lv_menu);
        // Position 5 is passed as both the position and the id of the clicked row.
        items.performItemClick(items.getAdapter().getView(5, null, items), 5, 5);
        // Waits until the content frame holds a SettingsFragment before its logout button is
        // looked up.
        StandIn.waitFor(() -> driverMenu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        driverMenu.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.btn_logout).performClick();
        ask = Menus.awaitMessageDialog(ask);
        ask.findViewById(R.id.btn_okay).performClick();
        LoginChooserActivity chooser = StandIn.open(StandIn.nextStarted(driverMenu));
        // The driver button of the chooser starts the LoginActivity that is filled in below.
        chooser.findViewById(R.id.btn_driver).performClick();
        LoginActivity login = StandIn.open(StandIn.nextStarted(chooser));
        ((EditText) login.findViewById(R.id.et_email_mobile)).setText("saidi@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret12");
        login.findViewById(R.id.btn_login).performClick();
        // Logging back in from the chooser's driver path starts the driver menu.
        assertEquals(DriverMenuActivity.class.getName(), StandIn.nextStarted(login).getComponent().getClassName());
    }
}
