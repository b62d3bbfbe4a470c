// Stand-in for the app's backend: addresses, coupons, points, invoices, dealer, messages and scan endpoints.
package backend;

final class AccountApi {
    private AccountApi() {
    }

    static void register(Backend b) {
    }
}
