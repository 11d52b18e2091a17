/*
 * Resolves a named service to a host and hands callers a Retrofit client for it. withService first
 * uses the client cached on the instance, then a host already stored in the application's service
 * address map. Otherwise it asks the Consul catalog asynchronously, attaching a token that is
 * fetched over HTTPS. The chosen host goes into the application map, so later lookups of the same
 * name skip Consul. Subclasses supply the service name and the API interface class.
 */
package com.obvotec.mileren.mileren.discovery;

import com.obvotec.mileren.mileren.MilerenApplication;
import com.obvotec.mileren.mileren.Data.Application.ApplicationScope;
import com.obvotec.mileren.mileren.R;
import com.obvotec.mileren.mileren.download.DebugLog;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Looks up a service's address through Consul and builds a client for it
 */
public abstract class DiscoverableServiceManager<API> {

  /**
   * Holds the client cached by withService when the host was found in the application map. It is
   * null until then.
   */
  private API service = null;

  private final MilerenApplication application;

  /**
   * The same name is both the Consul catalog key and the key into the application's service
   * address map.
   */
  protected abstract String getServiceName();

  /**
   * This is the interface class that Retrofit implements in buildService.
   */
  private final Class<API> klass;

  protected DiscoverableServiceManager(MilerenApplication application, Class<API> klass) {
    this.application = application;
    this.klass = klass;
  }

  protected final MilerenApplication getApplication() {
    return application;
  }

  private final API buildService(String address) {

    final OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
    // Stetho is a network interceptor and sees the request as sent on the wire. ResponseLogger is
    // an application interceptor and sees each call's final response.
    okBuilder.addNetworkInterceptor(new StethoInterceptor());
    okBuilder.addInterceptor(ResponseLogger.INSTANCE);

    final OkHttpClient httpClient = okBuilder.build();

    Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    // The address is a host, optionally with a port, and has no scheme. The trailing slash is
    // needed because Retrofit requires base URLs to end in one.
    retrofitBuilder.baseUrl("https://" + address + "/");
    retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
    retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
    retrofitBuilder.client(httpClient);

    final Retrofit retrofit = retrofitBuilder.build();

    return retrofit.create(this.klass);
  }

  /**
   * Runs the callback synchronously when a client is cached or the host is already known.
   * Otherwise it runs later, from Retrofit's callback, once the Consul lookup completes.
   */
  protected final void withService(Function1<? super API, Unit> callback) {

    // The ObjectRef gives the anonymous Callback a mutable holder for the client it builds.
    final Ref.ObjectRef<API> service = new Ref.ObjectRef<>();
    service.element = this.service;

    if (service.element != null) {
      callback.invoke(service.element);
      return;
    }

    final String serviceName = getServiceName();

    // Handles a host already resolved, whether by an earlier Consul lookup or by another manager
    // with the same name. The client is built once here and then cached on the instance.
    if (this.application.getServiceAddresses().containsKey(serviceName)) {
      service.element = buildService(this.application.getServiceAddresses().get(serviceName));
      this.service = service.element;
      callback.invoke(service.element);
      return;
    }

    // The request is already enqueued inside createConsulCall, and the Call it returns is not used
    // here.
    createConsulCall(new Callback<ArrayList<ConsulService.ServiceEntry>>() {
      @Override
      public void onFailure(Call<ArrayList<ConsulService.ServiceEntry>> call, Throwable t) {
        // As with a non-success reply, the callback is never called and nothing is cached.
        DebugLog.COMPANION.getInstance().logDebug("DiscoverableServiceManager", "Fetched Resources failed: " + t.getMessage());
      }

      @Override
      public void onResponse(Call<ArrayList<ConsulService.ServiceEntry>> call, Response<ArrayList<ConsulService.ServiceEntry>> response) {

        // On a non-success reply, or one listing no nodes, the callback is never called and nothing
        // is cached.
        if (response.isSuccessful() && !response.body().isEmpty()) {
          final ApplicationScope scope = application.getApplicationScope();
          // The scope may be null, in which case env is null too.
          final String env = scope != null ? scope.getEnv() : null;

          // Takes the first entry as the default. If no tag matches the environment, or the scope is
          // null, the first entry is used.
          String host = response.body().get(0).getAddress();

          // The last entry tagged with the current environment wins
          for (ConsulService.ServiceEntry entry : response.body()) {
            // For example, with entries A tagged dev, B tagged prod and C tagged prod, env prod
            // ends on C's address. With env test it stays on A's address. When env is null, only
            // an entry whose tag list holds a null element matches.
            if (CollectionsKt.contains(entry.getTags(), env)) {
              host = entry.getAddress();
            }
          }

          // Storing the host here lets later withService calls, from any manager with this name on
          // the same application, skip Consul.
          application.getServiceAddresses().put(serviceName, host);
          // Only the local ref is set here, not this.service. The next withService call finds the
          // host in the map, and builds and caches the client there.
          service.element = buildService(application.getServiceAddresses().get(serviceName));
          callback.invoke(service.element);

        } else {
          DebugLog.COMPANION.getInstance().logDebug("DiscoverableServiceManager", "Fetched Resources unSuccessful: " + response.message());
        }
      }
    });
  }

