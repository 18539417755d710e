/*
 * Callback that receives the booking ID of a clicked list item.
 */
package com.mitatra.delegate;

public interface CommunicationListClickInterface {

	void setCommunication(int bookingID);
}
