/*
 * Public static setter that writes AccountService's package-private API field directly, replacing
 * whatever injection set.
 */
package com.veldetro.api.learn;

public final class AccountServiceInjector {
    public static void setAccountApi(AccountService instance,
                                     com.veldetro.api.service.AccountService accountApi) {
        instance.accountApi = accountApi;
    }
}
