package org.zeroturnaround.jrebel.client;

import com.talnolio.jrebel.conf.bus.plugin.PluginCache;
import com.talnolio.jrebel.conf.bus.plugin.PluginInfo;
import com.talnolio.jrebel.conf.bus.plugin.PluginUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

import org.zeroturnaround.common.Version;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.store.IArgStore;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.args.RebelArgs;
import org.zeroturnaround.jrebel.client.args.RebelArgsBuilder;
import org.zeroturnaround.jrebel.client.bootstrap.JRebelBootstrapUtil;
import org.zeroturnaround.jrebel.client.common.JRebelCommon;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;
import org.zeroturnaround.jrebel.client.licensing.JRebelLicensing;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

/**
 * JRebel - does not start JVMs. It configures them only.
 * It does all that can be done for one JRebel "installation"/"directory".
 *
 * Communication with server side (like with license server) is not done here.
 * Still this object might carry some methods to identify resources.
 * Like the license file to take to connect to the license server, might
 * be found from here when talking with other JRebel-s.
 */
public class JRebel {

  protected static final String BOOTSTRAP_CACHE_DIR = "bootcache";
  private final JRebelJar jrebelJar;
  private Boolean griffin = null;
  private Version version = null;

  public JRebel(File jarFile) {
    this.jrebelJar = new JRebelJar(jarFile);
  }

  public File getJarFile() {
    return jrebelJar.getFile();
  }

  public boolean isEmbedded() {
    // TODO: define how to check if it's embedded
    return false;
  }

  /**
   * Synchronized, so the jar manifest is read once even under concurrent first calls.
   */
  public synchronized boolean isGriffin() {
    if (griffin == null) {
      griffin = "Griffin".equals(jrebelJar.getJRebelImplementation());
    }
    return griffin;
  }


