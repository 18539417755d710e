package com.mitatra.standin;

/** The stand-in server's payment services: wallet, pending payments, cards, credits, and the payment gateways' pages (billing services: they answer unpaid or declined). */
class PaymentApi {

    private final StandInServer server;
    private final Store store;

    PaymentApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
    }
}
