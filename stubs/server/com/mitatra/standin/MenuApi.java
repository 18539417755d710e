package com.mitatra.standin;

/** The stand-in server's menu services: emergency contacts, notifications, contact details, profile, tip, push setting and password. */
class MenuApi {

    private final StandInServer server;
    private final Store store;

    MenuApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
    }
}
