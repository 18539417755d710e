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

import com.google.gson.JsonObject;
import com.mitatra.LoginActivity;
import com.mitatra.R;
import com.mitatra.dialogs.ChangePasswordDialog;
import com.mitatra.fragment.SettingsFragment;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A10 change the password and A11 log out, both from the settings (menu item 10). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private PassengerMenuActivity menu;
    private View settings;

    private JsonObject open(String name) {
        JsonObject user = Menus.newPassenger(name);
        menu = Menus.openMenu(user);
        settings = ((SettingsFragment) Menus.choose(menu, 10)).getView();
        return user;
    }

    private Dialog passwordDialog(String oldPassword, String newPassword, String confirm) {
        settings.findViewById(R.id.txt_change_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangePasswordDialog);
        ((EditText) dialog.findViewById(R.id.et_old_password)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText(confirm);
        return dialog;
    }

    @Test
    public void passwordIsChanged() {
        JsonObject user = open("Hodari");
        Dialog dialog = passwordDialog("secret12", "newpass9", "newpass9");
        dialog.findViewById(R.id.btn_change).performClick();
        assertEquals("Your password has been changed.", Menus.message(Menus.awaitMessageDialog(dialog)));
        assertFalse(dialog.isShowing());
        String email = user.get("email").getAsString();
        assertTrue(Menus.canLogIn(email, "newpass9"));
        assertFalse(Menus.canLogIn(email, "secret12"));
    }

    @Test
    public void passwordChecksAndAWrongOldPassword() {
        JsonObject user = open("Jabari");
        Dialog dialog = passwordDialog("secret12", "newpass9", "newpass8");
        dialog.findViewById(R.id.btn_change).performClick();
        Dialog info = Menus.awaitMessageDialog(null);
        assertEquals(menu.getString(R.string.password_mismatch), Menus.message(info));
        info.dismiss();
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText("abc");
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText("abc");
        dialog.findViewById(R.id.btn_change).performClick();
        assertEquals(menu.getString(R.string.invalid_password_lenght), Menus.message(Menus.awaitMessageDialog(info)));

        dialog = passwordDialog("secret13", "newpass9", "newpass9");
        assertEquals("The old password is not correct.", Menus.clickForToast(dialog.findViewById(R.id.btn_change)));
        assertTrue(dialog.isShowing());
        assertTrue(Menus.canLogIn(user.get("email").getAsString(), "secret12"));
    }

    @Test
    public void logOutClosesTheSessionAndShowsLogin() {
        open("Nuru");
        AppPreferenceManager prefs = new AppPreferenceManager(menu);
        String sessionKey = prefs.getSessionKey();

        // No keeps the session
        settings.findViewById(R.id.btn_logout).performClick();
        Dialog ask = Menus.awaitMessageDialog(null);
        assertEquals(menu.getString(R.string.signout_msg), Menus.message(ask));
        ask.findViewById(R.id.btn_cancel).performClick();
        assertNull(Menus.nextScreen(menu));
        assertTrue(Menus.sessionOpen(sessionKey));

        settings.findViewById(R.id.btn_logout).performClick();
        ask = Menus.awaitMessageDialog(ask);
        ask.findViewById(R.id.btn_okay).performClick();
        Intent next = Menus.nextStarted(menu);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", prefs.getSessionKey());
        assertFalse(prefs.getAppSettingsData().isEmpty());
        assertFalse(Menus.sessionOpen(sessionKey));
    }
}
