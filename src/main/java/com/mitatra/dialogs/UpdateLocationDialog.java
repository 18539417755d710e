/*
 * Edits the nickname of a saved favourite location using the add-location layout. It shows the
 * update and cancel buttons, hides the add button, shows the saved address and applies the regular
 * font to every text view in the layout. Update accepts only a nickname that is not blank, writes
 * it into the model and passes the model and its list position to the hosting
 * PassengerMenuActivity, then closes; a blank entry shows a toast and keeps the dialog open.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatra.R;
import com.mitatra.model.AddLocationModel;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.utils.AppConstants;

public class UpdateLocationDialog extends Dialog implements AppConstants {

    private RelativeLayout rltLayoutRoot;
    private Button btnAdd;
    private Button btnCancel;
    private EditText etNickName;
    private TextView txtAddress;

    private String action;
    private Typeface typeFaceMyriad;
    private PassengerMenuActivity mActivity;
    private AddLocationModel addLocationModel;
    private int position;
    private Button btnUpdate;

    public UpdateLocationDialog(Activity activity, String action, AddLocationModel model, int pos) {
        super(activity);
        // The caller must be a PassengerMenuActivity, since both the font and the update go
        // through it; any other activity throws ClassCastException.
        mActivity = (PassengerMenuActivity) activity;
        this.action = action;
        // List position of the location, passed back with the edited model so the activity knows
        // which entry changed.
        position = pos;
        addLocationModel = model;
        typeFaceMyriad = ((PassengerMenuActivity) activity).createTypeFace("Roboto-Regular.ttf");
    }

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_add_location);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        iniUI();
        super.onCreate(savedInstanceState);

    }

    private void iniUI() {
        rltLayoutRoot = (RelativeLayout) findViewById(R.id.rlt_layout_root);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnUpdate = findViewById(R.id.btn_update);
        etNickName = (EditText) findViewById(R.id.et_nickname);
        txtAddress = (TextView) findViewById(R.id.txt_address);
        setAllTypeface(rltLayoutRoot);
        // The layout also serves the add flow, so the update button is shown and the add button
        // hidden here.
        btnUpdate.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        btnAdd.setVisibility(View.GONE);
        etNickName.setHint(R.string.update_nick_name);
        txtAddress.setText(addLocationModel.getFavouriteAddress());
        setListeners();
    }

    private void setListeners() {
        btnUpdate.setOnClickListener(new updateClickListener());
        btnCancel.setOnClickListener(new cancelClickListener());
    }

    private class updateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The check trims the input, so a nickname of only spaces is refused, but the stored
            // nickname keeps any leading and trailing spaces.
            if (etNickName.getText().toString() != null && etNickName.getText().toString().trim().length() != 0) {
                addLocationModel.setFavouriteNickname(etNickName.getText().toString());
                mActivity.updateDeleteLocation(addLocationModel, position);
                dismiss();
            } else {
                Toast.makeText(mActivity, R.string.enter_nickname_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class cancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Walks the view tree from the root: a view group with children recurses into each child, and
     * any other view gets the font only if it is a TextView, which includes buttons and edit
     * texts.
     */
    private void setAllTypeface(View view) {
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setAllTypeface(((ViewGroup) view).getChildAt(i));
            }
        } else {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeFaceMyriad);
            }
        }
    }
}
