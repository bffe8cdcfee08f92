// Stand-in for com.google.firebase.firestore.CollectionReference (not served by any registry): reads the local store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (Map.Entry<String, JsonObject> doc : FirebaseFirestore.documents(path).entrySet()) {
            docs.add(new QueryDocumentSnapshot(doc.getKey(), doc.getValue()));
        }
        return Tasks.forResult(new QuerySnapshot(docs));
    }
}