  /**
   * Builds a one-off Consul client and starts the catalog request for getServiceName(). The Call
   * it returns is already enqueued.
   */
  private final Call<ArrayList<ConsulService.ServiceEntry>> createConsulCall(Callback<ArrayList<ConsulService.ServiceEntry>> callback) {

    final OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
    okBuilder.addNetworkInterceptor(new StethoInterceptor());
    // Adds the Consul token header to each request, fetching the token anew every time. Because
    // the call is enqueued, this blocking fetch runs on OkHttp's dispatcher thread. An IOException
    // it throws reaches onFailure.
    okBuilder.addInterceptor(new Interceptor() {
      @Override
      public final okhttp3.Response intercept(Chain chain) throws IOException {

        final Request request = chain.request();

        // The token file name comes from a string resource.
        final String tokenName = DiscoverableServiceManager.this.getApplication().getApplicationContext().getString(R.string.aws_token_name);
        final String token = DiscoverableServiceManager.this.fetchToken(tokenName);

        final Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.header("X-Consul-Token", token);

        return chain.proceed(requestBuilder.build());
      }
    });

    // Both timeouts are 60 seconds, longer than OkHttp's 10-second defaults.
    okBuilder.connectTimeout(60L, TimeUnit.SECONDS);
    okBuilder.readTimeout(60L, TimeUnit.SECONDS);

    final OkHttpClient httpClient = okBuilder.build();

    Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    retrofitBuilder.baseUrl("https://consul.discovery.example");
    retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
    retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
    retrofitBuilder.client(httpClient);

    Retrofit retrofit = retrofitBuilder.build();

    final ConsulService fetchService = retrofit.create(ConsulService.class);

    final Call<ArrayList<ConsulService.ServiceEntry>> call = fetchService.getService(getServiceName());
    call.enqueue(callback);

    return call;
  }

  /**
   * This method blocks: it opens the URL and returns the whole body verbatim as the token. An
   * IOException is rethrown unchanged, without being declared.
   */
  public final String fetchToken(String tokenName) {
    try {
      final BufferedReader reader = new BufferedReader(new InputStreamReader(new URL("https://s3-eu-west-1.amazonaws.com/app-tokens/" + tokenName).openStream()));
      final String token;
      try (BufferedReader input = reader) {
        token = TextStreamsKt.readText(input);
      }
      // The try-with-resources block has already closed the reader, and a second close on a
      // BufferedReader does nothing.
      reader.close();
      return token;
    } catch (IOException e) {
      throw rethrow(e);
    }
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original exception propagates as it is. Since
    // T is inferred as an unchecked type, no throws clause is needed. The RuntimeException return
    // type lets callers write "throw rethrow(e)".
    throw (T) thrown;
  }

}
