package com.mitatra.standin;

/** The stand-in server's driver services: duty, dashboard, ride-later jobs, driver profile and car types. */
class DriverApi {

    private final StandInServer server;
    private final Store store;

    DriverApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
    }
}
