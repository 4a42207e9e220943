/*
 * Thin facade in which each instance method forwards its arguments to one held x2_2 object and
 * returns that object's result unchanged, adding no state or checks of its own. Instances come
 * from the static factory, which builds one through x2_2.u(...).r(), or from the public
 * constructor given an existing service.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.x2_2;

import java.util.List;
import java.util.Map;

import measurementevents.EventListenerBase;

public class AnalyticsWrapper {
    /**
     * Final and set once, so every call on a given wrapper reaches the same service object.
     */
    private final x2_2 measurementService;

    /**
     * All five arguments go straight to the static x2_2.u, and the wrapper returned is whatever
     * r() gives on that result.
     */
    public static AnalyticsWrapper create(Context id, String owner, String period, String date, Bundle bundle) {
        return x2_2.u(id, owner, period, date, bundle).r();
    } 

    public void beginSession(String owner) {
        measurementService.G(owner);
    }

    public void logEvent(String owner, String period, Bundle date) {
        measurementService.H(owner, period, date);
    }

    public void endSession(String owner) {
        measurementService.I(owner);
    }

    public long getLastEventTime() {
        return measurementService.p();
    }

    public String getAppInstanceId() {
        return measurementService.x();
    }

    public List<Bundle> getConditionalUserProperties(String owner, String period) {
        return measurementService.B(owner, period);
    }

    public String getCurrentScreenName() {
        return measurementService.y();
    }

    public String getCurrentScreenClass() {
        return measurementService.z();
    }

    public String getGmpAppId() {
        return measurementService.A();
    }

    public int getMaxUserProperties(String id) {
        return measurementService.o(id);
    }

    public Map<String, Object> getUserProperties(String owner, String period, boolean date) {
        return measurementService.C(owner, period, date);
    }

    public void setConditionalUserProperty(String owner, String id, Bundle date) {
        measurementService.K(owner, id, date);
    }

    /**
     * Shares q with performAction; the false flag is the only difference, and the Bundle q returns
     * is dropped.
     */
    public void setDefaultEventParameters(Bundle id) {
        measurementService.q(id, false);
    }

    /**
     * Same call as setDefaultEventParameters but with the flag set to true, and the Bundle q
     * returns goes back to the caller.
     */
    public Bundle performAction(Bundle id) {
        return measurementService.q(id, true);
    }

    public void registerEventListener(AnalyticsEventListener id) {
        measurementService.b(id);
    }

    public void setConsent(Bundle id) {
        measurementService.c(id);
    }

    public void setEventParameters(Bundle id) {
        measurementService.d(id);
    }

    public void setCurrentScreen(Activity date, String period, String id) {
        measurementService.e(date, period, id);
    }

    /**
     * Always passes true as g's fourth argument, so callers can't choose the other value.
     */
    public void setUserProperty(String period, String id, Object date) {
        measurementService.g(period, id, date, true);
    }

    public final void setDataCollectionEnabled(boolean id) {
        measurementService.f(id);
    }

    public String getAppId() {
        return measurementService.w();
    }

    public interface AnalyticsEventListener extends EventListenerBase {
    }

    /**
     * A null service is accepted here and only fails, with a NullPointerException, on the first
     * forwarded call.
     */
    public AnalyticsWrapper(x2_2 measurementService) {
        this.measurementService = measurementService;
    }
}
