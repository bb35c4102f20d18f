package org.zeroturnaround.jrebel.client.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.zeroturnaround.jrebel.client.TestSupport.JREBEL_JAR;
import static org.zeroturnaround.jrebel.client.TestSupport.PLUGINS_DIR;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zeroturnaround.jrebel.client.TestSupport;

import com.talnolio.jrebel.conf.bus.plugin.PluginInfoImpl;

public class JRebelConfigurationTest {

  private JRebelConfiguration config;
  private TestSupport.Adapter adapter;

  @Before
  public void setUp() {
    adapter = TestSupport.Adapter.install();
    config = JRebelConfiguration.getDefault();
    config.getConfigurationFile().delete();
    config.reinit(JREBEL_JAR);
  }

  @After
  public void tearDown() {
    config.getConfigurationFile().delete();
    config.reinit(JREBEL_JAR);
  }

  private static PluginInfoImpl plugin(String id) {
    PluginInfoImpl info = new PluginInfoImpl();
    info.setId(id);
    info.setEnabledByDefault(true);
    return info;
  }

  @Test
  public void readsOptionsPluginsAndCustomPropertiesFromTheFile() throws Exception {
    FileUtils.writeStringToFile(config.getConfigurationFile(), "rebel.properties.version=2\n"
        + "rebel.log=trace\nrebel.disable_update=true\nrebel.stats.time=30\n"
        + "rebel.plugins=" + new File(PLUGINS_DIR, "struts2_plugin.jar") + "," + new File(PLUGINS_DIR, "tomcat_plugin.jar") + "\n"
        + "rebel.struts2-plugin=false\nrebel.spring_plugin=false\nmy.custom=value\n", "ISO-8859-1");

    config.reinit(JREBEL_JAR);

    assertEquals(LogLevel.TRACE, config.logLevel().getValue());
    assertEquals(Boolean.FALSE, config.updateChecksEnabled().getValue());
    assertEquals(Integer.valueOf(30), config.avgRedeployTime().getValue());
    List<CustomPlugin> custom = config.getCustomPlugins();
    assertEquals("struts2_plugin", custom.get(0).getInfo().getId());
    assertFalse(custom.get(0).enabled);
    assertTrue(custom.get(1).enabled);
    assertFalse(config.isPluginEnabled(plugin("spring_plugin")));
    assertTrue(config.isPluginEnabled(plugin("core_plugin")));
    assertEquals(1, config.getCustomProperties().size());
    assertEquals("value", config.getCustomProperty("my.custom"));
    assertEquals(0, adapter.saves);
  }

  @Test
  public void changesAskTheAdapterToSaveAndSavedValuesReadBack() throws Exception {
    config.logLevel().setValue(LogLevel.DEBUG);
    config.updateChecksEnabled().setValue(false);
    Property property = config.addCustomProperty("my.custom", "1");
    property.setValue("2");
    config.setPluginEnabled("spring_plugin", false);
    assertEquals(5, adapter.saves);

    config.save();
    config.logLevel().setValue(LogLevel.OFF);
    config.reinit(JREBEL_JAR);

    assertEquals(LogLevel.DEBUG, config.logLevel().getValue());
    assertEquals(Boolean.FALSE, config.updateChecksEnabled().getValue());
    assertEquals("2", config.getCustomProperty("my.custom"));
    assertFalse(config.isPluginEnabled(plugin("spring_plugin")));
    assertNull(config.getCustomProperty("rebel.log"));
  }
}
