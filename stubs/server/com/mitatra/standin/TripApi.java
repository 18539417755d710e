package com.mitatra.standin;

/** The stand-in server's booking and trip services: fare estimate, booking, booking status, cancel and expiry, the driver's trip steps, ratings, SOS, the socket messages a trip sends. */
class TripApi {

    private final StandInServer server;
    private final Store store;

    TripApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
    }
}
