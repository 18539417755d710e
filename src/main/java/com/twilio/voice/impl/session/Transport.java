package com.twilio.voice.impl.session;

/**
 * This class provides an abstraction around the underlying java and native types. It is
 * used to represent a transport over which SIP packets are transmitted.
 */
public class Transport {

    /**
     * Specifies the possible types of {@link Transport}.
     */
    public enum Type {
        UNSPECIFIED,
        UDP,
        TCP,
        TLS,
        SCTP,
        LOOP,
        LOOP_DGRAM,
        START_OTHER,
        IPV6,
        UDP6,
        TCP6,
        TLS6
    }

    private static final int INVALID_ID = -1;

    private Type type;
    /**
     * Starts as INVALID_ID, so until an id is assigned, equality rests on transportPtr alone.
     */
    private int transportId = INVALID_ID;
    private long transportPtr;

    private Transport() {}

    /**
     * Disconnect the Transport.
     */
    synchronized public void close(boolean force) {
        // Holds this instance's lock while the native close runs with the current id and pointer.
        close(force, transportId, transportPtr);
    }

    /**
     * Determine Transport instance equality.
     * @param other The transport to test against this instance.
     * @return {@code true} if equality, {@code false} otherwise.
     */
    @Override
    public boolean equals(Object other) {
        // Equal when ids match and are set, or else when native pointers match and are nonzero.
        // Any object that is not a Transport, including null, is unequal.
        boolean isEqual = false;

        if (other instanceof Transport) {
            Transport otherTransport = (Transport)other;

            if (this.transportId != INVALID_ID &&
                    otherTransport.transportId == this.transportId) {
                isEqual = true;
            } else if(this.transportPtr != 0 &&
                    otherTransport.transportPtr == this.transportPtr) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    /**
     * Equality may rest on either the id or the native pointer, and the id can be assigned
     * later, so a single shared value is the only hash consistent with {@link #equals(Object)}.
     * @return the hash code of this instance.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /* Interface to native implementation */
    native private void close(boolean force, int transportId, long transportPtr);
}
