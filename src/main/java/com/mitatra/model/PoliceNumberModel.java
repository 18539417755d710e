package com.mitatra.model;

/**
 * One police number of the emergency data. No caller reads a field of it yet, so it declares none.
 */
public class PoliceNumberModel {
}
