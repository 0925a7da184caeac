package com.ralreno.oncon;

import com.ralreno.oncon.api.SIXmppAccout;

import java.io.IOException;

import stubs.server.Servers;
import unnamed.AppSessionManager;

/**
 * The replacement servers for tests: started once on free ports, and the app's server settings
 * pointed at them, as the app does with the configuration it gets from its server.
 */
public final class TestServers {
    private static Servers servers;

    private TestServers() {
    }

    public static synchronized Servers start() throws IOException {
        if (servers == null) {
            servers = Servers.start(0, 0, 0);
        }
        AppSessionManager.applyServerConfig(servers.serverConfig());
        SIXmppAccout.port = servers.im.port();
        return servers;
    }
}
