/*
 * Robolectric tests for the passenger's refer friends screen, menu position 7. The first test
 * changes a user's credit on the server after the menu is open and expects the screen and the menu
 * header to show it, then checks the text of the share intent. The second test signs a user up
 * through the login, sign-up and phone verification screens into the menu, reads the code the
 * server gave her, and uses it in a friend's sign-up. signUp fills the sign-up form from two
 * index-aligned arrays.
 */
package com.mitatra.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitatra.LoginActivity;
import com.mitatra.PhoneVerificationActivity;
import com.mitatra.R;
import com.mitatra.SignUpActivity;
import com.mitatra.StandIn;
import com.mitatra.fragment.passenger.ReferFriendsFragment;
import com.mitatra.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Refer friends (menu item 7): the credit refreshed on open, the referral code shared; a new user's own code. */
@RunWith(RobolectricTestRunner.class)
public class ReferFriendsTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void creditIsRefreshedAndTheCodeShared() {
        JsonObject user = Menus.newPassenger("Amani");
        // The code is set on the user before the menu opens and is read back from the screen.
        user.addProperty("referralCode", "AMANI7");
        PassengerMenuActivity menu = Menus.openMenu(user);
        // credit earned while the menu is open
        synchronized (StandIn.server().store) {
            // The credit changes under the store's lock after the menu is open, so the screen can
            // show 200 only if it fetches the credit again.
            user.addProperty("credit", 200.0);
        }
        ReferFriendsFragment refer = StandIn.choose(menu, 7);
        View view = refer.getView();
        // 200.0 is shown as "TSh 200.00", both here and in the menu header.
        Menus.waitFor(() -> text(view, R.id.txt_credit_amount).equals("TSh 200.00"));
        assertEquals("Credit: TSh 200.00", text(menu.findViewById(R.id.menu_frame), R.id.txt_credits));
        assertEquals("AMANI7", text(view, R.id.txt_referral_code));

        view.findViewById(R.id.btn_share).performClick();
        // nextScreen skips permission requests; the share button starts a chooser that wraps a
        // send intent.
        Intent chooser = Menus.nextScreen(menu);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is built from share_referral_text with the app name and the user's code.
        assertEquals(menu.getString(R.string.share_referral_text, menu.getString(R.string.app_name), "AMANI7"),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aNewUserGetsACodeToShareThatAFriendSignsUpWith() {
        // Subira signs up without a code, verifies her phone and opens refer friends
        LoginActivity login = StandIn.openLogin(R.id.btn_customer);
        // An empty referral code signs up without one.
        SignUpActivity own = signUp(login, "Subira", "", "718300001");
        own.findViewById(R.id.btn_signup_profile).performClick();
        PhoneVerificationActivity verify = StandIn.open(StandIn.nextStarted(own));
        JsonObject subira = StandIn.server().store.userByLogin("subira@refer.example", null);
        ((EditText) verify.findViewById(R.id.et_phone_verif_code)).setText(
                StandIn.server().store.verificationCodeOf(subira.get("userId").getAsString()));
        verify.findViewById(R.id.btn_submit_code).performClick();
        // Pressing OK on the success message starts the passenger menu.
        Menus.awaitMessageDialog(null).findViewById(R.id.btn_okay).performClick();
        PassengerMenuActivity menu = StandIn.open(Menus.nextStarted(verify));
        Menus.answerPermissions(menu);
        View view = ((ReferFriendsFragment) StandIn.choose(menu, 7)).getView();
        String code = text(view, R.id.txt_referral_code);
        // The code shown is the one the server stored for the new user.
        assertEquals(subira.get("referralCode").getAsString(), code);
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_share).getVisibility());

        // a friend's code that names nobody is refused; Subira's is taken
        SignUpActivity friend = signUp(login, "Baraka", "NOBODY1", "718300002");
        // The server's refusal comes back as a toast naming the code.
        assertEquals("The referral code NOBODY1 is not valid.", Menus.clickForToast(friend.findViewById(R.id.btn_signup_profile)));
        ((EditText) friend.findViewById(R.id.et_referral)).setText(code);
        friend.findViewById(R.id.btn_signup_profile).performClick();
        // With a valid code, sign-up goes on to phone verification.
        assertEquals(PhoneVerificationActivity.class.getName(), Menus.nextStarted(friend).getComponent().getClassName());
        JsonObject baraka = StandIn.server().store.userByLogin("baraka@refer.example", null);
        // The server links the friend to the user whose code was used.
        assertEquals(subira.get("userId").getAsString(), baraka.get("referredBy").getAsString());
    }

    /** The sign-up form opened from the login screen and filled in, with the referral code typed. */
    private static SignUpActivity signUp(LoginActivity login, String name, String referralCode, String phoneNo) {
        // nextScreen passes over permission requests to the sign-up screen.
        login.findViewById(R.id.txt_signup).performClick();
        SignUpActivity signUp = StandIn.open(Menus.nextScreen(login));
        // texts[i] goes into ids[i]; the e-mail comes from the lower-cased name, and the password
        // and its confirmation match.
        String[] texts = {name, "Refer", name.toLowerCase() + "@refer.example", phoneNo, "secret12", "secret12", referralCode};
        int[] ids = {R.id.et_firstname, R.id.et_lastname, R.id.et_email_profile, R.id.et_mobile, R.id.et_password_profile,
                R.id.et_confirm_profile, R.id.et_referral};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) signUp.findViewById(ids[i])).setText(texts[i]);
        }
        return signUp;
    }
}
