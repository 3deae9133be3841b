package com.callalin.core.requestpostman.constants;

/**
 * The server environment every request class picks its host from.
 */
public class NXToyServerURL {
    public enum ServerEnvironment {
        Live, Stage, Development, Local
    }

    /**
     * Live by default. This is a static, so a change applies to every request that reads it
     * afterwards in the process.
     */
    private static ServerEnvironment serverEnvironment = ServerEnvironment.Live;

    public static ServerEnvironment getServerEnvironments() {
        return serverEnvironment;
    }

    public static void setServerEnvironments(ServerEnvironment environment) {
        serverEnvironment = environment;
    }
}
