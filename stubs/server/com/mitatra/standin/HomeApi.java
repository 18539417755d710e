package com.mitatra.standin;

/** The stand-in server's home screen services: nearby cars, location updates, pickup and destination checks, device registration, badge count. */
class HomeApi {

    private final StandInServer server;
    private final Store store;

    HomeApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
    }
}
