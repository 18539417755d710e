/*
 * Shows the stored user's referral code and the passenger's credit balance, and shares the code as
 * plain text. The balance is drawn first from preferences; a credit API call then stores the fresh
 * value, redraws it here while attached and asks PassengerMenuActivity to update the menu's
 * credit. referralCode is read once in onCreateView and reused by the share click.
 */
package com.mitatra.fragment.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.model.AppSettingsModel;
import com.mitatra.model.CreditModel;
import com.mitatra.model.UserModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.CommonUtils;

/**
 * Refer friends: shows the passenger's credit, refreshed on open, and shares the stored user's
 * referral code with another app.
 */
public class ReferFriendsFragment extends AbstractFragment {

    private Activity activity;
    private TextView txtCreditAmount;
    private String referralCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refer_friends, null);
        activity = getActivity();
        super.initUI(view);
        txtHeader.setText(getString(R.string.menu_refer_friends));
        setHeaderTypeface();
        txtCreditAmount = (TextView) view.findViewById(R.id.txt_credit_amount);
        TextView txtReferralCode = (TextView) view.findViewById(R.id.txt_referral_code);
        Button btnShare = (Button) view.findViewById(R.id.btn_share);

        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        referralCode = userModel != null ? userModel.getReferralCode() : null;
        // Without a code the share button is hidden and gets no listener, so the share text never
        // carries an empty code.
        if (TextUtils.isEmpty(referralCode)) {
            txtReferralCode.setText(getString(R.string.no_referral_code));
            btnShare.setVisibility(View.GONE);
        } else {
            txtReferralCode.setText(referralCode);
            btnShare.setOnClickListener(new ShareClickListener());
        }

        // The stored balance shows at once; the API answer replaces it when it arrives.
        showCredit();
        callCreditBalanceApi();
        return view;
    }

    private void showCredit() {
        AppSettingsModel appSettingsModel = CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData());
        // The symbol is trimmed and followed by one space, e.g. "$" and "12.50" show as "$ 12.50";
        // without settings only the balance shows.
        String currency = appSettingsModel != null && appSettingsModel.getCurrencySymbol() != null
                ? appSettingsModel.getCurrencySymbol().trim() + " " : "";
        txtCreditAmount.setText(currency + appPreferenceManager.getCreditBalance());
    }

    private void callCreditBalanceApi() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new CreditBalanceApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Stores the balance as PassengerMenuActivity does, and shows it here and in the menu.
     */
    private class CreditBalanceApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // An answer the parser does not take as success leaves the stored balance unchanged.
            if (responseParser.getSuccessModel(result) == null) {
                return;
            }
            CreditModel creditModel = new Gson().fromJson(result, CreditModel.class);
            if (creditModel != null) {
                // The raw answer and the two-place balance are saved even when the fragment is
                // detached, so the next read of preferences gets them.
                appPreferenceManager.setCreditDetailsData(result);
                appPreferenceManager.setCreditBalance(CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
                if (isAdded()) {
                    showCredit();
                }
                // The menu is updated through the activity even when this fragment is detached.
                if (activity instanceof PassengerMenuActivity) {
                    ((PassengerMenuActivity) activity).updateCredit();
                }
            }
        }
    }

    // Hands the referral code to an app the user picks
    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The app name and the code fill the share text's format arguments in that order.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_referral_text, getString(R.string.app_name), referralCode));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.label_share)));
        }
    }
}
