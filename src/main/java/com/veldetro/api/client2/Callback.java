/*
 * Receives a request's outcome: a wrapped NetworkResponse, or the Throwable that ended it.
 */
package com.veldetro.api.client2;

import com.veldetro.api.network.NetworkResponse;

public abstract class Callback<T>
{
    public abstract void onResponse(NetworkResponse<T> response);

    public abstract void onFailure(Throwable t);
}
