// Stand-in for the app's backend: truck booking and truck order endpoints.
package backend;

final class TruckApi {
    private TruckApi() {
    }

    static void register(Backend b) {
    }
}
