package com.mitatra.model;

/**
 * The unpaid tour of a pending payment answer. The server sends the same pendingPaymentDetails
 * record for every gateway; DirectPayOnlinePendingPaymentDetailsModel already holds it, so this
 * adds nothing to it.
 */
public class PendingPaymentDetailsModel extends DirectPayOnlinePendingPaymentDetailsModel {
}
