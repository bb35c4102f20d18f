/*
 * Holds the settings of one named profile and persists them to <profile>.properties in the
 * per-user settings directory. Profiles live in a static map and are loaded lazily by getProfile,
 * or again by reinit with a jar that lists built-in plugins. Typed options, user-added plugin
 * files, built-in plugin toggles and leftover free-form properties are kept apart; loading splits
 * one properties file into these groups and save merges them back. Mutations call scheduleSave,
 * which hands this object to the client adapter for an asynchronous save unless a load is running
 * or saving is disabled.
 */
package org.zeroturnaround.jrebel.client.config;

import com.talnolio.jrebel.conf.bus.plugin.PluginInfo;
import com.talnolio.jrebel.conf.bus.plugin.PluginUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.zeroturnaround.common.options.ComputedOption;
import org.zeroturnaround.common.options.IOption;
import org.zeroturnaround.common.options.IValueChangedListener;
import org.zeroturnaround.common.options.InvertedBooleanOption;
import org.zeroturnaround.common.options.Option;
import org.zeroturnaround.jrebel.client.common.JRebelCommon;
import org.zeroturnaround.jrebel.client.spi.JRebelClientAdapter;

public class JRebelConfiguration {
  public final static String REBEL_PROPERTIES = "rebel.properties";
  private final static String REBEL_PROPERTIES_VERSION = "rebel.properties.version";
  private final static String DEFAULT_PROFILE_KEY = "jrebel";
  /**
   * Registry keyed by profile name; only the default profile is registered here.
   */
  private final static Map<String, JRebelConfiguration> profiles = new HashMap<String, JRebelConfiguration>();

  /**
   * Keys used internally that must not come back as custom properties.
   */
  private static final Set<String> HIDDEN_PROPERTIES = new HashSet<String>();


  /**
   * Set after the first load so getProfile reads the file only once per profile.
   */
  private boolean initialized = false;
  private final String profileName;
  /**
   * True while loadFromFile runs, so listeners fired while options and properties are filled do
   * not save a half-loaded state.
   */
  private volatile boolean loading = false;
  private volatile boolean disableScheduleSave = false;
  /**
   * Built-in plugin id to an explicit enabled flag; ids absent here fall back to the plugin's own
   * default.
   */
  private final Map<String, Boolean> pluginEnablement = new HashMap<String, Boolean>();
  private final List<CustomPlugin> customPlugins = new ArrayList<CustomPlugin>();
  private final List<Property> customProperties = new ArrayList<Property>();

  public void setDisableScheduleSave(boolean flag){
    this.disableScheduleSave = flag;
  }

  /**
   * Options that are saved and loaded; searchForWebInf and the inverted and computed views are not
   * listed and persist only through the option they wrap or through custom properties.
   */
  private List<Option<?>> options;

  static {
    // Static initialisers run in textual order, so profiles and HIDDEN_PROPERTIES already exist
    // here; building the instance runs all instance field initialisers at class load time.
    profiles.put(DEFAULT_PROFILE_KEY, new JRebelConfiguration(DEFAULT_PROFILE_KEY));
    HIDDEN_PROPERTIES.add(REBEL_PROPERTIES_VERSION);
  }

  private final Option<File> licenseFile = Option.file("rebel.license");
  private final Option<Integer> avgRedeployTime = Option.intWithDefault("rebel.stats.time", 146);
  private final Option<Boolean> statisticsEnabled = Option.boolWithDefault("rebel.stats", true);
  private final Option<Boolean> disableUpdate = Option.boolWithDefault("rebel.disable_update", false);
  /**
   * Inverted view of disableUpdate, so enabling update checks stores rebel.disable_update=false.
   */
  private final IOption<Boolean> updateChecksEnabled = new InvertedBooleanOption(disableUpdate);
  private final Option<Boolean> usageReportingEnabled = Option.boolWithDefault("rebel.usage_reporting", true);

  public static File getConfigurationDirectory() {
    return JRebelCommon.getUserHomeDir();
  }

  public static File getDefaultLogFile() {
    return new File(JRebelCommon.getUserHomeDir(), "jrebel.log");
  }

