/*
 * Maps the role strings "admin", "family" and "guest", matched case-sensitively, to localized
 * labels. Any other value logs an error and shows the admin label, and a null name throws at the
 * switch.
 */
package com.veldetro.myq.network;

import static com.veldetro.logging.AppLogger.LogLevel.ERROR;

import android.content.Context;

import com.veldetro.logging.AppLogger;
import com.veldetro.myq.veldetro.R;

public class RoleNames
{
    public static String getRoleName(Context context, String roleName)
    {
        int roleNameResourceId;
        switch(roleName)
        {
            case "admin":
                roleNameResourceId = R.string.Role_Admin;
                break;

            case "family":
                roleNameResourceId = R.string.Role_Family;
                break;

            case "guest":
                roleNameResourceId = R.string.Role_Guest;
                break;

            default:
                roleNameResourceId = R.string.Role_Admin;
                AppLogger.log(ERROR, "Unexpected role");
        }

        return context.getString(roleNameResourceId);
    }
}
