// Stand-in for com.google.firebase.firestore.FirebaseFirestore (not served): answers from a local document store.
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Documents come from putDocument (a test) or from the JSON file named by the system property
 * "firestore.documents": {"collection": {"documentId": {fields}}}.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static final Map<String, Map<String, JsonObject>> DOCUMENTS = new LinkedHashMap<>();
    private FirebaseFirestoreSettings settings;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            loadFile(System.getProperty("firestore.documents"));
        }
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** Puts (or replaces) one document; json is the document's fields as a JSON object. */
    public static synchronized void putDocument(String collection, String id, String json) {
        JsonObject fields = new JsonParser().parse(json).getAsJsonObject();
        Map<String, JsonObject> docs = DOCUMENTS.get(collection);
        if (docs == null) {
            docs = new LinkedHashMap<>();
            DOCUMENTS.put(collection, docs);
        }
        docs.put(id, fields);
    }

    /** Removes every document. */
    public static synchronized void clearDocuments() {
        DOCUMENTS.clear();
    }

    static synchronized Map<String, JsonObject> documents(String collection) {
        Map<String, JsonObject> docs = DOCUMENTS.get(collection);
        return docs == null ? new LinkedHashMap<String, JsonObject>() : new LinkedHashMap<>(docs);
    }

    private static void loadFile(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> collection : root.entrySet()) {
                for (Map.Entry<String, JsonElement> doc : collection.getValue().getAsJsonObject().entrySet()) {
                    putDocument(collection.getKey(), doc.getKey(), doc.getValue().toString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read firestore.documents " + path, e);
        }
    }
}
