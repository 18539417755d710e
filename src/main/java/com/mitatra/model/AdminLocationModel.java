package com.mitatra.model;

/**
 * One entry of the admin location list. No caller reads a field of it yet, so it declares none.
 */
public class AdminLocationModel {
}
