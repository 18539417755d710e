package com.mitatra.model;

/**
 * Answer of the add-favourite-location call: the id given to the new favourite and the server's
 * message.
 */
public class AddLocationResponseModel {

    private String favouriteLocationsId;
    private String message;

    public String getFavouriteLocationsId() {
        return favouriteLocationsId;
    }

    public String getMessage() {
        return message;
    }
}
