/*
 * Callback that receives an action string together with a message.
 */
package com.mitatra.delegate;

public interface CommunicationInterfaceBoth {

	void setCommunication(String action, String message);
}
