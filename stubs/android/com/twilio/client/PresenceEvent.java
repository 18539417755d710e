// Stand-in for the Twilio Client SDK presence event: the voice-call service is not available here.
package com.twilio.client;

/**
 * Presence change of a client; the stand-in service reports none.
 */
public class PresenceEvent {
}
