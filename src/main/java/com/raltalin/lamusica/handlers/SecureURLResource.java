package com.raltalin.lamusica.handlers;

public class SecureURLResource {

    private static final SecureURLResource ourInstance = new SecureURLResource();

    public static SecureURLResource getInstance() {
        return ourInstance;
    }

    private SecureURLResource() {
    }

    public String replaceHTTPWithHTTPS(String resource) {
        // Null yields an empty string rather than null, so callers can use the result directly.
        if (resource == null) return "";
        return resource.replace("http://", "https://");
    }

    // Rewrites the plain HTTP radio stream host to its HTTPS streaming host.
    public String replaceHTTPWithHTTPSRadioURL(String resource) {
        return resource.replace("http://stream.abacast", "https://live.wostreaming");
    }
}
