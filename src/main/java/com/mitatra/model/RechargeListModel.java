package com.mitatra.model;

/**
 * Answer of the recharge history call. No caller reads a field of it yet, so it declares none.
 */
public class RechargeListModel {
}
