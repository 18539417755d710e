/*
 * Holds one voucher redemption entry: a redeem date, a status string, a ride count, the voucher
 * code and a log id. All fields use object types, so any field that was never set stays null.
 */
package com.mitatra.model;

public class DriverRechargeHistoryModel {

    /**
     * A boxed Long, so reading it into a primitive long throws a NullPointerException when it is
     * null. The unit of the value is not fixed here.
     */
    private Long redeemedDate;
    private String redeemStatus;
    /**
     * A boxed Integer with the same null rule as redeemedDate.
     */
    private Integer noOfRides;
    private String voucherCode;
    /**
     * A string id kept next to the voucher code; the two are set independently.
     */
    private String voucherRedeemedLogId;


    public String getVoucherRedeemedLogId() {
        return voucherRedeemedLogId;
    }

    public void setVoucherRedeemedLogId(String voucherRedeemedLogId) {
        this.voucherRedeemedLogId = voucherRedeemedLogId;
    }

    public Long getRedeemedDate() {
        return redeemedDate;
    }

    public void setRedeemedDate(Long redeemedDate) {
        this.redeemedDate = redeemedDate;
    }

    public String getRedeemStatus() {
        return redeemStatus;
    }

    public void setRedeemStatus(String redeemStatus) {
        this.redeemStatus = redeemStatus;
    }

    public Integer getNoOfRides() {
        return noOfRides;
    }

    public void setNoOfRides(Integer noOfRides) {
        this.noOfRides = noOfRides;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }
}
