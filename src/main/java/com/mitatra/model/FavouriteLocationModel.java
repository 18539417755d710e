package com.mitatra.model;

/**
 * One of the passenger's favourite locations, as the favourite list and the invoice send it. The
 * server sends the same record as LocationDetailModel, so this adds nothing to it.
 */
public class FavouriteLocationModel extends LocationDetailModel {
}
