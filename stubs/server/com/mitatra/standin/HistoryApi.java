package com.mitatra.standin;

/** The stand-in server's history services: booking and job history, upcoming bookings, invoices, favourite drivers and favourite locations. */
class HistoryApi {

    private final StandInServer server;
    private final Store store;

    HistoryApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
    }
}
