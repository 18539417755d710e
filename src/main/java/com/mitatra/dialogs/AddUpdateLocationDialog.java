/*
 * Dialog that asks for a nickname for a favourite address in either add or update mode, then hands
 * the nicknamed AddLocationModel back to the activity that opened it. The constructor stores the
 * action and model and casts the host into exactly one of four typed activity fields. onCreate
 * inflates the layout and calls iniUI, which shows the button that matches the mode and wires the
 * listeners. On confirm, the shared listener checks the nickname, writes it into the model, calls
 * addLocation on whichever host field is non-null, and dismisses.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatra.R;
import com.mitatra.model.AddLocationModel;
import com.mitatra.passenger.BookingHistoryInvoiceActivity;
import com.mitatra.passenger.ConfirmBookingActivity;
import com.mitatra.passenger.ConfirmLaterBookingActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppConstants;

public class AddUpdateLocationDialog extends Dialog implements AppConstants {

    private ConfirmBookingActivity activity;
    private Button btnAdd, btnCancel, btnUpdate;
    private AddLocationModel addLocationModel;
    private ConfirmLaterBookingActivity clActivity;
    private String action;
    private EditText etNickName;
    private TextView txtAddress;
    private RelativeLayout rltLayoutRoot;
    private PassengerMenuActivity pmActivity;
    private Typeface typeFaceMyriad;
    private BookingHistoryInvoiceActivity mActivity;

    /**
     * The context must be one of the four listed activity types: anything that is not one of the
     * first three is cast to BookingHistoryInvoiceActivity, and any other type throws
     * ClassCastException here.
     */
    public AddUpdateLocationDialog(Activity context, String action, AddLocationModel addLocationModel) {
        super(context);
        if (context instanceof ConfirmBookingActivity) {
            this.activity = (ConfirmBookingActivity) context;
        } else if (context instanceof ConfirmLaterBookingActivity) {
            clActivity = (ConfirmLaterBookingActivity) context;
        } else if (context instanceof PassengerMenuActivity) {
            pmActivity = (PassengerMenuActivity) context;
        } else {
            mActivity = (BookingHistoryInvoiceActivity) context;
        }
        this.action = action;
        this.addLocationModel = addLocationModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_add_location);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // iniUI runs after setContentView because its findViewById lookups need the inflated
        // layout.
        iniUI();
        super.onCreate(savedInstanceState);
    }

    private void iniUI() {
        rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnUpdate = (Button) findViewById(R.id.btn_update);
        etNickName = (EditText) findViewById(R.id.et_nickname);
        txtAddress = (TextView) findViewById(R.id.txt_address);
        setAllTypeface(rltLayoutRoot);
        // Any action other than "ADD" (compared case-insensitively) is update mode. For example,
        // "add" hides Update, while "EDIT" hides Add and swaps the nickname hint.
        if (action.equalsIgnoreCase("ADD")) {
            btnUpdate.setVisibility(View.GONE);
        } else {
            btnAdd.setVisibility(View.GONE);
            etNickName.setHint(R.string.update_nick_name);
        }
        // The model must be non-null, since its address is shown immediately.
        txtAddress.setText(addLocationModel.getFavouriteAddress());
        setListeners();
    }


    private void setListeners() {
        btnAdd.setOnClickListener(new addClickListener());
        // Both buttons share one listener; only one of them is visible, and the host's addLocation
        // receives the same model in either mode.
        btnUpdate.setOnClickListener(new addClickListener());
        btnCancel.setOnClickListener(new cancelClickListener());
    }


    /**
     * Recursively walks the view tree and sets the typeface on leaf TextViews, which includes
     * Buttons and EditTexts. A ViewGroup with no children counts as a leaf but is left unchanged
     * because it is not a TextView.
     */
    private void setAllTypeface(View rootView) {
        if (!(rootView instanceof ViewGroup) || (((ViewGroup) rootView).getChildCount() == 0))
            if (rootView instanceof TextView)
                ((TextView) rootView).setTypeface(typeFaceMyriad);

        if (!(rootView instanceof ViewGroup)) return;

        for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++)
            setAllTypeface(((ViewGroup) rootView).getChildAt(i));
    }


    private class addClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {

            // A blank or whitespace-only nickname shows a toast and leaves the dialog open. A
            // valid nickname is stored untrimmed, so " Home " keeps its spaces.
            if (etNickName.getText().toString() == null || etNickName.getText().toString().trim().length() == 0) {
                Toast.makeText(getContext(), R.string.enter_nickname_msg, Toast.LENGTH_LONG).show();
            } else {
                hideKeyboard(getContext(), etNickName);
                addLocationModel.setFavouriteNickname(etNickName.getText().toString());
                // Hosts are checked in a fixed order, and the constructor sets exactly one, so the
                // final else reaches clActivity only when it was the host.
                if (activity != null)
                    activity.addLocation(addLocationModel);
                else if(mActivity != null)
                    mActivity.addLocation(addLocationModel);
                else if(pmActivity != null)
                    pmActivity.addLocation(addLocationModel);
                else
                    clActivity.addLocation(addLocationModel);
                // The dialog closes only after the host has received the model.
                dismiss();
            }
        }
    }


    private class cancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The null check covers a cancel that arrives before onCreate has looked up the field.
            if (etNickName != null) {
                hideKeyboard(getContext(), etNickName);
            }
            dismiss();
        }
    }


    /**
     * Hides the soft keyboard using the given view's window token; flag 0 applies no extra
     * conditions.
     */
    public static void hideKeyboard(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
