/*
 * Listener through which the consul Callback adapters deliver parsed results. Each result type has
 * its own method, and one load request triggers at most one of them.
 */
package com.obvotec.mileren.mileren.network.consul;

import com.obvotec.mileren.mileren.Data.Application.ApplicationConfig;
import com.obvotec.mileren.mileren.Data.Application.ApplicationScope;
import com.obvotec.mileren.mileren.Data.Application.ApplicationService;
import com.obvotec.mileren.mileren.Data.Application.ApplicationTheme;

import java.util.List;

/**
 * Communicates the results of a network request
 */
public interface ConsulServiceCallback {

  /**
   * The wildcard lets adapters pass a List<ApplicationService> directly.
   */
  void onServices(List<? extends ApplicationService> services);

  void onSettings(ApplicationConfig settings);

  void onScope(ApplicationScope scope);

  void onTheme(ApplicationTheme theme);

}
