package com.mitatra.model;

/**
 * One entry of the saved locations answer (home, office and other favourites). The server sends
 * the same record as LocationDetailModel, so this adds nothing to it.
 */
public class LocationDetailResponseModel extends LocationDetailModel {
}
