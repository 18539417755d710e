/*
 * Checks the ValidationRule and CommonUtils helpers against fixed inputs with known answers.
 * Robolectric supplies the Android application context that the country-code lookup takes.
 */
package com.mitatra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input rules the sign-up, login and contact forms check, and the distance and money rules fares rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void inputRules() {
        ValidationRule rule = new ValidationRule();
        assertTrue(ValidationRule.isPhoneNumber("712000001"));
        assertFalse(ValidationRule.isPhoneNumber("asha@example.com"));
        assertFalse(ValidationRule.isPhoneNumber(""));
        assertTrue(rule.isValidEmail("asha@example.com"));
        assertFalse(rule.isValidEmail("asha@"));
        // Six characters pass and five fail, so the minimum password length is six.
        assertTrue(rule.isPasswordLengthValid("secret"));
        assertFalse(rule.isPasswordLengthValid("short"));
        // Names may contain hyphens and apostrophes but not digits.
        assertTrue(rule.isValidFullName("Mary-Jane O'Neil"));
        assertFalse(rule.isValidFullName("R2D2"));
    }

    @Test
    public void distanceAndMoneyRules() {
        // Kariakoo to the airport, about 9.7 km in a straight line
        double metres = CommonUtils.distFrom(-6.8189, 39.2728, -6.8781, 39.2026);
        // The distance is in metres and is checked to within 100 m.
        assertEquals(10170, metres, 100);
        // Ten times the factor gives 6.21371, so the conversion multiplies its two arguments.
        assertEquals(6.21371, CommonUtils.convertDistance(10, 0.621371), 1e-9);
        // The third decimal rounds up, and no grouping separator is added.
        assertEquals("1234.57", CommonUtils.formatFigureToTwoPlaces(1234.567));
        assertEquals(12.35, CommonUtils.getInstance().getRoundOffValue(12.345), 1e-9);
        assertEquals("2.50", CommonUtils.formatter("2.50"));
        // Spaces and hyphens are dropped, leaving only the digits.
        assertEquals("712345678", CommonUtils.extractNumber("712 345-678"));
    }

    @Test
    public void countryCodeOfTheSettingsSelectsItsSpinnerRow() {
        CommonUtils utils = CommonUtils.getInstance();
        // Code 254 maps to spinner row 1.
        assertEquals(1, utils.getCountryCodePosition("254", RuntimeEnvironment.getApplication()));
    }
}
