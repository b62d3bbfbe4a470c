// Stand-in for the app's backend: checkout, orders, payment, delivery, reviews and after-sale endpoints.
package backend;

final class OrderApi {
    private OrderApi() {
    }

    static void register(Backend b) {
    }
}
