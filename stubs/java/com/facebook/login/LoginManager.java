// Stand-in for the Facebook sign-in service (not rebuilt here): only what MyProfile calls.
package com.facebook.login;

public class LoginManager {
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** No Facebook session exists here; logging out is a no-op. */
    public void logOut() {
    }
}
