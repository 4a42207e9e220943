package component;

import runtime.RuntimeVersion;

public final class VersionProbe {
  /**
   * Returns null instead of throwing when the runtime class cannot be loaded.
   */
  public static String getVersion() {
    try {
      return RuntimeVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      // The runtime class is not on the classpath
      return null;
    }
  }
}
