/*
 * Drives the phone verification screen reached by logging in an unverified passenger. An empty
 * code is refused, and a resent code replaces the earlier one. The correct code marks the account
 * verified and leads to the passenger menu. A changed number is checked, then stored without its
 * leading zero and shown after +255. Each awaitDialog call is handed the dialog shown before it,
 * so the message dialogs are taken one after another.
 */
package com.mitatra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.PhoneVerificationActivity;
import com.mitatra.R;
import com.mitatra.StandIn;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Verify the phone with the SMS code, and resend it; change the number before verifying. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    /** An unverified passenger logs in by phone and lands on the verification screen. */
    static PhoneVerificationActivity openVerification(JsonObject user) {
        // Logs in with the passenger's stored phone number and a fixed password; the returned
        // intent is the screen that login leads to.
        Intent next = Accounts.logIn(Accounts.openLogin(), user.get("phoneNo").getAsString(), "secret12");
        return StandIn.open(next);
    }

    private static String codeOf(JsonObject user) {
        // Reads the code the server's store holds for this user right now, under the store's lock.
        // Reading it before and after a resend shows whether the code changed.
        synchronized (StandIn.server().store) {
            return StandIn.server().store.verificationCodeOf(user.get("userId").getAsString());
        }
    }

    @Test
    public void resentCodeVerifiesAndOpensTheMenu() {
        JsonObject user = Accounts.newPassenger("Zawadi", "zawadi.account@example.com", "713555101", false);
        PhoneVerificationActivity screen = openVerification(user);
        EditText code = screen.findViewById(R.id.et_phone_verif_code);

        // an empty code is refused before any call
        screen.findViewById(R.id.btn_submit_code).performClick();
        Dialog empty = Accounts.awaitDialog(null);
        assertEquals(screen.getString(R.string.empty_number_verification_msg), Accounts.message(empty));
        empty.findViewById(R.id.btn_okay).performClick();

        // The code held before the resend is kept so that it can be shown to fail afterwards.
        String first = codeOf(user);
        screen.findViewById(R.id.btn_resend).performClick();
        Dialog resent = Accounts.awaitDialog(empty);
        assertEquals("A new verification code has been sent to +255 713555101.", Accounts.message(resent));
        resent.findViewById(R.id.btn_okay).performClick();

        // the first code no longer holds
        code.setText(first);
        // A wrong code is reported as a toast rather than a dialog, so no awaitDialog follows.
        assertEquals("The verification code is not correct.", Accounts.clickForToast(screen, R.id.btn_submit_code));

        code.setText(codeOf(user));
        screen.findViewById(R.id.btn_submit_code).performClick();
        Dialog verified = Accounts.awaitDialog(resent);
        assertEquals("Your phone number is verified.", Accounts.message(verified));
        // The passenger's own record is checked, not only the screen's message.
        assertTrue(user.get("verified").getAsBoolean());
        verified.findViewById(R.id.btn_okay).performClick();
        // Closing the success dialog is what starts the passenger menu.
        assertEquals(PassengerMenuActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changedNumberGetsTheCode() {
        JsonObject user = Accounts.newPassenger("Imani", "imani.account@example.com", "713555102", false);
        PhoneVerificationActivity screen = openVerification(user);

        // a number that is too short is refused in the dialog
        screen.findViewById(R.id.btn_update_phone_number).performClick();
        // The change-number dialog is kept in a variable because it is used again after the
        // refusal.
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.et_number)).setText("71355");
        change.findViewById(R.id.btn_change).performClick();
        Dialog refused = Accounts.awaitDialog(change);
        assertEquals(screen.getString(R.string.invalid_mobile), Accounts.message(refused));
        refused.findViewById(R.id.btn_okay).performClick();

        ((EditText) change.findViewById(R.id.et_number)).setText("0713555199");
        // Entered as 0713555199, the number is kept as 713555199 in the user record and the saved
        // preferences; on screen it follows +255 with no space.
        change.findViewById(R.id.btn_change).performClick();
        assertFalse(change.isShowing());
        Dialog done = Accounts.awaitDialog(refused);
        assertEquals("Your phone number is updated. A verification code has been sent to it.", Accounts.message(done));
        assertEquals("713555199", user.get("phoneNo").getAsString());
        assertEquals("713555199", Accounts.prefs(screen).getMobile());
        assertTrue(((TextView) screen.findViewById(R.id.txt_phone_verif_text)).getText().toString().endsWith("+255713555199"));
    }
}