  /**
   * The default is computed from the settings directory when this instance is constructed, so a
   * later change to rebel.metadata.path does not move it.
   */
  private final Option<File> logFile = Option.fileWithDefaultForceSave("rebel.log.file", new File(getConfigurationDirectory(), "jrebel.log"));
  private final Option<String> rebelLog = Option.stringWithDefault("rebel.log", "false");
  /**
   * Derived from rebel.log rather than stored itself: reading converts the string with
   * fromPropertyValue and writing stores the level's propertyValue, so TRACE is kept as
   * rebel.log=trace.
   */
  private final IOption<LogLevel> logLevel = new ComputedOption<LogLevel, String>(rebelLog) {
    @Override
    public LogLevel apply(String value) {
      return LogLevel.fromPropertyValue(value);
    }

    @Override
    public String unapply(LogLevel value) {
      return value.propertyValue;
    }
  };
  private final Option<Boolean> performanceLogging = Option.boolWithDefault("rebel.log.perf", false);
  private final Option<Boolean> requestLogging = Option.boolWithDefault("rebel.log.request", false);
  private final Option<Boolean> consoleLogging = Option.boolWithDefault("rebel.log.stdout", true);

  private final Option<Integer> preferredLicense = Option.intWithDefault("rebel.preferred.license", 0);
  private final Option<String> licenseServerUrl = Option.stringWithDefault("rebel.license.url", null);
  private final Option<Boolean> passProxySettings = Option.boolWithDefault("rebel.ide.pass_proxy_settings", false);

  private final Option<Integer> offlineLeaseDuration = Option.intWithDefault("rebel.ide.offline_lease_duration", 7);
  /**
   * Looks its key up through this instance's custom properties, so it is saved only as a custom
   * property and not with the options.
   */
  private final IOption<Boolean> searchForWebInf = CustomPropertyOption.boolWithDefault(this,"rebel.ide.search_for_webinf", false);

  /**
   * Loads from disk only on the first request for a profile; later calls return the same object
   * even if the file changed meanwhile.
   */
  public static JRebelConfiguration getProfile(String profileName) {
    JRebelConfiguration profile = profiles.get(profileName);
    if (!profile.initialized) {
      profile.loadFromFile(profile.getConfigurationFile(), null);
      profile.initialized = true;
    }
    return profile;
  }

  public static JRebelConfiguration getDefault() {
    return getProfile(DEFAULT_PROFILE_KEY);
  }

  public String getCustomProperty(String key) {
    for (Property p: customProperties) {
      if (p.getKey().equals(key)) {
        return p.getValue();
      }
    }
    return null;
  }

  public JRebelConfiguration(String profileName) {
    this.profileName = profileName;
    // Field initialisers have already run before this body, so every option in the list below
    // exists.
    preferredLicense.setWriteDefault(true);
    // options are saved in this order
    options = Arrays.asList(licenseFile, licenseServerUrl, preferredLicense,
        avgRedeployTime, statisticsEnabled,
        disableUpdate,
        usageReportingEnabled, logFile,
        rebelLog, performanceLogging, requestLogging, consoleLogging,
        passProxySettings, offlineLeaseDuration);
    // Any option change schedules a save; during loadFromFile the loading flag keeps these from
    // saving.
    for (Option option : options) {
      option.addValueChangedListener(new IValueChangedListener<Object>() {
        public void valueChanged(IOption<Object> option) {
          scheduleSave();
        }
      });
    }

  }

  /**
   * Reloads unconditionally; a non-null jar rebuilds the built-in plugin toggles from its plugin
   * list, while a null jar keeps the current toggles.
   */
  public void reinit(File jrebelJarFile) {
    loadFromFile(getConfigurationFile(), jrebelJarFile);
    this.initialized = true;
  }

  public File getConfigurationFile() {
    return new File(getConfigurationDirectory(), profileName + ".properties");
  }

  public Option<Integer> avgRedeployTime() {
    return avgRedeployTime;
  }

  public IOption<Boolean> statisticsEnabled() {
    return statisticsEnabled;
  }

  public IOption<Boolean> updateChecksEnabled() {
    return updateChecksEnabled;
  }

  public IOption<Boolean> usageReportingEnabled() {
    return usageReportingEnabled;
  }

  public IOption<Integer> preferredLicense() {
    return preferredLicense;
  }

  public Option<File> licenseFile() {
    return licenseFile;
  }

  public IOption<File> logFile() {
    return logFile;
  }

  /**
   * Parent directory of the effective log file; File.getParent gives null for a bare name with no
   * directory part.
   */
  public String getLogDir() {
    return logFile.getValueOrDefault().getParent();
  }

  public Option<String> rebelLog() {
    return rebelLog;
  }

  public IOption<LogLevel> logLevel() {
    return logLevel;
  }

  public IOption<Boolean> performanceLogging() {
    return performanceLogging;
  }

  public IOption<Boolean> requestLogging() {
    return requestLogging;
  }

  public IOption<Boolean> consoleLogging() {
    return consoleLogging;
  }

  public Option<String> licenseServerUrl() {
    return licenseServerUrl;
  }

  public Option<Boolean> passProxySettings() {
    return passProxySettings;
  }

