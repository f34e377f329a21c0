// Stand-in for the app's services back end (escrow, airtime, premium, AI chat, ads): the routes of
// BackendServer for those operations, answered from the seeded data.
package backend;

class ServicesRoutes {

    static void register(BackendServer server) {
    }
}
