/*
 * Checks sign-up from the login screen. The main test picks a gallery photo, has it cropped square
 * and uploaded, and then checks what the server stored. The test drives every hop by hand: each
 * activity started for a result is taken with Accounts.nextStartedForResult, built or answered,
 * and its result passed back through receiveResult. That is how the chooser's picture, then the
 * cropper's square, reach the sign-up screen before the form is sent. Other tests cover the card
 * screen started from sign-up and a password confirmation that does not match.
 */
package com.mitatra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.mitatra.LoginActivity;
import com.mitatra.PhoneVerificationActivity;
import com.mitatra.R;
import com.mitatra.SignUpActivity;
import com.mitatra.StandIn;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Calendar;

import javax.imageio.ImageIO;

/** Sign up from the login screen, with a gallery photo that is cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Also used by other test classes that need a sign-up screen reached through the launcher and
     * the login screen.
     */
    static SignUpActivity openSignUp() {
        LoginActivity login = Accounts.openLogin();
        login.findViewById(R.id.txt_signup).performClick();
        return StandIn.open(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Names and password are fixed. The e-mail, phone and confirmation vary, so each test can use
     * its own account and the mismatch test can break the confirmation.
     */
    private void fillForm(SignUpActivity signUp, String email, String phone, String confirm) {
        Accounts.fill(signUp, R.id.et_firstname, "Rehema");
        Accounts.fill(signUp, R.id.et_lastname, "Ally");
        Accounts.fill(signUp, R.id.et_email_profile, email);
        Accounts.fill(signUp, R.id.et_mobile, phone);
        Accounts.fill(signUp, R.id.et_password_profile, "secret12");
        Accounts.fill(signUp, R.id.et_confirm_profile, confirm);
    }

    @Test
    public void signUpWithACroppedGalleryPhotoGoesToVerification() throws Exception {
        // A mounted external store and the write permission let the photo picker go on without
        // asking for anything.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignUpActivity signUp = openSignUp();

        // pick from the gallery: the chooser comes back with a 300x200 picture
        signUp.findViewById(R.id.img_pick_picture).performClick();
        // The second item of the picker dialog opens the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = Accounts.nextStartedForResult(signUp);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        File photo = new File(signUp.getCacheDir(), "gallery.jpg");
        // Writes a real 300x200 JPEG, so the cropper has an image to decode.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Returns the file's URI as the gallery's answer, which makes sign-up start the cropper
        // next.
        shadowOf(signUp).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // the cropper crops it square and hands it back
        Intent crop = Accounts.nextStartedForResult(signUp);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        clickCrop(cropper);
        // The cropper's result carries the cropped image back to sign-up, which then uses it as
        // the profile photo.
        shadowOf(signUp).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        fillForm(signUp, "rehema.account@example.com", "714200300", "secret12");
        signUp.findViewById(R.id.btn_signup_profile).performClick();
        Intent next = StandIn.nextStarted(signUp);
        assertEquals(PhoneVerificationActivity.class.getName(), next.getComponent().getClassName());
        // The verification screen is told the new account is a passenger.
        assertTrue(next.getBooleanExtra("IS_PASSENGER", false));

        JsonObject user = StandIn.server().store.userByLogin("rehema.account@example.com", null);
        // No country was chosen, so the number is stored under the default code.
        assertEquals("+255", user.get("phoneNoCode").getAsString());
        // The stored photo URL is a path, so it is fetched from the server's base URL with "/lssl"
        // added in front.
        BufferedImage uploaded = ImageIO.read(new URL(StandIn.server().baseUrl() + "/lssl" + user.get("photoUrl").getAsString()));
        assertEquals(200, uploaded.getWidth());
        // A square crop of the 300x200 picture keeps its shorter side, giving 200 by 200.
        assertEquals(200, uploaded.getHeight());
    }

    @Test
    public void aCardTypedAtSignUpGetsTheCardServicesAnswer() {
        SignUpActivity signUp = openSignUp();
        signUp.findViewById(R.id.btn_add_card).performClick();
        Activity card = StandIn.open(Accounts.nextStartedForResult(signUp));
        // The last digit is changed, so the app's own number check refuses the card before any
        // call is made.
        Accounts.fill(card, R.id.et_card_number, "4242424242424241");
        Accounts.fill(card, R.id.et_expiry_month, "12");
        // An expiry a year ahead, so the date never makes the card invalid whenever the test runs.
        Accounts.fill(card, R.id.et_expiry_year, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));
        Accounts.fill(card, R.id.et_cvv, "123");
        assertEquals(signUp.getString(R.string.invalid_card_number), Accounts.clickForToast(card, R.id.btn_save_card));
        Accounts.fill(card, R.id.et_card_number, "4242424242424242");
        // The number now passes the app's check, and the message shown is the card service's
        // refusal.
        assertEquals("Your card was declined.", Accounts.clickForToast(card, R.id.btn_save_card));
    }

    /** Presses the crop screen's button (the last view of its layout). */
    private static void clickCrop(CropImageActivity cropper) {
        ViewGroup layout = (ViewGroup) shadowOf(cropper).getContentView();
        // The crop button has no id to find it by, so it is taken by its place as the last view of
        // the layout.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
    }

    @Test
    public void mismatchedConfirmationIsRefused() {
        SignUpActivity signUp = openSignUp();
        // The confirmation differs from the password "secret12" by its last character.
        fillForm(signUp, "rehema2.account@example.com", "714200301", "secret13");
        signUp.findViewById(R.id.btn_signup_profile).performClick();
        assertEquals(signUp.getString(R.string.invalid_confirm_password), Accounts.message(Accounts.awaitDialog(null)));
        // The refused form starts no other screen.
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }
}