  public Option<Integer> offlineLeaseDuration() {
    return offlineLeaseDuration;
  }

  public IOption<Boolean> searchForWebInf() {
    return searchForWebInf;
  }

/////////////////////  Custom properties
  public List<Property> getCustomProperties() {
    return customProperties;
  }

  /**
   * Appends even if the key already exists; getCustomProperty then returns the first match, while
   * save keeps the last one written.
   */
  public Property addCustomProperty(String key, String value) {
    Property property = newCustomProperty(key, value);
    scheduleSave();
    return property;
  }

  /**
   * Shared by the public add path and by loading; it attaches a save listener but leaves
   * scheduling a save to the caller.
   */
  private Property newCustomProperty(String key, String value) {
    Property property = new Property(key, value);
    property.addPropertyChangedListener(new IPropertyChangedListener() {
      public void propertyChanged(Property property) {
        scheduleSave();
      }
    });
    customProperties.add(property);
    return property;
  }

  public void removeCustomProperty(Property property) {
    customProperties.remove(property);
    scheduleSave();
  }

  /////////////////////  Internal plugins
    public List<CustomPlugin> getCustomPlugins() {
      return customPlugins;
    }

    /**
     * An explicit toggle wins, otherwise the plugin's default applies: a default-on plugin with no
     * entry is enabled, and with an entry of false is disabled.
     */
    public boolean isPluginEnabled(PluginInfo plugin) {
      return pluginEnablement.containsKey(plugin.getId())
             ? pluginEnablement.get(plugin.getId())
             : plugin.isEnabledByDefault();
    }

    /**
     * Stores the flag even when it matches the default, unlike the PluginInfo overload; a null id
     * is ignored and triggers no save.
     */
    public void setPluginEnabled(String pluginId, boolean enabled) {
      if (pluginId != null) {
        pluginEnablement.put(pluginId, enabled);
        scheduleSave();
      }
    }

    public void setPluginEnabled(PluginInfo plugin, boolean enabled) {
      // Only deviations from the default are kept, so setting a default-on plugin to true removes
      // its entry and nothing is written for it on save.
      if (plugin.isEnabledByDefault() == enabled) {
        pluginEnablement.remove(plugin.getId());
      } else {
        pluginEnablement.put(plugin.getId(), enabled);
      }
      scheduleSave();
    }

    public void resetPluginEnablementToDefault() {
      pluginEnablement.clear();
      scheduleSave();
    }


  public void scheduleSave() {
    // Skipped while loading, since loads replay values through the same listeners, and while the
    // caller has turned scheduling off.
    if (!loading && !disableScheduleSave) {
      JRebelClientAdapter.getInstance().asyncSaveConfiguration(this);
    }
  }

  /**
   * Builds a fresh Properties each time, so keys no longer held anywhere drop out of the file. A
   * later setProperty replaces an earlier one with the same key, so custom properties written last
   * override options, plugin paths or toggles of the same name.
   */
  public void save() {
    Properties saveProps = new Properties();
    // save the properties file version
    saveProps.setProperty(REBEL_PROPERTIES_VERSION, "2");
    for (Option<?> option : options) {
      option.saveIn(saveProps);
    }

    // Plugin file paths are joined with commas, e.g. /a.jar,/b.jar; a disabled plugin with a known
    // id also gets rebel.<id>=false, which loadFromFile reads back to restore the flag.
    if (customPlugins.size() > 0) {
      StringBuilder rebelPlugins = new StringBuilder();
      for (CustomPlugin plug : customPlugins) {
        if (rebelPlugins.length() > 0) {
          rebelPlugins.append(",");
        }
        rebelPlugins.append(plug.file.getAbsolutePath());
        if (!plug.enabled && plug.info != null && plug.info.getId() != null) {
          saveProps.setProperty("rebel." + plug.getInfo().getId(), "false");
        }
      }
      saveProps.setProperty("rebel.plugins", rebelPlugins.toString());
    }

    // save internal plugins toggles
    for (Map.Entry<String, Boolean> pluginEnabled : pluginEnablement.entrySet()) {
      // Written as rebel.<id>=true or false, the form loadFromFile looks up for each id in the
      // jar's plugin list.
      saveProps.setProperty("rebel." + pluginEnabled.getKey(), pluginEnabled.getValue().toString());
    }

    // save custom props
    if (customProperties.size() > 0) {
      for (Property prop : customProperties) {
        saveProps.setProperty(prop.getKey(), prop.getValue());
      }
    }

    FileOutputStream stream = null;
    try {
      // The directory is created on first save; write failures are reported through the client
      // adapter, not thrown.
      final File confDir = getConfigurationDirectory();
      if (!confDir.exists()) {
        confDir.mkdirs();
      }
      stream = new FileOutputStream(getConfigurationFile());
      saveProps.store(stream, "Saved by JRebel IDE Plugin");
    } catch (Exception e) {
      JRebelClientAdapter.getInstance().error(e);
    } finally {
      IOUtils.closeQuietly(stream);
    }
  }