  public URL getLocalReferenceManualUrl() {
    File docDir = new File(getJarFile().getParent(), "doc");
    File manual = new File(docDir, "index.html");
    try {
      // Returns null both when doc/index.html is missing and when its path cannot become a URL.
      return manual.exists() ? manual.toURI().toURL() : null;
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public File getJRebelJarCopyDir() {
    return JRebelCommon.getUserHomeDir();
  }

  public File getBootstrapCacheDir() {
    return new File(JRebelCommon.getUserHomeDir(), BOOTSTRAP_CACHE_DIR);
  }

  /**
   * Initiate licensing for this JRebel
   */
  public JRebelLicensing getLicensing(JRebelConfiguration config) {
    // Copy jrebel.jar to common location,
    // for detecting that JRebel is being used.
    jrebelJar.copyTo(getJRebelJarCopyDir());
    // TODO: Fork JVM properly
    return new JRebelLicensing(config, jrebelJar.getCopiedFile(), JRebel.class.getClassLoader());
  }

  public JRebelCoreInterface getCoreInterface(String pathToJava) {
    return new JRebelCoreInterface(pathToJava, getJarFile().getAbsolutePath());
  }

  /**
   * Builds and caches the JRebel bootstrap JAR file.
   */
  public File getBootstrapJarFile(JavaVM jvm, ProgressMonitor monitor) throws Exception {
    return new File(JRebelBootstrapUtil.getBootstrapPath(this, jvm, monitor));
  }

  public Collection<PluginInfo> getPluginInfos() {
    // The plugin cache is preferred. The jar is scanned only when the cache returns null.
    Collection<PluginInfo> pluginInfos = PluginCache.loadAllInfos(getJarFile());
    if (pluginInfos == null) {
      pluginInfos = PluginUtil.readAllInfos(getJarFile());
    }
    return pluginInfos;
  }

  /**
   * Get the version of JRebel.
   */
  public Version getVersion() {
    // Not synchronized, unlike isGriffin, so concurrent first calls may each read the jar.
    if (version == null) {
      version = jrebelJar.getVersion();
    }
    return version;
  }

  /**
   * Get the version of JRebel, as stored in jar manifest.
   */
  public String getImplementationVersion() {
    // For example, title "JRebel" and version "5.1.2" give "JRebel-5.1.2".
    return jrebelJar.getImplementationTitle() + "-" + jrebelJar.getImplementationVersionString();
  }

  public String getVersionString() {
    return jrebelJar.getVersionString();
  }

  public String getFullVersionString() {
    return jrebelJar.getFullVersionString();
  }

  public boolean needsNoVerifyWithJavaagent() {
    // Only non-Griffin jars with a major version below 4.
    return !isGriffin() && getVersion().getMajor() < 4;
  }

  public boolean hasStatisticsOption() {
    // True for 5.0.1 and later: 5.0.0 gives false, 5.1.0 gives true.
    return new Version(5, 0, 1, null).compareTo(getVersion()) <= 0;
  }

  public boolean hasActivationAPI() {
    return new Version(5, 1, 4, null).compareTo(getVersion()) <= 0;
  }
  
  /**
   * Shares the 5.1.2 threshold with supportsSingleLicenseValidation.
   */
  public boolean supportsLicenseServer2() {
    return new Version(5, 1, 2, null).compareTo(getVersion()) <= 0;
  }
  
  public boolean supportsSingleLicenseValidation() {
    return new Version(5, 1, 2, null).compareTo(getVersion()) <= 0;
  }

  // ==============================================================

  protected ArgChanges getInstallationArgs(JavaVM vm, ProgressMonitor monitor) throws Exception {
    try {

      RebelArgsBuilder args = new RebelArgsBuilder(this);

      // Griffin is checked first, so a Griffin jar always uses the bootstrap plus javaagent form,
      // whatever the VM needs.
      if (this.isGriffin()) {
        args.bootClasspathWithoutAgentJar(getBootstrapJarFile(vm, monitor));
        args.javaagent();
      } else if (vm.needsRebelBootstrap()) {
        // bootstrap JAR with agent on the boot classpath, plus -noverify
        args.bootClasspathWithAgentJar(getBootstrapJarFile(vm, monitor));
        args.noverify();
      } else {
        // We need -javaagent:/.../jrebel.jar -noverify
        args.javaagent();
        args.optNoverify();
      }

      JRebelConfiguration config = JRebelConfiguration.getDefault();
      args.forceConfig(config);
      args.proxySettings(config);

      // Update from undo
      args.changes.merge(getUndoInstallationArgs());

      return args.changes;
    } finally {
      // Runs even when building the bootstrap jar throws, so the monitor is always closed.
      monitor.done();
    }
  }

  /**
   * Removes both the agent and the boot classpath forms, so it undoes whichever installation
   * branch was used.
   */
  protected ArgChanges getUndoInstallationArgs() {
    ArgChanges changes = new ArgChanges();
    // Remove the javaagent JAR
    changes.remove(RebelArgs.agent(getJarFile()));
    changes.remove(RebelArgs.bootClasspath());
    // Remove -noverify
    changes.remove(RebelArgs.NOVERIFY);

    changes.remove(RebelArgs.SHARECLASSES_NONE);
    changes.remove(RebelArgs.rebelMetadataPath(JRebelCommon.getUserHomeDir()));

    // Undo config args
    JRebelConfiguration config = JRebelConfiguration.getDefault();
    changes.remove(RebelArgs.configFile(config));
    changes.remove(RebelArgs.logFile(config));
    // Remove notification URL setting
    changes.remove(RebelArgs.notificationUrl(""));

    return changes;
  }

  public boolean isEnabledIn(IArgStore<?> argStore) {
    // Checks both forms, because Griffin and bootstrap installs put the jar on the boot classpath.
    return argStore.contains(RebelArgs.agent(getJarFile())) || argStore.contains(RebelArgs.bootClasspath());
  }

}
