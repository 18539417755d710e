/*
 * Presents a full-screen in-call dialog that shows the callee's name from the "name" argument and
 * a "connecting" label, which toggleChronometerValue swaps for a running timer. Button taps and
 * device call-state changes are forwarded to a host-supplied TwilioScreenButtonClickListener. That
 * listener is never null-checked, so setButtonClickListener must run before the dialog is shown. A
 * PhoneStateListener is registered in onCreateView and removed in onDestroy. An incoming ringing
 * call ends the call through the host and finishes the activity.
 */
package com.mitatra.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitatra.R;

public class TwilioCallFragment extends DialogFragment {

private Activity activity;
private TextView txtName;
private Chronometer chronometerCountDown;
private ImageButton btnEndCall,ibtnSpeaker;
private String name, phoneNumber, profileUrl;
private TwilioScreenButtonClickListener twilioScreenButtonClickListener;
private TextView txtConnecting;
private String TAG = "TwilioCallFragment";
/**
 * Starts false to match the speaker_disabled background set in onCreateView; loudSpeakerOnClick
 * flips both together.
 */
private boolean isSpeakerEnabled = false;
     /**
      * Kept so onDestroy can unregister phoneStateListener from the same service that
      * setTelephnymanager registered it with.
      */
     private TelephonyManager manager;


    @Override
public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

View view = inflater.inflate(R.layout.dialog_twilio_call, container);
    // The title feature must be requested before the dialog's content is set, which DialogFragment
    // does after onCreateView returns.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
Bundle bundle = getArguments();
if (bundle != null) {
this.name = bundle.getString("name");
}

initViews(view);
initListeners();
populateViews();
    ibtnSpeaker.setBackgroundResource(R.drawable.speaker_disabled);
if (savedInstanceState != null) {
    name = savedInstanceState.getString("name");
    }
    setTelephnymanager();

return view;
}

/**
 * The dialog window is resized to match the screen here because its window is laid out once the
 * dialog is shown.
 */
@Override
public void onStart() {
super.onStart();
Dialog dialog = getDialog();

if (dialog != null) {
  int width = WindowManager.LayoutParams.MATCH_PARENT;
  int height = WindowManager.LayoutParams.MATCH_PARENT;
    dialog.getWindow().setLayout(width, height);
    }

}

private void initViews(View view) {
    txtName = (TextView) view.findViewById(R.id.txt_name);
    btnEndCall = (ImageButton) view.findViewById(R.id.btn_end_call);
    chronometerCountDown = (Chronometer) view.findViewById(R.id.chronometer_countdown);
    txtConnecting = (TextView) view.findViewById(R.id.lbl_connecting);
    ibtnSpeaker = (ImageButton) view.findViewById(R.id.btn_loudspeaker);

    txtConnecting.setVisibility(View.VISIBLE);
    chronometerCountDown.setVisibility(View.GONE);

}

/**
 * Posts to the UI thread, so call-event threads can call it. true resets the base to now and
 * starts counting from 00:00; false keeps the timer visible but frozen. Calls before onAttach do
 * nothing.
 */
public void toggleChronometerValue(final boolean status){
    if(activity!=null) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    txtConnecting.setVisibility(View.GONE);
                    chronometerCountDown.setVisibility(View.VISIBLE);
                    chronometerCountDown.setBase(SystemClock.elapsedRealtime());
                    chronometerCountDown.start();
                } else {
                    txtConnecting.setVisibility(View.GONE);
                    chronometerCountDown.setVisibility(View.VISIBLE);
                    chronometerCountDown.stop();
                }
            }
        });
    }
}

private void initListeners() {
    btnEndCall.setOnClickListener(new CallEndedClickListener());
    ibtnSpeaker.setOnClickListener(new loudSpeakerOnClick());
}

private void populateViews() {
if (!TextUtils.isEmpty(name)) {
    txtName.setText(name);
    }
}

/**
 * Call-state callbacks can arrive any time after this registration and reach the host listener.
 */
private void setTelephnymanager() {


    TelephonyManager mgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    if(mgr != null) {
        mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}

public void setButtonClickListener(TwilioScreenButtonClickListener listener) {
    this.twilioScreenButtonClickListener = listener;
}

@Override
public void onDestroy() {
    if (manager != null) {
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    super.onDestroy();
}

@Override
public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
}

/**
 * On ringing, the host is told to end the call before the activity finishes. On idle or off-hook,
 * the current speaker choice is sent again, so the host can reapply audio routing after the device
 * call state changes.
 */
PhoneStateListener phoneStateListener = new PhoneStateListener() {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:

                twilioScreenButtonClickListener.onCallEndButtonClickListener();
                if(activity!=null){
                    activity.finish();
                }
                // called when someone is ringing to this phone

                break;

            case TelephonyManager.CALL_STATE_IDLE:
                // no call activity on the device
                twilioScreenButtonClickListener.onSpeakerClickListener(isSpeakerEnabled);

                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                // a phone call is active on the device
                twilioScreenButtonClickListener.onSpeakerClickListener(isSpeakerEnabled);
                break;


        }
        super.onCallStateChanged(state, incomingNumber);
    }
};



public interface TwilioScreenButtonClickListener {
    void onCallEndButtonClickListener();
    void onSpeakerClickListener(boolean isSpeakerName);
}

private class CallEndedClickListener implements View.OnClickListener {

@Override
public void onClick(View view) {
    twilioScreenButtonClickListener.onCallEndButtonClickListener();
    }
}

/**
 * Each tap inverts isSpeakerEnabled, updates the icon to match, and sends the new value to the
 * host. For example, the first tap sends true.
 */
private class loudSpeakerOnClick implements View.OnClickListener {

@Override
public void onClick(View view) {
    if(isSpeakerEnabled){
        isSpeakerEnabled=false;
        ibtnSpeaker.setBackgroundResource(R.drawable.speaker_disabled);
    }else{
        isSpeakerEnabled=true;
        ibtnSpeaker.setBackgroundResource(R.drawable.speaker_enabled);
    }
    twilioScreenButtonClickListener.onSpeakerClickListener(isSpeakerEnabled);
    }
}
}
