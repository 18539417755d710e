package com.mitatra.model;

/**
 * The CCAvenue response log of a wallet recharge. No caller reads a field of it yet, so it declares
 * none.
 */
public class CCAvenueTransactionModel {
}
