package crashlytics;

import model.SessionInfo;

/**
 * Bridge to the native crash component, with sessions keyed by sessionId.
 */
public interface NativeCrashBridge {
  void openSession(String sessionId, String generator, long startedAtSeconds, SessionInfo idManager);

  /** Return the {@link NativeFiles} for the given session id. */
  NativeFiles getFiles(String sessionId);

  boolean isAvailable();

  boolean hasSession(String sessionId);
}
