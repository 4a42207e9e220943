package crashlytics;

import java.io.File;

import model.SessionReport;

/** The native files for a given session. */
public interface NativeFiles {
  /**
   * Getters may return null, as the no-op files in DeferredNativeCrashBridge do.
   */
  File getFilesDir();
  File getCacheDir();

  File getMetadataDir();

  SessionReport.Metadata getSessionMetadata();

  File getBinaryImagesFile();

  File getLogFile();

  File getSettingsFile();
}
