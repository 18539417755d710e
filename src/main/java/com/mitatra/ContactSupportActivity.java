/*
 * Lets the user write a support email and passes it to another app to send. The send listener
 * checks that the trimmed subject and body are not empty, showing an info dialog otherwise, and
 * then starts an ACTION_SEND intent with the address, subject and body. The cancel listener reads
 * the isFirstTime flag that a send clears. It closes at once when both fields are empty or an
 * email has already been handed off, and otherwise asks for confirmation through a dialog whose
 * DialogDelegate finishes the activity on the mail_discarded tag.
 */
package com.mitatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AlertDialogMessage;

/**
 * This activity is used for email support
 *
 */
public class ContactSupportActivity extends AbstractFragmentActivity {

    private Button btnSendEmail, btnCancelEmail;
    private EditText etMailSubject, etMailContent, etMailAddress;
    /**
     * True from initUI until an email intent has been started; while it is true, cancelling with
     * text in the fields asks for confirmation first.
     */
    private boolean isFirstTime;
    /**
     * Assigned in initUI, before the listeners are attached, and used by them and by showDialog to
     * reach resources.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_us);

        // initUI has to follow setContentView, since its findViewById lookups search the layout
        // set just above.
        initUI();
        setStatusBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initUI() {

        // txtHeader, txtNotificationCount and ibtnRight come from the base class and are touched
        // only after super.initUI().
        super.initUI();
        activity = this;
        txtHeader.setText(getResources().getString(R.string.contact_support));
        txtNotificationCount.setVisibility(View.GONE);
        ibtnRight.setVisibility(View.INVISIBLE);

        btnSendEmail = (Button) findViewById(R.id.btn_send_mail);
        btnCancelEmail = (Button) findViewById(R.id.btn_cancel_mail);
        etMailSubject = (EditText) findViewById(R.id.et_email_subject);
        etMailContent = (EditText) findViewById(R.id.et_mail_content);
        etMailAddress = (EditText) findViewById(R.id.et_email_to_address);
        isFirstTime = true;
        setHeaderTypeface();
        setTypeface();
        setListeners();
    }

    private void setTypeface() {
        btnCancelEmail.setTypeface(typefaceSemiBold);
        btnSendEmail.setTypeface(typefaceSemiBold);
    }

    private void setListeners() {
        btnSendEmail.setOnClickListener(new SendEmailOnClickListener());
        btnCancelEmail.setOnClickListener(new CancelEmailOnClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class SendEmailOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The address is used as typed and is not checked; only the trimmed subject and
            // content must be non-empty.
            String emailAdd = etMailAddress.getText().toString();
            String emailSubject = etMailSubject.getText().toString().trim();
            String emailContent = etMailContent.getText().toString().trim();

            // The combined case is tested first. A subject of three spaces and an empty body both
            // trim to empty, so the user gets the single message for both rather than the
            // subject-only one.
            if (emailContent.equalsIgnoreCase("") && emailSubject.equalsIgnoreCase("")) {
                showDialog(ContactSupportActivity.this.activity.getResources()
                        .getString(R.string.mail_without_subject_and_content), "", false);
            } else if (emailSubject.equalsIgnoreCase("")) {
                showDialog(ContactSupportActivity.this.activity.getResources()
                        .getString(R.string.mail_without_subject), "", false);
            } else if (emailContent.equalsIgnoreCase("")) {
                showDialog(ContactSupportActivity.this.activity.getResources()
                        .getString(R.string.mail_without_content), "", false);
            } else {

                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                emailIntent.setType("text/html");
                // EXTRA_EMAIL takes an array of recipients, so the one address is wrapped in a
                // one-element array.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAdd});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, etMailSubject.getText().toString().trim());
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, etMailContent.getText().toString().trim());
                startActivity(emailIntent);
                // Once the email has been handed off, cancel closes the screen without asking.
                isFirstTime = false;
            }
        }
    }

    private class CancelEmailOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard(etMailSubject);
            hideKeyboard(etMailContent);

            // These lengths are not trimmed, so a subject of one space counts as text and brings
            // up the discard prompt, while the send check would treat it as empty.
            if ((etMailSubject.getText().toString().length() < 1 && etMailContent.getText().toString().length() < 1) || !isFirstTime) {
                ContactSupportActivity.this.finish();
            } else {
                // The mail_discarded tag given here is the message DialogDelegate looks for before
                // finishing the activity.
                CommonMessageDialog commonMessageDialog = new CommonMessageDialog(ContactSupportActivity.this,
                        getResources().getString(R.string.no),
                        getResources().getString(R.string.yes),
                        ContactSupportActivity.this.activity.getResources()
                                .getString(R.string.discard_mail_msg),
                        "mail_discarded", new DialogDelegate());
                commonMessageDialog.show();
            }

        }
    }

    /**
     * Every caller passes an empty header and false for cancelable; setCancelable is applied after
     * the dialog is shown.
     */
    private void showDialog(String Message, String header, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(this, activity.getResources()
                .getString(R.string.ok), Message, header, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String message) {
            // Any other message leaves the activity open.
            if (message.equalsIgnoreCase("mail_discarded")) {
                finish();
            }
        }
    }
    private class CancelOnClickListener implements AlertDialogMessage.AlertDialogCancelListener {
        @Override
        public void onAlertDialogCancelButtonListener() {

        }
    }

    private class CancelMailOKClickListener implements AlertDialogMessage.AlertDialogListener {

        @Override
        public void onAlertDialogOkButtonListener() {
            finish();
        }
    }

}
