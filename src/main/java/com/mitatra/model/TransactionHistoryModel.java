package com.mitatra.model;

/**
 * One entry of the transaction history. No caller reads a field of it yet, so it declares none.
 */
public class TransactionHistoryModel {
}
