// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot (not served by any registry): fields mapped by name.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class QueryDocumentSnapshot {
    private final String id;
    private final JsonObject fields;

    QueryDocumentSnapshot(String id, JsonObject fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public <T> T toObject(Class<T> valueType) {
        return new Gson().fromJson(fields, valueType);
    }
}
