// Stand-in for the app's marketplace back end: the routes of BackendServer for the marketplace
// operations, answered from the seeded data.
package backend;

class ShopRoutes {

    static void register(BackendServer server) {
    }
}
