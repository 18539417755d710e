/*
 * Checks logging in and the login chooser. Each test builds its account on the server with
 * Accounts.newPassenger, or uses one the server already holds, and opens the login screen through
 * the launcher. It then reads either the screen started next or the toast shown. Login results
 * land in AppPreferenceManager, which later launchers read. The chooser button that opened the
 * login screen decides which accounts that screen accepts and whether sign-up is offered.
 */
package com.mitatra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.mitatra.ForgotPasswordActivity;
import com.mitatra.LoginActivity;
import com.mitatra.PhoneVerificationActivity;
import com.mitatra.R;
import com.mitatra.SplashActivity;
import com.mitatra.StandIn;
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Log in from the screen the launcher opens; the login chooser and its roles. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void emailLoginOpensTheMenuAfterThePendingPaymentCheck() {
        // Verified, so login can go past verification to the menu.
        Accounts.newPassenger("Upendo", "upendo.account@example.com", "713555002", true);
        LoginActivity login = Accounts.openLogin();
        // The address is typed in a different letter case from the stored one and is still
        // accepted.
        Intent next = Accounts.logIn(login, "Upendo.Account@example.com", "secret12");
        assertEquals(PassengerMenuActivity.class.getName(), next.getComponent().getClassName());
        // The first name is read from preferences, showing that a successful login stores the
        // user's details.
        assertEquals("Upendo", Accounts.prefs(login).getFirstName());
    }

    @Test
    public void phoneLoginOfAnUnverifiedUserOpensVerification() {
        // Unverified, and stored with a verification code, so login should lead to the
        // verification screen instead of the menu.
        JsonObject user = Accounts.newPassenger("Baraka", "baraka.account@example.com", "713555001", false);
        LoginActivity login = Accounts.openLogin();
        // the number is registered under +255, not +254
        Accounts.fill(login, R.id.et_email_mobile, "713555001");
        Accounts.fill(login, R.id.et_password, "secret12");
        ((Spinner) login.findViewById(R.id.spn_country_id)).setSelection(1);
        assertEquals("Invalid e-mail, phone number or password.", Accounts.clickForToast(login, R.id.btn_login));
        ((Spinner) login.findViewById(R.id.spn_country_id)).setSelection(0);
        Intent next = Accounts.logIn(login, "713555001", "secret12");
        assertEquals(PhoneVerificationActivity.class.getName(), next.getComponent().getClassName());
        // The user id is stored even though the account still needs verifying, so the verification
        // screen can find the user.
        assertEquals(user.get("userId").getAsString(), Accounts.prefs(login).getUserId());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // The address is sent to the server, and the toast carries the server's own refusal text.
        LoginActivity login = Accounts.openLogin();
        Accounts.fill(login, R.id.et_email_mobile, "asha@example.com");
        Accounts.fill(login, R.id.et_password, "wrong123");
        assertEquals("Invalid e-mail, phone number or password.", Accounts.clickForToast(login, R.id.btn_login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void inputChecksShowTheirMessagesWithoutCallingTheServer() {
        LoginActivity login = Accounts.openLogin();
        // Each row holds the identifier, the password and the message expected. The rows cover an
        // empty identifier, an address with no domain ending, a number too short, and an empty
        // password.
        String[][] cases = {
                {"", "secret12", login.getString(R.string.msg_email_id)},
                {"asha@example", "secret12", login.getString(R.string.invalid_email)},
                {"12345", "secret12", login.getString(R.string.invalid_mobile)},
                {"asha@example.com", "", login.getString(R.string.msg_password)},
        };
        for (String[] c : cases) {
            Accounts.fill(login, R.id.et_email_mobile, c[0]);
            Accounts.fill(login, R.id.et_password, c[1]);
            // The typed identifier serves as the assertion message, so a failure names the row
            // that broke.
            assertEquals(c[0], c[2], Accounts.clickForToast(login, R.id.btn_login));
        }
        // None of the rows moved on to another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsSentForARegisteredPhone() {
        Accounts.newPassenger("Tumaini", "tumaini.account@example.com", "713555301", true);
        LoginActivity login = Accounts.openLogin();
        login.findViewById(R.id.txt_forgot_password).performClick();
        ForgotPasswordActivity forgot = StandIn.open(shadowOf(login).getNextStartedActivity());

        // Input that is not all digits is judged as an e-mail address.
        Accounts.fill(forgot, R.id.et_email_mobile, "abc");
        assertEquals(forgot.getString(R.string.invalid_email), Accounts.clickForToast(forgot, R.id.btn_submit));

        // a number nobody registered: the server's message, and the screen stays
        Accounts.fill(forgot, R.id.et_email_mobile, "713555399");
        // The message comes from the server.
        assertEquals("No account is registered with this e-mail or phone number.", Accounts.clickForToast(forgot, R.id.btn_submit));
        assertFalse(forgot.isFinishing());

        Accounts.fill(forgot, R.id.et_email_mobile, "713555301");
        // Digit-only input shows the country code spinner, so the number is sent with a code.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.spn_country_id).getVisibility());
        assertEquals("A new password has been sent to your registered e-mail and phone.", Accounts.clickForToast(forgot, R.id.btn_submit));
        // Success closes the screen.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void everyChooserButtonOpensTheLoginScreenTheDriversWithItsHeaderAndNoSignUp() {
        // All four buttons of the chooser.
        int[] buttons = {R.id.btn_operator, R.id.btn_customer, R.id.btn_business_owner, R.id.btn_driver};
        for (int button : buttons) {
            LoginActivity login = StandIn.openLogin(button);
            boolean driver = button == R.id.btn_driver;
            // Only the driver button shows the driver header and hides the sign-up row.
            assertEquals(driver ? View.VISIBLE : View.GONE, login.findViewById(R.id.txt_driver_header).getVisibility());
            assertEquals(driver ? View.GONE : View.VISIBLE, login.findViewById(R.id.ln_layout_signup).getVisibility());
        }
    }

    @Test
    public void driverLogsInUnderDriverLoginOnlyAndARestartOpensTheDriverMenu() {
        // Both wrong-role attempts get the same text as a wrong password.
        String refused = "Invalid e-mail, phone number or password.";
        LoginActivity login = StandIn.openLogin(R.id.btn_customer);
        Accounts.fill(login, R.id.et_email_mobile, "juma@example.com");
        Accounts.fill(login, R.id.et_password, "secret12");
        // A driver's credentials are refused on the screen opened by Customer Login.
        assertEquals(refused, Accounts.clickForToast(login, R.id.btn_login));
        login = StandIn.openLogin(R.id.btn_driver);
        Accounts.fill(login, R.id.et_email_mobile, "asha@example.com");
        Accounts.fill(login, R.id.et_password, "secret12");
        // A passenger's credentials are refused on the screen opened by Driver Login.
        assertEquals(refused, Accounts.clickForToast(login, R.id.btn_login));

        Intent next = Accounts.logIn(login, "juma@example.com", "secret12");
        assertEquals(DriverMenuActivity.class.getName(), next.getComponent().getClassName());
        // A fresh launcher reads the stored driver login and goes straight to the driver menu, not
        // the login chooser.
        next = StandIn.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(DriverMenuActivity.class.getName(), next.getComponent().getClassName());
    }
}
