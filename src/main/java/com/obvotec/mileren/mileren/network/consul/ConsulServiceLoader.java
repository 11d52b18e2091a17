/*
 * Pairs each load request with its matching Callback adapter, so all results arrive at one
 * ConsulServiceCallback. Every load builds a fresh ConsulClient, which also rebuilds the shared
 * static Retrofit, and then enqueues one asynchronous request. The returned Call is discarded, so
 * requests cannot be cancelled from here.
 */
package com.obvotec.mileren.mileren.network.consul;

import android.content.Context;

public final class ConsulServiceLoader {

  private String appName;
  private Context context;

  public ConsulServiceLoader(Context context, String appName) {
    this.context = context;
    this.appName = appName;
  }

  /**
   * The catalog lookup always asks for the service "papi"; only the tag varies.
   */
  public final void loadServices(ConsulServiceCallback consulServiceCallback, String tag) {
    new ConsulClient(appName, context).fetchServices(
        "papi",
        tag,
        new ServicesCallback(consulServiceCallback));
  }

  public final void loadSettings(ConsulServiceCallback consulServiceCallback) {
    new ConsulClient(appName, context).fetchSettings(new ConfigCallback(consulServiceCallback));
  }

  public final void loadTheme(ConsulServiceCallback consulServiceCallback) {
    new ConsulClient(appName, context).fetchTheme(new ThemeCallback(consulServiceCallback));
  }

  public final void loadScope(ConsulServiceCallback consulServiceCallback) {
    new ConsulClient(appName,context).fetchScope(new ScopeCallback(consulServiceCallback));
  }
}
