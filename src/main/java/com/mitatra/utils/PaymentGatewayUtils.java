/*
 * Decides which payment provider the app uses from the settings stored in preferences, and each
 * method re-reads and parses that data on every call. A provider is picked by the pair of trigger
 * id and gateway id: trigger 1 with gateway 1 or 3, and trigger 2 with gateway 2 or 3, each match
 * exactly one method. So at most one method returns true for the same settings. Any other pair,
 * such as trigger 2 with gateway 1, makes all four return false.
 */
package com.mitatra.utils;

import android.content.Context;

import com.mitatra.model.AppSettingsModel;

public class PaymentGatewayUtils {

    /**
     * Returns a boxed Boolean that is never null; true only for trigger 2 with gateway 2.
     */
    public static Boolean isCCAvenueAsPaymentProvider(Context context) {
        AppSettingsModel settingsModel = CommonUtils.getSettingsApiModel(new AppPreferenceManager(context).getAppSettingsData());
        int gatewayId = settingsModel.getPaymentGatewayId();
        int triggeredById = settingsModel.getPaymentTriggerById();
        Boolean isCCAvenueAsPaymentProvider = false;
        if(triggeredById == 2) {
            //1-Stripe, 2- CCAvenue, 3-PayStack
            if(gatewayId == 2) {
                isCCAvenueAsPaymentProvider = true;
            } else {
                isCCAvenueAsPaymentProvider = false;
            }
        } else {
            isCCAvenueAsPaymentProvider = false;
        }
        return isCCAvenueAsPaymentProvider;
    }

    public static Boolean isStripeAsPaymentProvider(Context context) {
        AppSettingsModel settingsModel = CommonUtils.getSettingsApiModel(new AppPreferenceManager(context).getAppSettingsData());
        int gatewayId = settingsModel.getPaymentGatewayId();
        int triggeredById = settingsModel.getPaymentTriggerById();
        Boolean isStripeAsPaymentProvider = false;
        // Stripe needs trigger 1 and gateway 1; trigger 2 with gateway 1 gives false.
        if(triggeredById == 1) {
            //1-Stripe, 2- CCAvenue, 3-PayStack
            if(gatewayId == 1) {
                isStripeAsPaymentProvider = true;
            } else {
                isStripeAsPaymentProvider = false;
            }
        } else {
            isStripeAsPaymentProvider = false;
        }
        return isStripeAsPaymentProvider;
    }

    public static Boolean isPaystackAsPaymentProvider(Context context) {
        AppSettingsModel settingsModel = CommonUtils.getSettingsApiModel(new AppPreferenceManager(context).getAppSettingsData());
        int gatewayId = settingsModel.getPaymentGatewayId();
        int triggeredById = settingsModel.getPaymentTriggerById();
        Boolean isPayStackAsPaymentProvider = false;
        // Same trigger value as the Stripe check, so only the gateway id separates Paystack (3)
        // from Stripe (1).
        if(triggeredById == 1) {
            //1-Stripe, 2- CCAvenue, 3-PayStack
            if(gatewayId == 3) {
                isPayStackAsPaymentProvider = true;
            } else {
                isPayStackAsPaymentProvider = false;
            }
        } else {
            isPayStackAsPaymentProvider = false;
        }
        return isPayStackAsPaymentProvider;
    }

    public static Boolean isDirectPayOnlineAsPaymentProvider(Context context) {
        AppSettingsModel settingsModel = CommonUtils.getSettingsApiModel(new AppPreferenceManager(context).getAppSettingsData());
        int gatewayId = settingsModel.getPaymentGatewayId();
        int triggeredById = settingsModel.getPaymentTriggerById();
        Boolean isPayStackAsPaymentProvider = false;
        // Gateway 3 also appears in the Paystack check, and only the trigger id decides between
        // them: trigger 2 with gateway 3 is true here and false there.
        if(triggeredById == 2) {
            if(gatewayId == 3) {
                isPayStackAsPaymentProvider = true;
            } else {
                isPayStackAsPaymentProvider = false;
            }
        } else {
            isPayStackAsPaymentProvider = false;
        }
        return isPayStackAsPaymentProvider;
    }
}
