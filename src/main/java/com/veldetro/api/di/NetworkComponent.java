/*
 * Declares the injection entry points for the service classes. Each inject overload fills the
 * given object's dependencies in place, and getComponentConfig exposes the shared ApiServices.
 * DaggerNetworkComponent implements it, and NetworkComponentHolder keeps the current instance.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.learn.AccountService;
import com.veldetro.api.learn.BaseApiService;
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

public interface NetworkComponent {

  void inject(AccountService item);

  void inject(BaseApiService item);

  void inject(HubService item);

  void inject(DeviceService item);

  void inject(DeviceDetailsService item);

  void inject(EventHistoryService item);

  void inject(LockService item);

  void inject(PartnerService item);

  void inject(GatewayConfigService item);

  void inject(SceneService item);

  void inject(UserDeviceAccessService item);

  void inject(UserService item);

  void inject(LearnApi item);

  /**
   * In DaggerNetworkComponent this returns one cached object per component.
   */
  ApiServices getComponentConfig();
}
