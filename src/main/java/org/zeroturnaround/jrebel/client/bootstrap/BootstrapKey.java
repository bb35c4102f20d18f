package org.zeroturnaround.jrebel.client.bootstrap;

/**
 * Identifies a bootstrap jar: it is made by one JRebel version for one Java version.
 */
public class BootstrapKey {

  private final String jrebelVersion;
  private final String javaVersion;

  public BootstrapKey(String jrebelVersion, String javaVersion) {
    this.jrebelVersion = jrebelVersion;
    this.javaVersion = javaVersion;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof BootstrapKey)) {
      return false;
    }
    BootstrapKey that = (BootstrapKey) obj;
    return jrebelVersion.equals(that.jrebelVersion) && javaVersion.equals(that.javaVersion);
  }

  @Override
  public int hashCode() {
    return jrebelVersion.hashCode() * 31 + javaVersion.hashCode();
  }

  /**
   * The form kept in the bootstrap cache map, before the "=" and the jar's path.
   */
  @Override
  public String toString() {
    return jrebelVersion + "=" + javaVersion;
  }
}
