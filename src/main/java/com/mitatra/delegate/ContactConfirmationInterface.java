/*
 * Callback that receives a confirmed contact's name and phone number.
 */
package com.mitatra.delegate;

public interface ContactConfirmationInterface {

	void setContactDetails(String name, String phoneNumber);
}
