package com.veldetro.api.client;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.api2.ApiVersion;
import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.Callback;
import com.veldetro.api.command.CommandResponse;
import com.veldetro.api.command.LockList;
import com.veldetro.api.network.NetworkResponse;
import com.veldetro.logging.AppLogger;

/**
 * This class can be used for managing smart locks
 */
public class LockManager {
    private final ApiServices api;

    /**
     * Create lock manager
     *
     * @param api ApiServices instance used to access the web service
     */
    public LockManager(ApiServices api) {
        this.api = api;
    }

    /**
     * Callback for addLock method
     */
    public interface AddLockCallback {
        /**
         * Called upon completion of addLock call.
         *
         * @param succeeded true if the addLock method call succeeded, false otherwise
         * @param message   message related to the status of the call
         */
        void onAddLockComplete(boolean succeeded, String message);
    }


    /**
     * Asynchronously sends lock info to the server that associates it to the user's account.
     * This method is used for adding new lock to a user's account.
     *
     * @param gatewayId  The id of the gateway to which the lock will be added.
     * @param callback   AddLock callback
     */
    public void addLock(String gatewayId, AddLockCallback callback) {
        String application = AppServices.getAppState().getAccountId();

        api.getLogService().addLock(ApiVersion.v5_2, application, gatewayId,
                new Callback<Void>() {
                    @Override
                    public void onResponse(NetworkResponse<Void> response) {
                        if (callback != null) {
                            String addLockResponse;
                            boolean success = response.isSuccessful();

                            if (success) {
                                addLockResponse = response.getMessage();
                            } else {
                                addLockResponse = response.getErrorBody();
                            }

                            callback.onAddLockComplete(success, addLockResponse);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.log(AppLogger.LogLevel.ERROR, this, "Call to addLock failed"
                                + throwable.getMessage());
                        if (callback != null) {
                            callback.onAddLockComplete(false, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Callback for getState method
     */
    public interface GetStateCallback {
        /**
         * Called upon completion of getState call.
         *
         * @param succeeded true if the getState method call succeeded, false otherwise
         * @param message   message related to the status of the call
         */
        void onGetStateComplete(boolean succeeded, String message);
    }


    /**
     * Asynchronously requests the lock state from the server.
     *
     * @param gatewayId   The id of the gateway.
     * @param callback   GetState callback
     */
    public void getState(String gatewayId, GetStateCallback callback) {
        String application = AppServices.getAppState().getAccountId();

        api.getLogService().getState(ApiVersion.v5_2, application, gatewayId,
                new Callback<Void>() {
                    @Override
                    public void onResponse(NetworkResponse<Void> response) {
                        String getStateResponse;
                        boolean succeeded = response.isSuccessful();

                        if (succeeded) {
                            getStateResponse = response.getMessage();
                        } else {
                            getStateResponse = response.getErrorBody();
                        }

                        callback.onGetStateComplete(succeeded, getStateResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.log(AppLogger.LogLevel.ERROR, this, "Call to getState failed"
                                + throwable.getMessage());
                        if (callback != null) {
                            callback.onGetStateComplete(false, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Callback for removeLock method
     */
    public interface RemoveLockCallback {
        /**
         * Called upon completion of removeLock call.
         *
         * @param succeeded true if the removeLock method call succeeded, false otherwise
         * @param message   message related to the status of the call
         */
        void onRemoveLockComplete(boolean succeeded, String message);
    }


    /**
     * Asynchronously removes the lock from the server that disassociates it from the user's account.
     * This method is used for removal of lock from a user's account.
     *
     * @param gatewayId   The id of the gateway which will have the lock removed from its account
     * @param callback   RemoveLock callback
     */
    public void removeLock(String gatewayId, RemoveLockCallback callback) {
        String application = AppServices.getAppState().getAccountId();

        api.getLogService().removeLock(ApiVersion.v5_2, application, gatewayId,
                new Callback<Void>() {
                    @Override
                    public void onResponse(NetworkResponse<Void> response) {
                        String removeLockResponse;
                        boolean success = response.isSuccessful();

                        if (success) {
                            removeLockResponse = response.getMessage();
                        } else {
                            removeLockResponse = response.getErrorBody();
                        }

                        callback.onRemoveLockComplete(success, removeLockResponse);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.log(AppLogger.LogLevel.ERROR, this, "Call to removeLock failed"
                                + throwable.getMessage());
                        callback.onRemoveLockComplete(false, throwable.getMessage());
                    }
                });
    }


    /**
     * Callback for getMessage method
     */
    public interface GetMessageCallback {
        /**
         * Called upon completion of getMessage call.
         *
         * @param succeeded true if the getMessage method call succeeded, false otherwise
         * @param message   message related to the status of the call
         */
        void onGetMessageComplete(boolean succeeded, CommandResponse message);
    }


    /**
     * Asynchronously gets lock messages from the server.
     *
     * @param gatewayId   The id of the gateway.
     * @param type       message type
     * @param callback   GetMessage callback
     */
    public void getMessage(String gatewayId, String type, GetMessageCallback callback) {
        String application = AppServices.getAppState().getAccountId();

        api.getLogService().getMessage(ApiVersion.v5_2, application, gatewayId, type,
                new Callback<CommandResponse>() {
                    @Override
                    public void onResponse(NetworkResponse<CommandResponse> response) {

                        if (response.isSuccessful()) {
                            callback.onGetMessageComplete(true, response.getData());
                        } else {
                            callback.onGetMessageComplete(false, null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.log(AppLogger.LogLevel.ERROR, this, "Call to getMessage "
                                + "failed" +  throwable.getMessage());
                        callback.onGetMessageComplete(false, null);
                    }
                });
    }

    /**
     * Callback for pairLockHub method
     */
    public interface PairLockCallback {
        /**
         * Called upon completion of pairLockHub call.
         *
         * @param succeeded true if the pairLockHub method call succeeded, false otherwise
         * @param message   message related to the status of the call
         */
        void onPairLockComplete(boolean succeeded, String message);
    }


    /**
     * Asynchronously attempts to pair a lock with a particular hub
     *
     * @param gatewayId   The id of the gateway.
     * @param hubGatewayId  The id of the hub
     * @param callback   Callback
     */
    public void pairLockHub(String gatewayId, String hubGatewayId, PairLockCallback callback) {
        String application = AppServices.getAppState().getAccountId();

        api.getLogService().pairLockHub(ApiVersion.v5_2, application, gatewayId, hubGatewayId,
                new Callback<Void>() {
                    @Override
                    public void onResponse(NetworkResponse<Void> response) {
                        if (callback != null) {
                            String pairLockResponse;
                            boolean success = response.isSuccessful();

                            if (success) {
                                pairLockResponse = response.getMessage();
                            } else {
                                pairLockResponse = response.getErrorBody();
                            }

                            callback.onPairLockComplete(success, pairLockResponse);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.log(AppLogger.LogLevel.ERROR, this, "Call to pairLockHub "
                                + "failed" + throwable.getMessage());
                        callback.onPairLockComplete(false, throwable.getMessage());
                    }
                });
    }

    /**
     * Callback for postMessage method
     */
    public interface PostMessageCallback {
        /**
         * Called upon completion of postMessage call.
         *
         * @param succeeded true if the postMessage method call succeeded, false otherwise
         * @param statusCode   status code of the call
         */
        void onPostMessageComplete(boolean succeeded, int statusCode);
    }


    /**
     * Asynchronously posts a message for the lock to the server.
     *
     * @param gatewayId  The id of the gateway.
     * @param messageType Message type
     * @param callback  PostMessage callback
     */
    public void postMessage(String gatewayId, String messageType, PostMessageCallback callback) {
        String application = AppServices.getAppState().getAccountId();

        api.getLogService().postMessage(ApiVersion.v5_2, application, gatewayId, messageType,
                new Callback<Void>() {
                    @Override
                    public void onResponse(NetworkResponse<Void> response) {
                        boolean succeeded = response.isSuccessful();
                        callback.onPostMessageComplete(succeeded, response.getStatusCode());
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.log(AppLogger.LogLevel.ERROR, this, "Call to postMessage "
                                + "failed" +  throwable.getMessage());
                        callback.onPostMessageComplete(false, 0);
                    }
                });
    }

    /**
     * Callback for updateLock method
     */
    public interface UpdateLockCallback {
        /**
         * Called upon completion of updateLock call.
         *
         * @param succeeded true if the updateLock method call succeeded, false otherwise
         * @param message   message related to the status of the call
         */
        void onUpdateLockComplete(boolean succeeded, String message);
    }

    /**
     * Asynchronously updates the lock on the server.
     *
     * @param gatewayId   The id of the gateway.
     * @param newName   New name for the lock
     * @param callback   UpdateLock callback
     */
    public void updateLock(String gatewayId, String newName, UpdateLockCallback callback) {
        String application = AppServices.getAppState().getAccountId();

        api.getLogService().updateLock(ApiVersion.v5_2, application, gatewayId, newName,
                new Callback<Void>() {
                    @Override
                    public void onResponse(NetworkResponse<Void> response) {
                        if (callback != null) {
                            String updateLockResponse;
                            boolean success = response.isSuccessful();

                            if (success) {
                                updateLockResponse = response.getMessage();
                            } else {
                                updateLockResponse = response.getErrorBody();
                            }

                            callback.onUpdateLockComplete(success, updateLockResponse);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.log(AppLogger.LogLevel.ERROR, this, "Call to updateLock "
                                + "failed" +  throwable.getMessage());
                        if (callback != null) {
                            callback.onUpdateLockComplete(false, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Callback for lookupLocks method
     */
    public interface LookupLocksCallback {
        /**
         * Called upon completion of lookupLocks.
         *
         * @param lockList  List of locks
         * @param message   message related to the status of the call
         */
        void onLookupLocksComplete(LockList lockList, String message);
    }

    /**
     * Asynchronously gets the lock list for the given gateways.
     *
     * @param gatewayIds   The ids of the gateways
     * @param callback   LookupLocks callback
     */
    public void lookupLocks(String[] gatewayIds, LookupLocksCallback callback) {
        String application = AppServices.getAppState().getAccountId();

        api.getLogService().lookupLocks(ApiVersion.v5_2, application, gatewayIds,
                new Callback<LockList>() {
                    @Override
                    public void onResponse(NetworkResponse<LockList> response) {
                        if (callback != null) {
                            callback.onLookupLocksComplete(response.getData(),
                                    response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        AppLogger.log(AppLogger.LogLevel.ERROR, this, "Call to lookupLocks "
                                + "failed" + throwable.getMessage());
                        if (callback != null) {
                            callback.onLookupLocksComplete(null, throwable.getMessage());
                        }
                    }
                });
    }
}
