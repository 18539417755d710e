/*
 * Checks the numeric keypad activity that opens in place of the system keyboard when the mobile
 * and code fields are touched. typeOnKeypad drives the whole round trip: a touch on the field
 * starts the keypad for a result, the test clicks its digit and Done buttons, and the keypad's
 * result is handed back to the calling screen through receiveResult. The screen then writes the
 * digits into the field. Each test checks the request code the field used and the text the field
 * ends with.
 */
package com.mitatra.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mitatra.CustomNumericKeyboardActivity;
import com.mitatra.PhoneVerificationActivity;
import com.mitatra.R;
import com.mitatra.SignUpActivity;
import com.mitatra.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The in-app keypad that the mobile and code fields open. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    /**
     * Ordered by digit value, so DIGITS[d] is the button for digit d.
     */
    private static final int[] DIGITS = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
            R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};

    /** Touches the field, types the digits on the keypad it opens, presses Done and hands the answer back. */
    private static void typeOnKeypad(Activity screen, View field, int requestCode, String digits) {
        // A single ACTION_DOWN is enough for the field to start the keypad; no ACTION_UP is sent.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Taking the start here also removes it, so the next call in the same test sees only the
        // next keypad.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent opened = started.intent;
        assertEquals(CustomNumericKeyboardActivity.class.getName(), opened.getComponent().getClassName());
        // Building the keypad with the intent the screen sent gives it any extras the screen
        // added, such as the number typed so far.
        CustomNumericKeyboardActivity keypad = Robolectric.buildActivity(CustomNumericKeyboardActivity.class, opened).setup().get();
        for (char digit : digits.toCharArray()) {
            // Subtracting '0' turns a digit character into its index: '7' gives 7. The digits
            // string must therefore hold only the characters 0 to 9.
            keypad.findViewById(DIGITS[digit - '0']).performClick();
        }
        keypad.findViewById(R.id.btn_done).performClick();
        // Passes the keypad's result code and intent to the screen's onActivityResult, as the
        // platform would when the keypad closes.
        shadowOf(screen).receiveResult(opened, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
    }

    @Test
    public void signUpMobileFieldTakesTheKeypadDigits() {
        SignUpActivity signUp = SignUpTest.openSignUp();
        EditText mobile = signUp.findViewById(R.id.et_mobile);
        // a leading zero is refused by the keypad itself
        typeOnKeypad(signUp, mobile, AppConstants.CUSTOM_KEYBOARD_NUMBER_INPUT, "0714200400");
        assertEquals(signUp.getString(R.string.mobile_number_can_not_start_with_zero), ShadowToast.getTextOfLatestToast());
        // Only the leading zero is dropped: "0714200400" keeps its other nine digits as
        // "714200400".
        assertEquals("714200400", mobile.getText().toString());
    }

    @Test
    public void verificationCodeAndNewNumberTakeTheKeypadDigits() {
        PhoneVerificationActivity screen = VerificationTest.openVerification(
                Accounts.newPassenger("Amani", "amani.account@example.com", "713555201", false));
        EditText code = screen.findViewById(R.id.et_phone_verif_code);
        // The code field uses a request code of its own, so the screen knows which field the
        // returned digits belong to.
        typeOnKeypad(screen, code, AppConstants.CUSTOM_KEYBOARD_NUMBER_INPUT_VERIFY_KEY, "4821");
        assertEquals("4821", code.getText().toString());

        screen.findViewById(R.id.btn_update_phone_number).performClick();
        // The change-number dialog is the latest dialog shown, and its number field opens the
        // keypad through the screen activity.
        Dialog change = ShadowDialog.getLatestDialog();
        EditText number = change.findViewById(R.id.et_number);
        // This field shares the mobile field's request code, even though it lies in a dialog.
        typeOnKeypad(screen, number, AppConstants.CUSTOM_KEYBOARD_NUMBER_INPUT, "713555299");
        assertEquals("713555299", number.getText().toString());
    }

    @Test
    public void newNumberFieldOpensTheKeypadAgain() {
        PhoneVerificationActivity screen = VerificationTest.openVerification(
                Accounts.newPassenger("Saida", "saida.account@example.com", "713555202", false));
        screen.findViewById(R.id.btn_update_phone_number).performClick();
        EditText number = ShadowDialog.getLatestDialog().findViewById(R.id.et_number);
        typeOnKeypad(screen, number, AppConstants.CUSTOM_KEYBOARD_NUMBER_INPUT, "71355");
        // the keypad opens with the number so far and goes on from it
        typeOnKeypad(screen, number, AppConstants.CUSTOM_KEYBOARD_NUMBER_INPUT, "5288");
        // "71355" followed by "5288" gives "713555288", showing the second keypad began from the
        // first one's digits.
        assertEquals("713555288", number.getText().toString());
    }
}
