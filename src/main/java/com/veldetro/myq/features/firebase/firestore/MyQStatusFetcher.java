/*
 * Fetches outage status from the Firestore collection MyQStatus and keeps the most recently parsed
 * document as a MyQStatus. fetchStatus logs a request event and starts an asynchronous query. Its
 * completion listener logs a response event, converts each returned document with toObject, stores
 * it in currentStatus and notifies the callback. getStatus returns null until a fetch succeeds
 * with at least one document.
 */
package com.veldetro.myq.features.firebase.firestore;

import android.content.Context;

import com.veldetro.myq.features.analytics.AnalyticsEvents;
import com.veldetro.myq.features.analytics.AppAnalytics;
import com.veldetro.myq.features.firebase.firestore.outage.MyQOutageFeature;
import com.veldetro.myq.features.firebase.firestore.outage.MyQStatus;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Wraps the Firestore access and handles the callbacks from the firestore
 */
public class MyQStatusFetcher {
    private final Context context;
    private final FirebaseFirestore firestore;
    private MyQStatus currentStatus;

    public MyQStatusFetcher(Context context){
        this.context = context;

        firestore = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(false)
                .build();
        // Firestore rejects settings changes once the instance has been used, so this constructor
        // must run before any other call on the shared default instance.
        firestore.setFirestoreSettings(settings);
    }

    public MyQStatus getStatus() {
        return currentStatus;
    }

    public void fetchStatus(MyQOutageFeature.GetMyQStatusData callback) {
        AppAnalytics.obtain(context).logEventWithScreen(AnalyticsEvents.FlowEvent.FIRESTORE_REQUEST, AnalyticsEvents.ScreenName.SIGN_IN);

        firestore.collection("MyQStatus").get()
                .addOnCompleteListener(result -> handleStatusSnapshot(callback, result));
    }

    private void handleStatusSnapshot(MyQOutageFeature.GetMyQStatusData callback, Task task) {
        AppAnalytics.obtain(context).logEventWithScreen(AnalyticsEvents.FlowEvent.FIRESTORE_RESPONSE, AnalyticsEvents.ScreenName.SIGN_IN);

        if (task.isSuccessful()) {
            // Each document in the result overwrites currentStatus and fires the callback. With
            // two documents the callback runs twice and getStatus ends on the second. A failed
            // task changes nothing and never calls back.
            for (QueryDocumentSnapshot createdStatus : (QuerySnapshot) task.getResult()) {
                currentStatus = createdStatus.toObject(MyQStatus.class);

                if (callback != null)
                    callback.onFetchCompleted();
            }
        }
    }
}
