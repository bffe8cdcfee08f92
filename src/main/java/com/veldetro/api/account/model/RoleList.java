/*
 * Holds an account's roles as Gson reads them, each Role with an id, a name and its permissions.
 * Name lookups ignore case. Two comparators set a display order: roles by Admin then Family,
 * permissions by a fixed list of known names. Both sort methods reorder the list passed to them in
 * place and leave items untouched unless it is that list.
 */
package com.veldetro.api.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoleList implements Serializable {

    /**
     * Taken from the JSON and not kept in step with items; HouseholdMember.getPrimaryRole checks
     * both.
     */
    @SerializedName("Count")
    private int count;

    /**
     * Starts as an empty list, but Gson replaces it with whatever the Items key holds, including
     * null, which findRole guards against.
     */
    @SerializedName("Items")
    private List<Role> items = new ArrayList<>();

    // Admin roles first, then Family, everything else after.
    private static int compareRoles(Role r1, Role r2) {
        // Example: Guest against Family passes both Admin checks, then r2.isFamily returns 1, so
        // Family sorts ahead of Guest. Roles that are neither compare 0 and keep their relative
        // order, since Collections.sort is stable.
        if (r1.isAdmin()) {
            return -1;
        }
        if (r2.isAdmin()) {
            return 1;
        }
        if (r1.isFamily()) {
            return -1;
        }
        if (r2.isFamily()) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns the first role whose name equals the argument ignoring case, or null when nothing
     * matches or items is null. A null argument matches nothing, because equalsIgnoreCase returns
     * false for null.
     */
    public Role findRole(String name) {
        if (items != null) {
            for (Role r : items) {
                if (r.getName().equalsIgnoreCase(name)) {
                    return r;
                }
            }
        }
        return null;
    }

    public List<Role> getItems() {
        return items;
    }

    /**
     * Sorts the given list in place with compareRoles and returns that same list, so it must be
     * modifiable. A null list comes back as null.
     */
    public List<Role> sortRoles(List<Role> roles) {
        if (roles != null) {
            Collections.sort(roles, RoleList::compareRoles);
        }
        return roles;
    }

    public int getCount() {
        return count;
    }

    public static class Permission implements Serializable {

        @SerializedName("Name")
        protected String name;

        public String getName() {
            return this.name;
        }
    }

    /**
     * One role, with an id, a name that getName never returns as null, and a permissions list that
     * is null when the JSON has none.
     */
    public static class Role implements Serializable {

        @SerializedName("Id")
        private String id;

        @SerializedName("Name")
        private String name;

        @SerializedName("Permissions")
        private List<Permission> permissions;

        // Fixed display order of the known permissions.
        private static int comparePermissions(Permission p1, Permission p2) {
            // Order: control_devices, manage_devices, view_history, manage_users, manage_alerts,
            // manage_schedules, then any other name. Example: view_history against manage_devices
            // passes the control_devices checks, then p2 matches manage_devices and returns 1, so
            // manage_devices comes first.
            if (p1.getName().equalsIgnoreCase("control_devices")) {
                return -1;
            }
            if (p2.getName().equalsIgnoreCase("control_devices")) {
                return 1;
            }
            if (p1.getName().equalsIgnoreCase("manage_devices")) {
                return -1;
            }
            if (p2.getName().equalsIgnoreCase("manage_devices")) {
                return 1;
            }
            if (p1.getName().equalsIgnoreCase("view_history")) {
                return -1;
            }
            if (p2.getName().equalsIgnoreCase("view_history")) {
                return 1;
            }
            if (p1.getName().equalsIgnoreCase("manage_users")) {
                return -1;
            }
            if (p2.getName().equalsIgnoreCase("manage_users")) {
                return 1;
            }
            if (p1.getName().equalsIgnoreCase("manage_alerts")) {
                return -1;
            }
            if (p2.getName().equalsIgnoreCase("manage_alerts")) {
                return 1;
            }
            if (p1.getName().equalsIgnoreCase("manage_schedules")) {
                return -1;
            }
            if (p2.getName().equalsIgnoreCase("manage_schedules")) {
                return 1;
            }
            return 0;
        }

        public String getId() {
            return id;
        }

        /**
         * Sorts the list passed in, in place; this role's own permissions are reordered only if
         * they are the list given.
         */
        public void sortPermissions(List<Permission> permissions) {
            if (permissions != null) {
                Collections.sort(permissions, Role::comparePermissions);
            }
        }

        public List<Permission> getPermissions() {
            return permissions;
        }

        /**
         * A missing name reads as "", so findRole and the isAdmin, isFamily and isGuest checks can
         * call string methods on the result safely.
         */
        public String getName() {
            return name != null ? name : "";
        }

        /**
         * Matches in any letter case, so "ADMIN" also counts.
         */
        public boolean isAdmin() {
            return getName() != null && getName().equalsIgnoreCase("Admin");
        }

        public boolean isFamily() {
            return getName() != null && getName().equalsIgnoreCase("Family");
        }

        public boolean isGuest() {
            return getName() != null && getName().equalsIgnoreCase("Guest");
        }
    }

}
