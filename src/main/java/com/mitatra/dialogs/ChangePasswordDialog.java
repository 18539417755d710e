/*
 * Dialog that collects the old, new and confirmation passwords, validates them locally, and starts
 * the change-password API call through AsyncTaskForRequest, passing the caller's delegate to
 * receive the result. Each validation failure opens a CommonInfoDialog whose callback,
 * DialogDelegate, ignores what it receives. Cancel hides the keyboard and dismisses. The Change
 * handler hides the keyboard and starts the request but does not dismiss this dialog.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.ValidationRule;

public class ChangePasswordDialog extends Dialog {

    private EditText etOldPassword, etNewPassword, etConfirmPassword;
    private Button btnCancel, btnChange;
    private Typeface typeFaceGeosansLight, typefaceSemiBold;
    private Activity activity;
    private String oldPassword, newPassword, confirmPassword;
    private AlertDialogMessage alertDialogMessage;
    private ApiCallAsyncTask apiCallAsyncTask;
    private ApiCallAsyncTaskDelegate delegate;
    private DialogDelegate dialogDelegate;

    /**
     * The activity supplies resources, system services, font assets and the context for the API
     * call; the delegate is only passed on to the request.
     */
    public ChangePasswordDialog(Activity passengerMenuActivity, ApiCallAsyncTaskDelegate delegate) {
        super(passengerMenuActivity);
        this.activity = passengerMenuActivity;
        this.delegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_password);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Created before initUI so that showDialog always has a callback ready to pass on.
        dialogDelegate = new DialogDelegate();
        initUI();
    }


    private void initUI() {
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        btnCancel = (Button) findViewById(R.id.btn_resend);
        btnChange = (Button) findViewById(R.id.btn_change);
        alertDialogMessage = new AlertDialogMessage();

        // Makes the old-password field able to take focus both from key navigation and from touch.
        etOldPassword.setFocusable(true);
        etOldPassword.setFocusableInTouchMode(true);

        typeFaceGeosansLight = android.graphics.Typeface.createFromAsset(activity.getApplicationContext()
                        .getAssets(),
                "Roboto-Regular.ttf");
        // Fonts are loaded from the app's assets each time the dialog is created; createFromAsset
        // throws if a file is missing.
        typefaceSemiBold = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "Roboto-Medium.ttf");

        setListener();
        setTypeface();
    }

    private void setListener() {
        btnCancel.setOnClickListener(new ChangePasswordCancelOnClickListener());
        btnChange.setOnClickListener(new ChangePasswordChangeOnClickListener());
    }

    private void setTypeface() {
        btnCancel.setTypeface(typefaceSemiBold);
        btnChange.setTypeface(typefaceSemiBold);
    }


    private class ChangePasswordCancelOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            dismiss();
        }
    }

    private class ChangePasswordChangeOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The keyboard is hidden using the clicked button's window token before any validation
            // message is shown.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            oldPassword = etOldPassword.getText().toString();
            newPassword = etNewPassword.getText().toString();
            confirmPassword = etConfirmPassword.getText().toString();
            // The request starts only when every local check passes. For example, old "abc", new
            // "pass1234" and confirm "pass123" stops at the mismatch check.
            if (validatePassword(oldPassword, newPassword, confirmPassword)){
                apiCallAsyncTask = AsyncTaskForRequest.getChangePasswordApiCallAsyncTask(oldPassword,newPassword,activity,delegate);
                // The task is passed to execute as its own parameter.
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so each tap shows at most one
     * message. Mismatch is checked before length, so a short new password that does not match its
     * confirmation reports the mismatch. Values are not trimmed, so a single space counts as
     * filled in.
     */
    private boolean validatePassword(String oldPassword, String newPassword, String confirmPassword) {
        ValidationRule validationRule = new ValidationRule();
        if (oldPassword.equals("")) {
            showDialog(activity.getResources().getString(R.string.msg_old_password));
            return false;
        } else if (newPassword.equals("")) {
            showDialog(activity.getResources().getString(R.string.msg_new_password));
            return false;
        } else if (confirmPassword.equals("")) {
            showDialog(activity.getResources().getString(R.string.msg_confirm_password));
            return false;
        } else if (!newPassword.equals(confirmPassword)) {
            showDialog(activity.getResources().getString(R.string.password_mismatch));
            return false;
        } else if (!validationRule.isPasswordLengthValid(newPassword)) {
            showDialog(activity.getResources().getString(R.string.invalid_password_lenght));
            return false;
        }
        return true;
    }

    /**
     * The info dialog gets the OK label, the message, an empty third string and the callback. It
     * is made cancelable just after it is shown.
     */
    private void showDialog(String message) {
        CommonInfoDialog commanDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message, "", dialogDelegate);
        commanDialog.show();
        commanDialog.setCancelable(true);
    }

    /**
     * Callback handed to CommonInfoDialog; any message it receives is ignored.
     */
    @SuppressWarnings("ValidFragment")
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {
        }
    }


}
