// Stand-in for the app's backend: credit account, bills, repayments and partner credit endpoints.
package backend;

final class CreditApi {
    private CreditApi() {
    }

    static void register(Backend b) {
    }
}
