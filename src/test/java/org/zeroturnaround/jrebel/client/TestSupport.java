package org.zeroturnaround.jrebel.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;
import org.zeroturnaround.jrebel.client.spi.JRebelClientAdapter;

public class TestSupport {

  /** The stand-in jrebel.jar that stubs/ builds, its Griffin variant and its plug-in jars. */
  public static final File JREBEL_JAR = new File("stubs/target/jrebel/jrebel.jar").getAbsoluteFile();
  /**
   * Resolved against the working directory, so the tests must run where stubs/target exists.
   */
  public static final File GRIFFIN_JAR = new File("stubs/target/jrebel-griffin/jrebel.jar").getAbsoluteFile();
  public static final File PLUGINS_DIR = new File("stubs/target/plugins").getAbsoluteFile();

  /**
   * Writes an empty jar whose manifest has the given main attributes: name, value, name, value...
   */
  public static File jar(File file, String... attributes) throws IOException {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    // Attributes come in name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on
    // the last name.
    for (int i = 0; i < attributes.length; i += 2) {
      manifest.getMainAttributes().putValue(attributes[i], attributes[i + 1]);
    }
    // The jar holds only the manifest and no other entries.
    new JarOutputStream(new FileOutputStream(file), manifest).close();
    return file;
  }

  /**
   * The adapter that an IDE supplies: this one counts the saves it is asked for and keeps the errors.
   */
  public static class Adapter extends JRebelClientAdapter {
    public int saves;
    public final List<String> errors = new ArrayList<String>();

    public static Adapter install() {
      Adapter adapter = new Adapter();
      // Replaces the shared adapter for all later callers until the next install.
      instance = adapter;
      return adapter;
    }

    public void asyncSaveConfiguration(JRebelConfiguration config) {
      saves++;
    }

    public void info(String message) {
    }

    public void error(String message) {
      errors.add(message);
    }

    public void error(Throwable throwable) {
      errors.add(throwable.toString());
    }

    /**
     * Adapter failures surface as IllegalStateException, which is the type tests catch.
     */
    public Exception newException(String message) {
      return new IllegalStateException(message);
    }
  }
}
