package callara.client.android.server;

/**
 * The one list of the stand-in server's endpoints: each part registers its handlers here, from
 * its own file, when the server starts.
 */
final class Endpoints {

    private Endpoints() {
    }

    static void registerAll(Dispatcher dispatcher) {
        new UserEndpoints().register(dispatcher);
        new UploadEndpoints().register(dispatcher);
        new CommerceEndpoints().register(dispatcher);
        new PeopleEndpoints().register(dispatcher);
        new ShellEndpoints().register(dispatcher);
        new SocialEndpoints().register(dispatcher);
        new PetsEndpoints().register(dispatcher);
        new DevicesEndpoints().register(dispatcher);
    }
}
