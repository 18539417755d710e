package com.mitatra.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Input checks for the login, sign-up, password and contact forms.
 */
public class ValidationRule {

    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * True for text made of digits only, the way the login field tells a phone number from an
     * e-mail address; the minimum length is checked by the callers.
     */
    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password of at least MIN_PASSWORD_LENGTH characters.
     */
    public boolean isPasswordLengthValid(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * A first or last name: starts with a letter, then letters, spaces, apostrophes, dots or
     * hyphens ("Anna", "Mary-Jane", "O'Neil"); digits and other signs make it invalid.
     */
    public boolean isValidFullName(String name) {
        return name != null && name.trim().matches("\\p{L}[\\p{L} '.-]*");
    }
}
