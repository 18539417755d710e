package com.mitatra.model;

/**
 * RSA key for encrypting a CCAvenue payment request.
 */
public class RSAResponseModel {

    private String rsaKey;

    public String getRsaKey() {
        return rsaKey;
    }
}
