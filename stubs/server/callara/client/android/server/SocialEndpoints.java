package callara.client.android.server;

/**
 * The social part's endpoints: shares and the pet lists built from them (ShareHttpProtocol),
 * circles (MomentsHttpProtocol), news and study articles (NewsHttpProtocol) and parties
 * (PartyHttpProtocol). What users publish is kept in memory; the operators' content comes from
 * stubs/server/seed/social.json, whose pictures (on the web host, under /social/img/) are served as
 * plain one-colour placeholders, since the operators' pictures cannot be had.
 */
class SocialEndpoints {

    private static final String[] IMAGE_COLORS = {"#F5A623", "#4A90E2", "#7ED321", "#BD10E0", "#50E3C2", "#D0021B"};

    void register(Dispatcher dispatcher) {
        final SocialState state = new SocialState(dispatcher.state());
        SocialShares shares = new SocialShares(state);
        shares.register(dispatcher);
        new SocialMoments(state).register(dispatcher);
        new SocialNews(state).register(dispatcher);
        new SocialParties(state, shares).register(dispatcher);

        dispatcher.raw(Hosts.WEB, SocialSeed.IMAGES_PATH + "*", (exchange, path) -> {
            String name = UploadEndpoints.withoutPictureSuffix(path.substring(SocialSeed.IMAGES_PATH.length()));
            if (!state.seed.images.contains(name)) {
                Dispatcher.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String color = IMAGE_COLORS[Math.abs(name.hashCode() % IMAGE_COLORS.length)];
            Dispatcher.send(exchange, 200, "image/png", "HEAD".equals(exchange.getRequestMethod()) ? new byte[0] : ShellFiles.solidPng(160, 120, color));
        });
    }
}
