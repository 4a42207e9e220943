/*
 * Stands in for a native crash component that is delivered later through a DeferredValue. When
 * whenAvailable fires, the component is stored in an AtomicReference and queries are forwarded to
 * it. Until then, getFiles returns a NativeFiles whose getters all return null, and isAvailable
 * and hasSession return false. openSession never reads the reference; it queues a callback on the
 * DeferredValue, so a session opened early still reaches the native side.
 */
package crashlytics;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import deferred.DeferredValue;
import deferred.ValueProvider;
import model.SessionInfo;
import model.SessionReport;

/*
 * Forwards calls to the native component once it becomes available; until then
 * queries return empty results and opening a session is deferred.
 */
public final class DeferredNativeCrashBridge implements NativeCrashBridge {
  private static final NativeFiles NO_OP_FILES = new NoOpNativeFiles();
  private final DeferredValue<NativeCrashBridge> deferredProvider;
  /**
   * Null until onNativeAvailable runs. Each query reads it once into a local, so the null check
   * and the forwarded call use the same value.
   */
  private final AtomicReference<NativeCrashBridge> nativeBridge = new AtomicReference<>(null);

  public DeferredNativeCrashBridge(DeferredValue<NativeCrashBridge> deferredProvider) {
    this.deferredProvider = deferredProvider;

    // Registered in the constructor, so the reference is filled whether or not any session is ever
    // opened.
    deferredProvider.whenAvailable(this::onNativeAvailable);
  }

  private void onNativeAvailable(ValueProvider crashProvider) {
    CrashlyticsLogger.getInstance().debug("Crashlytics native component now available.");

    nativeBridge.set((NativeCrashBridge) crashProvider.get());
  }

  private static void openSessionNow(
          String sessionId,
          String generator,
          long startedAtSeconds,
          SessionInfo idManager,
          ValueProvider crashProvider) {
    // Takes the bridge from the callback's provider rather than the field, so it does not depend
    // on onNativeAvailable having run first.
    NativeCrashBridge nativeBridge = (NativeCrashBridge) crashProvider.get();

    nativeBridge.openSession(sessionId, generator, startedAtSeconds, idManager);
  }

  @Override
  public void openSession(
          String sessionId, String generator, long startedAtSeconds, SessionInfo idManager) {
    CrashlyticsLogger.getInstance().info("Deferring native open session: " + sessionId);

    // Each call queues its own callback with its own arguments, so several sessions opened early
    // are each forwarded.
    deferredProvider.whenAvailable(
            provider -> openSessionNow(sessionId, generator, startedAtSeconds, idManager, provider));
  }

  /** Return the {@link NativeFiles} for the given session id. */
  @Override
  public NativeFiles getFiles(String sessionId) {
    NativeCrashBridge nativeBridge = this.nativeBridge.get();
    // Returns the shared NO_OP_FILES before the native side arrives; callers must handle null from
    // every getter.
    return nativeBridge == null ? NO_OP_FILES : nativeBridge.getFiles(sessionId);
  }

  @Override
  public boolean isAvailable() {
    NativeCrashBridge nativeBridge = this.nativeBridge.get();
    return nativeBridge != null && nativeBridge.isAvailable();
  }

  @Override
  public boolean hasSession(String sessionId) {
    NativeCrashBridge nativeBridge = this.nativeBridge.get();
    return nativeBridge != null && nativeBridge.hasSession(sessionId);
  }

  /**
   * Holds no state, so one static instance serves every session id.
   */
  private static final class NoOpNativeFiles implements NativeFiles {
    @Override
    public File getFilesDir() {
      return null;
    }

    @Override
    public File getCacheDir() {
      return null;
    }

    @Override
    public File getMetadataDir() {
      return null;
    }

    @Override
    public SessionReport.Metadata getSessionMetadata() {
      return null;
    }

    @Override
    public File getBinaryImagesFile() {
      return null;
    }

    @Override
    public File getLogFile() {
      return null;
    }

    @Override
    public File getSettingsFile() {
      return null;
    }
  }
}
