/*
 * Holds one request header as a name and a value, both null until set; ApiCallAsyncTask adds the
 * header only when both are non-null.
 */
package com.mitatra.networking;

/**
 * One request header, sent by ApiCallAsyncTask as "headerKey: headerValue".
 */
public class HeaderData {

    private String headerKey;
    private String headerValue;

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
}
