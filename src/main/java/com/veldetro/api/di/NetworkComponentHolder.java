/*
 * Keeps one process-wide NetworkComponent in a static field. getOrCreate builds it on first use,
 * create always rebuilds and replaces it, and getInstance only reads it, returning null before
 * either has run.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.client2.CredentialsProvider;
import com.veldetro.api.client2.Logger;

public class NetworkComponentHolder {
  private static NetworkComponent component;

  public static NetworkComponent getInstance() {
    return component;
  }

  /**
   * Once a component exists, later calls ignore their arguments; use create to apply a new config,
   * credentials or logger.
   */
  public static NetworkComponent getOrCreate(
      ClientConfig config, CredentialsProvider credentials, Logger logger) {
    if (component == null) {
      build(config, credentials, logger);
    }
    return component;
  }

  public static NetworkComponent create(
      ClientConfig config, CredentialsProvider credentials, Logger logger) {
    build(config, credentials, logger);
    return component;
  }

  /**
   * Objects injected by an earlier component keep what that component gave them.
   */
  private static void build(ClientConfig config, CredentialsProvider credentials, Logger logger) {
    component =
        DaggerNetworkComponent.builder()
            .networkModule(new NetworkModule(config, credentials, logger))
            .providerModule(new ApiServiceProvider())
            .build();
  }
}
