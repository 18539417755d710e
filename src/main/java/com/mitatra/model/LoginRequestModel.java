/*
 * Login request whose only readable field is email. Password, role id and phone code can be set
 * but not read back through this class, and any of them left unset stays null.
 */
package com.mitatra.model;

/**
 * Login request.
 */
public class LoginRequestModel {

    /**
     * E-mail address or phone number, as typed.
     */
    private String email;
    private String password;
    private String roleId;
    private String phoneNoCode;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setPhoneNoCode(String phoneNoCode) {
        this.phoneNoCode = phoneNoCode;
    }
}
