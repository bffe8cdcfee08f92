/*
 * Builds one shared HTTP service and a set of per-area API clients around it, then exposes thin
 * methods that forward account, device, lock, camera, rule and scene calls to those clients. The
 * constructor fills clientConfig (base URL, headers, timeouts, the login manager's access token,
 * the P30x OAuth flag) and credentialStore (stored username and password), passes both to
 * ApiServices, and then has initClients bind the clients to that service. The V5 preference
 * decides whether several clients are service-backed subclasses or base classes built with no
 * service. The security token lives in clientConfig and the credentials in credentialStore.
 * reinitialize refreshes the config in place and rebuilds the service and every client, so client
 * references taken earlier from the getters go stale.
 */
package com.veldetro.api;

import android.os.Build;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.AppConfig;
import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.android.liftmaster.myq.AppUtils;
import com.veldetro.android.liftmaster.myq.FeatureFlags;
import com.veldetro.api.client.AccountServiceImpl;
import com.veldetro.api.client.ApiCameraClient;
import com.veldetro.api.client.CameraClient;
import com.veldetro.api.client.DeviceAccessManager;
import com.veldetro.api.client.DeviceApi;
import com.veldetro.api.client.DeviceApiClient;
import com.veldetro.api.client.DeviceClient;
import com.veldetro.api.client.DeviceDetailsFetcher;
import com.veldetro.api.client.DeviceSetupClient;
import com.veldetro.api.client.EventHistoryApi;
import com.veldetro.api.client.EventHistoryRemoteApi;
import com.veldetro.api.client.LockManager;
import com.veldetro.api.client.QuestionRequester;
import com.veldetro.api.client.CloudLearnApi;
import com.veldetro.api.client.RuleSceneApi;
import com.veldetro.api.client.RuleSceneRemoteApi;
import com.veldetro.api.client.UserApi;
import com.veldetro.api.util.AuthSession;
import com.veldetro.api.util.ApiLogger;
import com.veldetro.logging.AppLogger;
import com.veldetro.myq.device.Alert;
import com.veldetro.myq.device.AutomationRule;
import com.veldetro.myq.device.RuleDetails;
import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.ClientConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ApiClientManager
{
    /**
     * Handed out by getLoginLock; this class never acquires it itself, and hasSecurityToken only
     * checks whether some other holder has it.
     */
    private final ReentrantLock tokenLock = new ReentrantLock();
    /**
     * Filled from preferences at construction, replaced by setCredentials and emptied by
     * clearSession; the same instance is passed to both ApiServices.create and
     * ApiServices.createLegacy.
     */
    private final AuthSession credentialStore = new AuthSession();
    private final ApiLogger requestQueue = new ApiLogger();
    /**
     * Built once and then changed in place by updateHttpClient and setSecurityToken, so a token
     * set earlier is still in it after reinitialize.
     */
    private final ClientConfig clientConfig;

    /**
     * Replaced on each reinitialize; getApiClient returns whichever instance is current.
     */
    private ApiServices httpService;

    /**
     * All of these are assigned in initClients. Some fields hold V5 subclasses behind base-class
     * types, so the concrete type depends on the preference at the last rebuild.
     */
    private UserApi accountApi;
    private DeviceApi statusApi;
    private EventHistoryApi remoteApi;
    private QuestionRequester tokenStore;
    private DeviceSetupClient alertApi;
    private DeviceAccessManager notifyApi;
    private CameraClient tokenApi;
    private DeviceClient cloudApi;
    private DeviceDetailsFetcher cloudBatchApi;
    private RuleSceneApi lockApi;
    private LockManager userApi;

    /**
     * Order matters here: the config must exist and the credentials must be set before
     * ApiServices.create uses them, and initClients comes last because every client is built
     * around httpService.
     */
    public ApiClientManager()
    {
        // Takes a snapshot of the login manager's access token as it is at construction; only
        // updateHttpClient refreshes it later.
        clientConfig = buildHttpClient();

        credentialStore.setCredentials(
                AppServices.getPreferences().getUsername(),
                AppServices.getPreferences().getPassword());

        httpService = ApiServices.create(clientConfig, credentialStore, requestQueue);
        initClients();
    }

    /**
     * Runs again on every reinitialize, so each client is rebuilt around the current httpService.
     * Toggling isV5Enabled takes effect only on the next call.
     */
    private void initClients()
    {
        statusApi = new DeviceApi(httpService);
        alertApi = new DeviceSetupClient(httpService);
        notifyApi = new DeviceAccessManager(httpService);
        userApi = new LockManager(httpService);
        cloudBatchApi = new DeviceDetailsFetcher(httpService);

        CameraClient clientTokenApi;
        // The V5 preference is read on each rebuild. Clients assigned before this branch are
        // always bound to httpService; in the else branch the clients are built with no service at
        // all.
        if (AppServices.getPreferences().isV5Enabled())
        {
            accountApi = new AccountServiceImpl(httpService);
            cloudApi = new DeviceApiClient(httpService);
            lockApi = new RuleSceneRemoteApi(httpService);
            remoteApi = new EventHistoryRemoteApi(httpService);
            tokenStore = new CloudLearnApi(httpService);
            // With V5 on, either flag gives the service-backed camera client. For example, partner
            // list off and P30x OAuth on yields ApiCameraClient, while both flags off yields the
            // plain CameraClient.
            clientTokenApi = FeatureFlags.getInstance().isPartnerListEnabled() ||
                    FeatureFlags.getInstance().isP30xOauthEnabled() ?
                    new ApiCameraClient(httpService) : new CameraClient();
        } else
        {
            accountApi = new UserApi();
            cloudApi = new DeviceClient();
            lockApi = new RuleSceneApi();
            remoteApi = new EventHistoryApi();
            tokenStore = new QuestionRequester();
            clientTokenApi = new CameraClient();
        }
        tokenApi = clientTokenApi;
    }

    private String buildBaseUrl()
    {
        return String.format("%s://%s", AppConfig.ENVIRONMENT.isSecure() ? "https" : "http", RestClientV5.getV5Instance().getApiHost());
    }

    /**
     * Only buildHttpClient uses the result, passing it to setAppVersion, so updateHttpClient never
     * recomputes it and a property change takes effect only when a new manager is constructed.
     */
    private String profilesUrl()
    {
        // A stand-in set through "myq.host" serves the profiles API as well.
        return System.getProperty("myq.host") == null ? "https://profiles-api-dev.example" : buildBaseUrl();
    }

    /**
     * The headers are built only here, so a later change to the language code reaches the config
     * only through a new manager. Caching is disabled and both timeouts are set to 20.
     */
    private ClientConfig buildHttpClient()
    {
        // Validated follows the same P30x OAuth flag that hasSecurityToken uses to pick its token
        // source. Keep the two in step.
        return new ClientConfig.Builder(buildBaseUrl(), true)
                .setAppVersion(profilesUrl())
                .setCacheEnabled(false)
                .setValidated(FeatureFlags.getInstance().isP30xOauthEnabled())
                .setAccessToken(AppServices.getLoginManager().getAccessToken())
                .setHeaders(buildHeaders())
                .setReadTimeout(20)
                .setConnectTimeout(20)
                .build();
    }

    private ClientConfig updateHttpClient()
    {
        // Refreshes only the validation flag, the access token and the base URL. The headers, the
        // timeouts, the value from profilesUrl and the token set by setSecurityToken stay as they
        // are.
        clientConfig.setValidated(FeatureFlags.getInstance().isP30xOauthEnabled());
        clientConfig.setAccessToken(AppServices.getLoginManager().getAccessToken());
        clientConfig.setDefaultValue(buildBaseUrl());
        return clientConfig;
    }

    private Map<String, String> buildHeaders()
    {
        final Map<String, String> headers = new HashMap<>();
        // Example: model "X1" on release "14" gives "X1/Android 14".
        headers.put("User-Agent", Build.MODEL + "/Android " + Build.VERSION.RELEASE);
        headers.put("Accept", "application/json");
        headers.put("MyQApplicationId", AppConfig.ENVIRONMENT.getAppId());
        headers.put("Culture", AppUtils.getLanguageCode());
        headers.put("BrandId", String.valueOf(2));
        headers.put("ApiVersion", "4.1");
        headers.put("App-Version", "3.123.17.32800");
        return headers;
    }

    /**
     * Call this after changing the V5 preference, a feature flag, the host or the login access
     * token. Unlike the constructor, it builds the service with createLegacy, on the same config
     * object that was updated in place.
     */
    public void reinitialize()
    {
        httpService = ApiServices.createLegacy(updateHttpClient(), credentialStore, requestQueue);
        initClients();
    }

    public void authorizeAmazonKey(String b, String r, String w, String s, String a, CameraClient.AuthCallback l)
    {
        // Whether the camera methods reach the server depends on which CameraClient initClients
        // chose on the last rebuild.
        tokenApi.authorize(b, r, w, s, a, l);
    }

    public void setCameraNotifications(String s, String r, boolean sn, CameraClient.CameraListCallback l)
    {
        tokenApi.setCameraNotifications(s, r, sn, l);
    }

    public void fetchNestDevices(CameraClient.CameraListCallback l)
    {
        tokenApi.getCameras(l);
    }

    public void getPartnerList(CameraClient.PartnerListCallback l)
    {
        tokenApi.getPartnerList(l);
    }

    public void getStartAuthRequest(String s, CameraClient.StartAuthCallback l)
    {
        tokenApi.getStartAuthRequest(s, l);
    }

    public void deletePartner(String s, CameraClient.ResultCallback l)
    {
        tokenApi.deletePartner(s, l);
    }

    public void getRules(RuleSceneApi.RulesCallback l)
    {
        lockApi.getRules(l);
    }

    public void createRule(Alert ns, RuleSceneApi.RuleCallback l)
    {
        lockApi.createRule(ns, l);
    }

    public void deleteRule(Alert ns, RuleSceneApi.RuleCallback l)
    {
        lockApi.deleteRule(ns, l);
    }

    public void updateRule(Alert ns, RuleSceneApi.RuleCallback l)
    {
        lockApi.updateRule(ns, l);
    }

    public void getDeviceTags(String s, UserApi.ChannelsListener l)
    {
        accountApi.getDeviceTags(s, l);
    }

    public void unregisterDevice(String s, UserApi.ChannelsListener channelsListener)
    {
        accountApi.unregisterDevice(s, channelsListener);
    }

    public void registerDevice(String s, UserApi.ChannelsListener channelsListener)
    {
        accountApi.registerDevice(s, channelsListener);
    }

    public void acceptGDPRToS(UserApi.ContentListener l)
    {
        accountApi.acceptGDPRToS(l);
    }

    public void requestDataProtection(String s, UserApi.ContentListener l)
    {
        accountApi.requestDataProtection(s, l);
    }

    public void getContent(String token, String brandId, UserApi.RegionContentCallback l)
    {
        // The preference is read on each call. getRegionContent further down always takes the
        // region path.
        if(AppServices.getPreferences().isRegionContentEnabled())
        {
            accountApi.getRegionContent(token, brandId, l);
        } else
        {
            accountApi.getBrandContent(token, brandId, l);
        }
    }

    public void getGDPRComplianceStatus(UserApi.ResultListener l)
    {
        accountApi.getGDPRComplianceStatus(l);
    }

    public void getCountries(UserApi.CountriesListener l)
    {
        accountApi.getCountries(l);
    }

    public void getCountryList(UserApi.DevicesListener l)
    {
        accountApi.getCountryList(l);
    }

    public void getTimezones(UserApi.TimezonesListener l)
    {
        accountApi.getTimezones(l);
    }

    public void getUserCulture(UserApi.UserLanguageListener l)
    {
        accountApi.getUserCulture(l);
    }

    public void getAccount(UserApi.UserProfileListener l)
    {
        // Without a token this returns without calling the listener, so the caller gets no
        // callback at all.
        if (hasSecurityToken()) accountApi.getUserProfile(l);
    }

    public void getDeviceList(String s, DeviceClient.DeviceDetailsCallback l)
    {
        // The flag routes to cloudBatchApi, which is always bound to httpService, instead of
        // cloudApi, which is a serviceless DeviceClient when V5 is off.
        if (FeatureFlags.getInstance().isLockDeviceTypeEnabled())
        {
            cloudBatchApi.getDeviceDetails(s, l);
        } else
        {
            cloudApi.getDeviceDetailsList(s, l);
        }
    }

    public void registerCamera(String s, DeviceClient.CameraRegisteredCallback l)
    {
        cloudApi.registerCamera(s, l);
    }

    public void registerGateway(String s, DeviceClient.GatewayRegisteredCallback l)
    {
        cloudApi.registerGateway(s, l);
    }

    public void registerCameraWithResponse(String s, DeviceClient.CameraResultCallback l)
    {
        cloudApi.registerCameraForDevice(s, l);
    }

    public void getEvent(String s, EventHistoryApi.EventCallback l)
    {
        remoteApi.getEvent(s, l);
    }

    public void addLock(String s, LockManager.AddLockCallback l)
    {
        userApi.addLock(s, l);
    }

    public void getState(String s, LockManager.GetStateCallback l)
    {
        userApi.getState(s, l);
    }

    public void removeLock(String s, LockManager.RemoveLockCallback l)
    {
        userApi.removeLock(s, l);
    }

    public void createScene(AutomationRule r, RuleSceneApi.SceneCallback l)
    {
        lockApi.createScene(r, l);
    }

    public void updateScene(AutomationRule r, RuleSceneApi.SceneCallback l)
    {
        lockApi.updateScene(r, l);
    }

    public void deleteScene(AutomationRule r, RuleSceneApi.SceneCallback l)
    {
        lockApi.deleteScene(r, l);
    }

    public void getScenes(String s, RuleSceneApi.SceneCallback l)
    {
        lockApi.getScenes(s, l);
    }

    public void changePassword(String s, UserApi.PasswordCallback l)
    {
        accountApi.changePassword(s, l);
    }

    public void requestPasswordReset(String s, UserApi.StatusCallback l)
    {
        accountApi.resetPassword(s, l);
    }

    public void updateAccount(RuleDetails r, UserApi.ProfileUpdateListener l)
    {
        accountApi.updateUserProfile(r, l);
    }

    public void updateUserCulture(String s, UserApi.LanguageUpdateListener l)
    {
        accountApi.updateUserLanguage(s, l);
    }

    public void setCredentials(String u, String p)
    {
        credentialStore.setCredentials(u, p);
    }

    public void setSecurityToken(String token)
    {
        AppLogger.debug(this, "Security token has been set");
        // A null token clears it. The log line records only that the token was set, never its
        // value.
        clientConfig.setToken(token);
    }

    public void getMivEvents(String s, String t, int r, int m, DeviceClient.MivEventsCallback l)
    {
        cloudApi.getMivEvents(s, t, r, m, l);
    }

    public void getMivLogin(String n, String v, DeviceClient.MivLoginCallback l)
    {
        cloudApi.getMivLogin(n, v, l);
    }

    public void getDeviceAttribute(String s, int de, String p, DeviceClient.AttributeCallback l)
    {
        // A null p returns silently and the callback is never invoked.
        if (p != null)
            cloudApi.getDeviceAttribute(s, de, p, l);
    }

    public void setDeviceAttribute(String s, int de, String p, String v, DeviceClient.SetAttributeCallback l)
    {
        cloudApi.setDeviceAttribute(s, de, p, v, l);
    }

    public void getRuleEnabled(Alert ns, RuleSceneApi.RuleCallback l)
    {
        lockApi.getRuleEnabled(ns, l);
    }

    public void setRuleEnabled(Alert ns, RuleSceneApi.RuleCallback l)
    {
        lockApi.updateRuleEnabled(ns, l);
    }

    public void testRule(Alert ns, RuleSceneApi.RuleCallback l)
    {
        lockApi.testRule(ns, l);
    }

    public void getMessage(String n, String v, LockManager.GetMessageCallback l)
    {
        userApi.getMessage(n, v, l);
    }

    public void pairLockHub(String n, String v, LockManager.PairLockCallback l)
    {
        userApi.pairLockHub(n, v, l);
    }

    public void postMessage(String n, String v, LockManager.PostMessageCallback l)
    {
        userApi.postMessage(n, v, l);
    }

    public void updateLock(String n, String v, LockManager.UpdateLockCallback l)
    {
        userApi.updateLock(n, v, l);
    }

    public void changeEmail(String s, String p, UserApi.ResultCallback l)
    {
        accountApi.changeEmail(s, p, l);
    }

    public void getRegionContent(String s, String b, UserApi.RegionContentCallback l)
    {
        accountApi.getRegionContent(s, b, l);
    }

    public void confirmEmailChange(String s, String t, UserApi.MessageCallback l)
    {
        accountApi.confirmEmailChange(s, t, l);
    }

    public void validateUser(String s, String c, UserApi.ValidateListener l)
    {
        accountApi.validateUser(s, c, l);
    }

    public void verifyUser(String c, String p, UserApi.VerifyListener l)
    {
        accountApi.verifyUser(c, p, l);
    }

    public void lookupLocks(String[] u, LockManager.LookupLocksCallback l)
    {
        userApi.lookupLocks(u, l);
    }

    public void removeDevice(String a, String p, HttpRequest.ResponseCallback l)
    {
        cloudApi.removeDevice(a, p, l);
    }

    public void clearSession()
    {
        // The token is cleared first, then the credentials. Under P30x OAuth, hasSecurityToken reads
        // the login manager's access token, which this method does not clear.
        setSecurityToken(null);
        setCredentials(null, null);
    }

    public void cancelRequests()
    {
        // Resets through RequestManager's static listener rather than through any client held
        // here.
        RequestManager.getListener().onReset();
    }

    public boolean isSecurityTokenExpired(String code)
    {
        // True for exactly these three codes. A null code gives false, because equals is called on
        // the literals.
        return "-3333".equals(code) || "401.101".equals(code) || "401.102".equals(code);
    }

    public boolean isSuccessCode(String s)
    {
        // A null or empty code counts as success, as does "0". "00" does not.
        return TextUtils.isEmpty(s) || "0".equals(s);
    }

    public synchronized ReentrantLock getLoginLock()
    {
        // The lock is final, so every caller receives the same instance; the synchronized modifier
        // guards only this getter.
        return tokenLock;
    }

    public boolean hasSecurityToken()
    {
        // A held lock only produces a log line; the check goes ahead without waiting.
        if (tokenLock.isLocked())
        {
            AppLogger.debug(this, "Cannot get security token now, it's currently locked. Ignoring lock ...");
        }
        // Under P30x OAuth the result depends only on the login manager's access token, so
        // setSecurityToken and clearSession do not change it in that mode.
        if (FeatureFlags.getInstance().isP30xOauthEnabled())
        {
            return !TextUtils.isEmpty(AppServices.getLoginManager().getAccessToken());
        }
        return !TextUtils.isEmpty(clientConfig.getToken());
    }

    public String getSecurityToken()
    {
        // Always reads clientConfig, even under P30x OAuth, so it can be empty while
        // hasSecurityToken returns true.
        return clientConfig.getToken();
    }

    public ApiServices getApiClient()
    {
        // These getters return the instances current at the call; a later reinitialize replaces
        // them without updating references callers already hold.
        return httpService;
    }

    public UserApi getAccountApi()
    {
        return accountApi;
    }

    public DeviceApi getDeviceApi()
    {
        return statusApi;
    }

    public EventHistoryApi getRemoteApi()
    {
        return remoteApi;
    }

    public QuestionRequester getQuestionRequester()
    {
        return tokenStore;
    }

    public DeviceSetupClient getDeviceSetupClient()
    {
        return alertApi;
    }

    public DeviceAccessManager getUserDeviceServices()
    {
        return notifyApi;
    }
}
