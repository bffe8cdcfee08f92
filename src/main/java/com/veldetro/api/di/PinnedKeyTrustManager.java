/*
 * Decides whether a server certificate chain is accepted by running two checks in order. First the
 * platform's default X509 trust managers must accept the chain, and then the leaf certificate's
 * RSA public key, as hex, must equal one of the pinned strings, ignoring case. Every failure ends
 * in an exception, and client chains are only logged.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.Logger;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A TrustManager which verifies the public keys of the https connection server.
 */
final class PinnedKeyTrustManager implements X509TrustManager {

    /**
     * List of public keys
     */
    private static final String[] pinnedKeys = {
            "30820122300d06092a864886f70d01010105000382010f003082010a0282010100c25fd772764af7199c7b9b4d28bcf204332eb5873f04392db0a9cac3e1d36a5f292f952c487f0a3c94da32b29eaa728782d37773efea89aee9923500bba8e8e4f00c8d458ceb93a88291dbe718757b6641dedca42d9411b546313777e0c000e8ce9d09b3c18014889375376fe89b5419fa2b63f8169872ca07e723a924c19e0a95a93b0b3266bd730a315776148fded52888ae03d3fb96e627f71b44803d423f2b950b417c09e9d1a756ebbbd602c81d7b694797a41f1af2e33297c1045de25825673650f59db387aa27a512f6d694bb4449a7eda004528f74c4557fca50ae8fe8f5cb89e513ab86fa435eb018a06fe895e43a80eb116583b99622761b9129310203010001",

            "30820122300d06092a864886f70d01010105000382010f003082010a0282010100b7623b4c5a8daba569cd187edccf37d4fb4a0a54ea23dd8688c4c081db3e22ba97bd58fa945a6bd6963031d46659ab3b783f2a724e36c69dbac5036b1e80a54af75b76421decddbfee485edd5decf5f11f7429e52ecd2245602c13b17975c8dac649ab66ae78875a0417520895be575628c65504906d8db4beee9798ce2e6ba82a2e781c497fa65a220b6de22955c50c5ad852c2bf168c851966796c9146307e12068b6a4e5629e9cb505311f9e20f1c2eab6edb1ea6b24700e438ac9a16cffa13c6ed3004f2a8b1f15e63cf86d96d795e137e80da12355a62d2de34b45843c8a85581ee8d66d7f6837a8f5ccc0a1b2a292cfd9d99bcd4e5e06123ce7ddcf15b0203010001",

            "30820122300d06092a864886f70d01010105000382010f003082010a0282010100f72d4d396235ccba9b2dcbeb90b4a799ec1e80405737b3d34fde52e706c1bee3e44e5d79a603410a66f1be7b9daa4b01166501942e449feb9cb67b581c5ad3234317c6f84159642b294902429272c2c04ed3ddf577143ac57db09735af09fae81c0230d9105a0082039a3f9d1b8e37aeee82454fbdb18885895c618e738ad0df17bc1708978fd2c7a27c7bf735cd793f7b1ca59b244b93a639fba2c65200d475cb117ac55d2de470908810ad015af1734469cc9eb06cbb78a4a32a835a51022b5135069cb92ae182a307111fc1c730035c6eaae756a114254b59a93e0c6535ff20ad39b1ac4718ae4f1612ba4a0f33d7d9fdcddb8b7731a0d1f0d058dd247a250203010001"
    };

    private final Logger logger;

    public PinnedKeyTrustManager(Logger logger) {
        this.logger = logger;
    }

    /**
     * Logs one debug line and throws nothing, whatever chain is passed.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // Not used yet.
        logger.debug("PublicKeyManager", "checkClientTrusted: Not supported yet.");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A null or empty chain throws IllegalArgumentException, not CertificateException, because
        // these checks run before the try block.
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        if (chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        try {
            // A null KeyStore makes the factory use the platform's default trust store.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init((KeyStore) null);

            // Every returned manager must accept the chain. The cast to X509TrustManager is inside
            // the try, so a failed cast is caught too.
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            // Any failure becomes a CertificateException carrying only the original exception's
            // toString(), and the pin check is skipped.
            throw new CertificateException(e.toString());
        }

        // Only the leaf at index 0 is pinned; a non-RSA key throws ClassCastException here,
        // outside the try.
        RSAPublicKey pubkey = (RSAPublicKey) chain[0].getPublicKey();
        // BigInteger with signum 1 prints the encoded bytes as lowercase hex without leading
        // zeros, so bytes 0x30 0x0A give "300a". A pinned entry must match that exact form.
        String publcKeyFromServerEnc = new BigInteger(1, pubkey.getEncoded()).toString(16);
        boolean test = false;
        // Stops at the first match; if none matches, test holds false.
        for (String pinnedKey : pinnedKeys) {
            test = pinnedKey.equalsIgnoreCase(publcKeyFromServerEnc);
            if (test) {
                break;
            }
        }

        // Reached only after the default check passed, so a chain is accepted only when both
        // checks pass.
        if (!test) {
            throw new CertificateException("Server Not trusted");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
