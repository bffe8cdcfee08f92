/*
 * Target of Firestore's toObject, holding the flagged-audience and production health status of one
 * document.
 */
package com.veldetro.myq.features.firebase.firestore.outage;

public class MyQStatus {
    private MyQHealthStatus FeatureFlagged;
    private MyQHealthStatus Production;

    public MyQHealthStatus getFeatureFlagged() {
        return FeatureFlagged;
    }

    public MyQHealthStatus getProduction() {
        return Production;
    }
}
