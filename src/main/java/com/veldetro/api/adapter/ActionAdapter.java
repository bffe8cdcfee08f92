/*
 * Deserializes a role by letting a plain Gson instance fill it, then sorting its permissions in
 * place before returning it; a JSON null yields null with no sorting.
 */
package com.veldetro.api.adapter;

import com.veldetro.api.account.model.RoleList;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class ActionAdapter implements JsonDeserializer<RoleList.Role> {

    /**
     * Has no adapters registered, so parsing here does not call back into this deserializer.
     */
    private final Gson gson = new Gson();

    @Override
    public RoleList.Role deserialize(JsonElement value, Type type, JsonDeserializationContext context) {
        RoleList.Role role = gson.fromJson(value, RoleList.Role.class);
        if (role != null) {
            role.sortPermissions(role.getPermissions());
        }
        return role;
    }
}
