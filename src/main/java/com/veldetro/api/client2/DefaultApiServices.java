/*
 * Implements ApiServices by constructing each service once in the constructor and returning that
 * same instance from every getter, so all callers share them. The constructor also registers
 * itself with the given TokenAuthenticator, which later calls getGarageService to log in again
 * when a SecurityToken is rejected.
 */
package com.veldetro.api.client2;

import com.veldetro.api.learn.AccountService;
import com.veldetro.api.learn.DeviceDetailsService;
import com.veldetro.api.learn.DeviceService;
import com.veldetro.api.learn.EventHistoryService;
import com.veldetro.api.learn.GatewayConfigService;
import com.veldetro.api.learn.HubService;
import com.veldetro.api.learn.LearnApi;
import com.veldetro.api.learn.LockService;
import com.veldetro.api.learn.PartnerService;
import com.veldetro.api.learn.SceneService;
import com.veldetro.api.learn.UserDeviceAccessService;
import com.veldetro.api.learn.UserService;

/**
 * Default implementation of the ApiServices.
 * 
 */
public class DefaultApiServices implements ApiServices
{
    /**
     * Each field is assigned once, in the constructor, and has no setter, so the references do not
     * change afterwards.
     */
    private AccountService accountService;
    private UserDeviceAccessService sessionService;
    private DeviceService deviceService;
    private DeviceDetailsService locationService;
    private EventHistoryService doorService;
    private HubService eventTracker;
    private SceneService openerService;
    private UserService garageService;
    private LearnApi userService;
    private GatewayConfigService settingsService;
    private PartnerService notificationService;
    private LockService logService;

    /**
     * tokenAuthenticator must be non-null; setServices receives this instance before any field is
     * assigned, so a getter called before the constructor ends returns null.
     */
    public DefaultApiServices(TokenAuthenticator tokenAuthenticator)
    {
        tokenAuthenticator.setServices(this);
        accountService = new AccountService();
        deviceService = new DeviceService();
        locationService = new DeviceDetailsService();
        doorService = new EventHistoryService();
        eventTracker = new HubService();
        openerService = new SceneService();
        garageService = new UserService();
        userService = new LearnApi();
        notificationService = new PartnerService();
        settingsService = new GatewayConfigService();
        sessionService = new UserDeviceAccessService();
        logService = new LockService();
    }

    /**
     * Getters return the fields as they are, without checks or lazy creation.
     */
    @Override
    public AccountService getAccountService()
    {
        return accountService;
    }

    @Override
    public UserDeviceAccessService getSessionService()
    {
        return sessionService;
    }

    @Override
    public DeviceService getDeviceService()
    {
        return deviceService;
    }

    @Override
    public DeviceDetailsService getLocationService()
    {
        return locationService;
    }

    @Override
    public EventHistoryService getDoorService()
    {
        return doorService;
    }

    @Override
    public SceneService getOpenerService()
    {
        return openerService;
    }

    @Override
    public UserService getGarageService()
    {
        return garageService;
    }

    @Override
    public LearnApi getUserService()
    {
        return userService;
    }

    @Override
    public PartnerService getNotificationService()
    {
        return notificationService;
    }

    @Override
    public GatewayConfigService getSettingsService()
    {
        return settingsService;
    }

    @Override
    public LockService getLogService()
    {
        return logService;
    }
}
