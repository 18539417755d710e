/*
 * Holds Google Maps place web-service endpoint strings and the pieces of one request that a caller
 * fills in. Those pieces are a URL, a single header key and value pair, and a JSON body, each kept
 * as a plain field with a getter and setter.
 */
package com.mitatra.models;

import com.mitatra.networking.AbstractApiModel;

public class AbstractModel {
    /**
     * Built from AbstractApiModel.MAPS_BASE_URL, so reading any of these constants first
     * initializes AbstractApiModel, whose static setup calls getPlaceApiKey.
     */
    public final static String SERVER_BASE_API_URL = AbstractApiModel.MAPS_BASE_URL + "/maps/api/place/";
    /**
     * Each endpoint ends in '?', so query pairs can follow it directly.
     */
    public final static String DETAIL_URL = SERVER_BASE_API_URL + "details/json?";
    public final static String DELETE_LOCATION_URL = SERVER_BASE_API_URL + "delete/json?";
    public final static String ADD_LOCATION_URL = SERVER_BASE_API_URL + "add/json?";
    public final static String AUTO_COMPLETE_URL = SERVER_BASE_API_URL + "autocomplete/json?";
    public final static String SEARCH_URL = SERVER_BASE_API_URL + "search/json?";

    // Response type success and error
    public final static String RESPONSE_MESSAGE_SUCCESS_TYPE = "Success";
    public final static String RESPONSE_MESSAGE_ERROR_TYPE = "ERROR";
    protected String headerKey, headerValue, postJsonString, rquestUrl;

    public AbstractModel() {
    }

    public String getRquestUrl() {
        return rquestUrl;
    }

    public void setRquestUrl(String require_url) {
        this.rquestUrl = require_url;
    }

    public String getPostJsonString() {
        return postJsonString;
    }

    public void setPostJsonString(String postJsonString) {
        this.postJsonString = postJsonString;
    }


    public String getHeaderKey() {
        return headerKey;
    }

    public void setHeaderKey(String headerKey) {
        this.headerKey = headerKey;
    }

    public String getHeaderValue() {
        return headerValue;
    }

    public void setHeaderValue(String headerValue) {
        this.headerValue = headerValue;
    }

    /**
     * Empty here; a subclass may override it to build postJsonString.
     */
    public void createJson() {
    }

}
