/*
 * A process-wide singleton, created on first getInstance, that holds two flag sets. The local set
 * is filled from a preset in FEATURE_SETS or from comma lists; the server set is replaced from a
 * comma list. The feature queries combine the two: most are true when either set holds the flag. A
 * few need "enable_v5" and the flag together in the server set, or else the flag in the local set.
 * The camera-link and partner-list checks read only the server set.
 */
package com.veldetro.android.liftmaster.myq;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class FeatureFlags {

    private static FeatureFlags instance = null;

    /**
     * Each entry is one preset of comma-separated flags; selectFeatureSet picks one by index and
     * currentFeatureSetIndex maps the local set back to an index.
     */
    private final static String[] FEATURE_SETS = {
            "enable_v4",
            "enable_v5",
            "enable_v5,enable_mu_release",
            "enable_p30x_phase_1_final,enable_v5",
            "enable_p30x_phase_1_final,enable_p30x_oauth,enable_v5,guest_access",
            "enable_p30x_phase_1_final,enable_lock_device_type,enable_v5",
            "enable_p30x_phase_1_final,enable_lock_device_type,enable_v5,enable_add_lock_migration_flow",
            "enable_p30x_phase_1_final,enable_lock_device_type,enable_v5,enable_bhub_lock_pairing",
            "allow_flagged_outage_message",
            "android_enhanced_encryption,enable_v5",
            "android_rootlock",
            "enable_final_deactivation_notice",
            "enable_initial_deactivation_notice"
    };

    /**
     * TreeSets keep flags unique and sorted, so the joined string comes out alphabetical and
     * comparing with a preset ignores the preset's order.
     */
    private final Set<String> enabledFlags = new TreeSet<>();
    private final Set<String> serverFlags = new TreeSet<>();

    private FeatureFlags() {

    }

    public static FeatureFlags getInstance() {

        if (instance == null) {
            instance = new FeatureFlags();
        }

        return instance;
    }

    public void selectFeatureSet(int featureSet) {

        // An index at or past the end is ignored and the current flags stay; a negative index
        // throws ArrayIndexOutOfBoundsException. A valid index replaces the set rather than adding
        // to it.
        if (featureSet < FEATURE_SETS.length) {

            enabledFlags.clear();

            String[] parts = FEATURE_SETS[featureSet].split(",");

            Collections.addAll(enabledFlags, parts);
        }

    }

    public void setServerFlags(String flags) {

        // A null or empty string leaves the previous server flags untouched; otherwise they are
        // replaced. Tokens are not trimmed, so "a, b" stores " b".
        if (!TextUtils.isEmpty(flags)) {
            serverFlags.clear();
            String[] parts = flags.split(",");

            Collections.addAll(serverFlags, parts);
        }

    }

    /**
     * Example: {enable_v5, enable_mu_release} gives "enable_mu_release,enable_v5"; an empty set
     * gives "".
     */
    public String getEnabledFlagsString() {

        StringBuilder sb = new StringBuilder();

        for (String flag : enabledFlags) {
            if (sb.length() == 0) {
                sb = new StringBuilder(flag);
            } else {
                sb.append(",").append(flag);
            }
        }

        return sb.toString();
    }

    public boolean hasServerFlag(String flag) {
        for (String serverFlag : serverFlags) {
            if (serverFlag.equals(flag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first preset whose flag set equals the local set exactly. Example: {enable_v5,
     * enable_p30x_phase_1_final} gives 3. Adding any extra flag matches nothing and gives 0, the
     * same answer as preset "enable_v4".
     */
    public int currentFeatureSetIndex() {

        for (int ix = 0; ix < FEATURE_SETS.length; ix++) {
            String[] parts = FEATURE_SETS[ix].split(",");

            TreeSet<String> set = new TreeSet<>();
            Collections.addAll(set, parts);

            if (enabledFlags.equals(set)) {
                return ix;
            }
        }

        return 0;
    }

    /**
     * Adds to the local set without clearing it, unlike selectFeatureSet.
     */
    public void addEnabledFlags(String flags) {

        if (!TextUtils.isEmpty(flags)) {
            String[] parts = flags.split(",");

            Collections.addAll(enabledFlags, parts);
        }
    }

    public void clearEnabledFlags() {
        enabledFlags.clear();
    }


    public boolean hasEnabledFlag(String flag) {
        for (String flag2 : enabledFlags) {
            if (flag2.equals(flag)) {
                return true;
            }
        }

        return false;
    }

    public boolean isP30xPhase1Enabled() {
        // Example: server flags {enable_v5, enable_p30x_phase_1_final} give true; the phase flag
        // alone on the server gives false unless the local set holds it.
        return (hasServerFlag("enable_v5") && hasServerFlag("enable_p30x_phase_1_final")) || hasEnabledFlag("enable_p30x_phase_1_final");
    }

    public boolean isP30xOauthEnabled() {
        return (hasServerFlag("enable_v5") && hasServerFlag("enable_p30x_oauth")) || hasEnabledFlag("enable_p30x_oauth");
    }

    public boolean isLockDeviceTypeEnabled() {
        return hasServerFlag("enable_lock_device_type") || hasEnabledFlag("enable_lock_device_type");
    }

    public boolean isLockMigrationFlowEnabled() {
        return hasServerFlag("enable_add_lock_migration_flow") || hasEnabledFlag("enable_add_lock_migration_flow");
    }

    public boolean isBhubLockPairingEnabled() {
        return hasServerFlag("enable_bhub_lock_pairing") || hasEnabledFlag("enable_bhub_lock_pairing");
    }

    public boolean isCameraAddLinkEnabled() {
        // Server set only; local flags cannot turn this on.
        return hasServerFlag("camera_enable_add_camera_link");
    }

    public boolean isPartnerListEnabled() {return hasServerFlag("enable_v5_partnerlist");}

    public boolean isFinalDeactivationNoticeEnabled() {
        return hasServerFlag("enable_final_deactivation_notice") || hasEnabledFlag("enable_final_deactivation_notice");
    }

    public boolean isInitialDeactivationNoticeEnabled() {
        return hasServerFlag("enable_initial_deactivation_notice") || hasEnabledFlag("enable_initial_deactivation_notice");
    }

    public boolean isEnhancedEncryptionEnabled() {
        return hasServerFlag("android_enhanced_encryption") || hasEnabledFlag("android_enhanced_encryption");
    }

    public boolean isGuestAccessEnabled() {
        // Same pattern as the phase-1 check: the server needs both "enable_v5" and "guest_access",
        // or the local set needs "guest_access".
        return (hasServerFlag("enable_v5") && hasServerFlag("guest_access")) || hasEnabledFlag("guest_access");
    }

    public boolean isSmartHub() {
        return hasServerFlag("smart_hub") || hasEnabledFlag("smart_hub");
    }

    public boolean isRootLockEnabled() {
        return hasServerFlag("android_rootlock") || hasEnabledFlag("android_rootlock");
    }

}
