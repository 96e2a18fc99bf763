package com.bf.free.vpn;

/**
 * Values that LoadingActivity asks for: the integrity check's hash algorithm and expected
 * character, and the address of the ad settings.
 */
public class NativeCaller {

    // The algorithm that LoadingActivity hashes the package name with
    public static String type() {
        return "SHA-256";
    }

    // Its first character is character 25 of the genuine package name's hash
    public static String code() {
        return "E";
    }

    // The ad settings JSON array, from the system property "admob.url"
    public static String admobUrl() {
        // Without the property set, the settings come from a local server on port 8080.
        return System.getProperty("admob.url", "http://localhost:8080/admob.json");
    }
}