  /**
   * Loads configuration options from file and optionally plugin enablement from the JRebel jar
   */
  private void loadFromFile(File propertiesFile, File jrebelJarFile) {
    // Set before any option is touched and cleared in finally, so even a failed load lets saving
    // resume.
    loading = true;
    try {
      Properties props = new Properties();
      if (propertiesFile.exists()) {
        FileInputStream in = null;
        try {
          in = new FileInputStream(propertiesFile);
          // A read error is reported and loading goes on with whatever was parsed, possibly
          // nothing, and the dash renaming below is then skipped.
          props.load(in);
          props = replaceDashesWithUnderscore(props);
        } catch (Exception e) {
          JRebelClientAdapter.getInstance().error(e);
        } finally {
          IOUtils.closeQuietly(in);
        }
      }

      // reading options
      customPlugins.clear();
      // Each recognised entry is removed from props, so whatever is left at the end becomes a
      // custom property.
      String rebelPlugins = props.getProperty("rebel.plugins");
      if (rebelPlugins != null) {
        props.remove("rebel.plugins");
        String customPluginsStr[] = rebelPlugins.split(",");

        for (String customPluginStr : customPluginsStr) {
          // Each listed file starts enabled; only a plugin whose metadata loads and whose
          // rebel.<id> key is present takes its flag from that key, e.g. rebel.foo=false disables
          // the plugin with id foo. Files that fail to load are still kept in the list.
          CustomPlugin cp = new CustomPlugin(new File(customPluginStr), true);
          if (cp.initializeFromFile()) {
            String propKey = "rebel." + cp.getInfo().getId();
            String property = props.getProperty(propKey);
            if (property != null) {
              cp.enabled = "true".equals(property);
              props.remove(propKey);
            }
          }
          customPlugins.add(cp);
        }
      }
      for (Option<?> option : options) {
        option.loadFrom(props);
        // Option keys are removed whether or not they were present, so they never turn into custom
        // properties.
        props.remove(option.getName());
      }

      // load internal plugins
      if (jrebelJarFile != null) {
        // Toggles are rebuilt only from ids listed in the jar; without a jar this block is
        // skipped, the current toggles are kept and rebel.<id> keys fall through to custom
        // properties.
        pluginEnablement.clear();
        Properties pluginProperties = PluginUtil.readPluginProperties(jrebelJarFile);
        if (pluginProperties != null) {
          for (Enumeration en = pluginProperties.keys(); en.hasMoreElements(); ) {
            String id = (String) en.nextElement();
            String propKey = "rebel." + id;
            String property = props.getProperty(propKey);
            if (property != null) {
              pluginEnablement.put(id, "true".equals(property));
              props.remove(propKey);
            }
          }
        }
      }

      // load custom properties
      Enumeration<Object> keys = props.keys();
      // Rebuilt from scratch on every load; listeners attached here cannot save because loading is
      // still true.
      customProperties.clear();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        // The version marker written by save is skipped so it does not show up as a user property.
        if (!HIDDEN_PROPERTIES.contains(key)) {
          newCustomProperty(key, props.getProperty(key));
        }
      }

    } finally {
      loading = false;
    }
  }

  /**
   * Maps old dashed plugin property names to their underscore forms
   * @param props properties with old names
   * @return properties with new names
   */
  private Properties replaceDashesWithUnderscore(Properties props) {
    // Only three known dashed keys are renamed, e.g. rebel.log4j-plugin=false becomes
    // rebel.log4j_plugin=false; every other key, including other -plugin keys, is copied
    // unchanged.
    Properties result = new Properties();
    for (Map.Entry e : props.entrySet()) {
      if (e.getKey().toString().endsWith("-plugin")) {
        if (e.getKey().equals("rebel.log4j-plugin")) {
          result.put("rebel.log4j_plugin", e.getValue());
        } else if (e.getKey().equals("rebel.struts1-plugin")) {
          result.put("rebel.struts1_plugin", e.getValue());
        } else if (e.getKey().equals("rebel.struts2-plugin")) {
          result.put("rebel.struts2_plugin", e.getValue());
        } else {
          result.put(e.getKey(), e.getValue());
        }
      } else {
        result.put(e.getKey(), e.getValue());
      }
    }
    return result;
  }
}
