/*
 * Deserializes a role list with a plain Gson instance and sorts its items in place; a JSON null
 * yields null with no sorting.
 */
package com.veldetro.api.adapter;

import com.veldetro.api.account.model.RoleList;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class SubscriptionSetAdapter implements JsonDeserializer<RoleList> {

    /**
     * Has no adapters registered, so parsing here does not call back into this deserializer.
     */
    private final Gson gson = new Gson();

    @Override
    public RoleList deserialize(JsonElement value, Type type, JsonDeserializationContext context) {
        RoleList role = gson.fromJson(value, RoleList.class);
        if (role != null) {
            role.sortRoles(role.getItems());
        }
        return role;
    }
}
