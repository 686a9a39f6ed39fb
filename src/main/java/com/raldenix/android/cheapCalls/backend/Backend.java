/*
 * Describes a server endpoint as a scheme, host and port, with optional basic-auth credentials.
 * Only getters are exposed, so an instance cannot change after construction.
 */
package com.raldenix.android.cheapCalls.backend;

public class Backend {

    private String scheme;
    private String host;
    /**
     * Kept as a plain int; no range check is made here.
     */
    private int port;
    private String basicUsername;
    private String basicPassword;

    /**
     * Leaves basicUsername and basicPassword null, so a caller checking for credentials finds
     * none.
     */
    public Backend(String scheme, String host, int port) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
    }

    /**
     * Sets all five fields, for an endpoint that comes with a basic-auth username and password.
     */
    public Backend(String scheme, String host, int port, String basicUsername, String basicPassword) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.basicUsername = basicUsername;
        this.basicPassword = basicPassword;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getBasicUsername() {
        return basicUsername;
    }

    public String getBasicPassword() {
        return basicPassword;
    }

    @Override
    public String toString() {
        return "Backend [scheme=" + scheme + ", host=" + host + ", port="
                + port + ", basicUsername=" + basicUsername
                + ", basicPassword=" + basicPassword + "]";
    }

}
