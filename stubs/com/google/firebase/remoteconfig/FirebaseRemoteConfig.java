// Stand-in for Firebase Remote Config, which no reachable registry serves: nothing reads a value
// and there is no server to fetch from, so its calls are only accepted.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Firebase returns Tasks; these return nothing.
     */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaultsAsync(int resourceId) {
    }

    public void fetchAndActivate() {
    }
}
