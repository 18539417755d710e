package com.mitatra.model;

/**
 * Ride share fare details of the nearby cars answer. No caller reads a field of it yet, so it
 * declares none.
 */
public class RideShareFareReponseModel {
}
