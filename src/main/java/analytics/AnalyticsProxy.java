/*
 * Routes Crashlytics event logging and listener registration to an AnalyticsConnector that arrives
 * later through a DeferredValue. Until it arrives, calls go to the logger and registry given at
 * construction, which are placeholders in the one-argument constructor. Listeners added while the
 * registry is a PlaceholderListenerRegistry are also kept in pendingListeners. When the connector
 * appears, onAnalyticsAvailable registers an AnalyticsListenerHandle and, on success, swaps in an
 * EventDispatcher that holds the pending listeners and a TimeoutEventLogger with a 500 ms limit.
 * Both swaps happen under the lock on this that addListener also takes.
 */
package analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import connector.AnalyticsConnector;

import deferred.DeferredValue;
import deferred.ValueProvider;

import events.ConnectorEventLogger;
import events.EventDispatcher;
import events.EventLogger;
import events.PlaceholderEventLogger;
import events.TimeoutEventLogger;

import listeners.AnalyticsEventListener;
import listeners.ListenerRegistry;
import listeners.PlaceholderListenerRegistry;

import crashlytics.CrashlyticsLogger;

public class AnalyticsProxy {
  /**
   * Starts out as a placeholder; replaced once the analytics connector becomes available.
   */
  private volatile ListenerRegistry listenerRegistry;

  private final DeferredValue<AnalyticsConnector> provider;

  /**
   * Filled only while listenerRegistry is still a PlaceholderListenerRegistry and replayed into
   * the dispatcher once the connector arrives; always accessed under the lock on this.
   */
  private final List<AnalyticsEventListener> pendingListeners;

  private volatile EventLogger eventLogger;

  public AnalyticsProxy(DeferredValue<AnalyticsConnector> provider) {
    this(provider, new PlaceholderListenerRegistry(), new PlaceholderEventLogger());
  }

  public AnalyticsProxy(
          DeferredValue<AnalyticsConnector> provider, ListenerRegistry listenerRegistry, EventLogger eventLogger) {
    this.provider = provider;
    this.listenerRegistry = listenerRegistry;
    this.pendingListeners = new ArrayList<>();
    this.eventLogger = eventLogger;

    // Called after every field is assigned, because the callback reads pendingListeners and writes
    // listenerRegistry and eventLogger.
    registerWhenAvailable();
  }

  private void registerWhenAvailable() {
    provider.whenAvailable(
            (analyticsProvider) -> {
              AnalyticsProxy.this.onAnalyticsAvailable(analyticsProvider);
            });
  }

  private void logEvent(String name, Bundle extras) {
    eventLogger.logEvent(name, extras);
  }

  private void addListener(AnalyticsEventListener listener) {
    // Shares its lock with the swap block in onAnalyticsAvailable. A listener added before the
    // swap lands in pendingListeners and is replayed, and one added after goes straight to the
    // dispatcher, so none falls between the two.
    synchronized (this) {
      // Remember listeners added before the connector is available
      if (listenerRegistry instanceof PlaceholderListenerRegistry) {
        pendingListeners.add(listener);
      }
      // Runs even when the listener was queued, so the current registry, including the
      // placeholder, also receives it.
      listenerRegistry.register(listener);
    }
  }

  private void onAnalyticsAvailable(ValueProvider analyticsProvider) {
    CrashlyticsLogger.getInstance().debug("AnalyticsConnector now available.");
    AnalyticsConnector analyticsConnector =
            (AnalyticsConnector) analyticsProvider.get();
    ConnectorEventLogger analyticsBridge = new ConnectorEventLogger(analyticsConnector);

    // Registering with Firebase Analytics
    AnalyticsListenerHandle handle = new AnalyticsListenerHandle();
    // A null handle means neither the "clx" nor the "crash" origin accepted the listener; the
    // initial logger and registry then stay in place.
    if (registerAnalyticsListener(analyticsConnector, handle) != null) {
      CrashlyticsLogger.getInstance().debug("Registered Firebase Analytics listener.");

      EventDispatcher subscriber = new EventDispatcher();
      TimeoutEventLogger eventLogger =
              new TimeoutEventLogger(analyticsBridge, 500, TimeUnit.MILLISECONDS);

      // The replay and both field writes happen under the same lock as addListener, so no listener
      // is added to the old list after it has been copied.
      synchronized (this) {
        for (AnalyticsEventListener listener : pendingListeners) {
          subscriber.register(listener);
        }

        handle.setRegistrar(subscriber);
        handle.setThrottledLogger(eventLogger);
        // Both fields are volatile, so lambdas handed out earlier by the two getters see the new
        // objects on their next call.
        this.listenerRegistry = subscriber;
        this.eventLogger = eventLogger;
      }
    } else {
      CrashlyticsLogger.getInstance()
              .warn(
                      "Could not register Firebase Analytics listener; a listener is already registered.");
    }
  }

  /**
   * Tries origin "clx" first and falls back to "crash", logging a warning when the fallback
   * succeeds; returns null only when both registrations return null.
   */
  private static AnalyticsConnector.ListenerHandle registerAnalyticsListener(
          AnalyticsConnector analyticsConnector, AnalyticsListenerHandle handle) {
    AnalyticsConnector.ListenerHandle listener =
            analyticsConnector.registerListener("clx", handle);

    if (listener != null) {
      return listener;
    }

    CrashlyticsLogger.getInstance()
            .debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");

    // Fall back to the "crash" origin
    listener = analyticsConnector.registerListener("crash", handle);
    if (listener != null) {
      CrashlyticsLogger.getInstance()
              .warn(
                      "A new version of the"
                              + " Google Analytics for Firebase SDK is now"
                              + " available. For improved performance and compatibility"
                              + " with Crashlytics, please update to the latest version.");
    }
    return listener;
  }

  /**
   * Returns an {@link EventLogger} that forwards events to the current event logger.
   */
  public EventLogger getEventHandler() {
    // The lambda calls logEvent, which reads eventLogger on every call instead of capturing it, so
    // a handler obtained early switches to the timeout logger after the swap.
    return (name, extras) -> logEvent(name, extras);
  }

  /**
   * Returns a {@link ListenerRegistry} that registers listeners with the current registry.
   */
  public ListenerRegistry getListenerHandler() {
    // Reads listenerRegistry on every call, through addListener.
    return (listener) -> addListener(listener);
  }
}
