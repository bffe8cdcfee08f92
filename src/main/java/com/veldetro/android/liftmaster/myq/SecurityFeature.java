package com.veldetro.android.liftmaster.myq;

/**
 * Whether the security options (login on launch, account, door) are tied to a login method: while
 * on, they can be used only while passcode or fingerprint login is on. On in every build.
 */
public final class SecurityFeature {

    private static final SecurityFeature INSTANCE = new SecurityFeature();

    public static SecurityFeature getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return true;
    }
}
