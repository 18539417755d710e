/*
 * Callback that receives a single string message from its caller.
 */
package com.mitatra.delegate;

public interface CommunicationInterface {

	void setCommunication(String message);
}
