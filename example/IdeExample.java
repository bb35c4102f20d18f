/*
 * The IDE's part, in short: it supplies the adapter, opens a jrebel.jar, lists its plug-ins,
 * turns JRebel on in a JVM argument line through its own subclass of JRebel, and shows the
 * licensing status. See README.md for the command that runs it.
 */
import java.io.File;

import org.zeroturnaround.common.args.store.StringArgStore;
import org.zeroturnaround.common.jvm.JavaHomeJVM;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.common.JRebelCommon;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;
import org.zeroturnaround.jrebel.client.licensing.LicensingStatus;
import org.zeroturnaround.jrebel.client.spi.JRebelClientAdapter;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

import com.talnolio.jrebel.conf.bus.plugin.PluginInfo;

/**
 * Reports errors to standard error and drops info messages. Its constructor stores it in the
 * inherited instance field, which is why main builds one first and keeps no reference.
 */
public class IdeExample {

  static class ConsoleAdapter extends JRebelClientAdapter {
    ConsoleAdapter() {
      instance = this;
    }

    /**
     * Saves at once on the calling thread rather than in the background.
     */
    public void asyncSaveConfiguration(JRebelConfiguration config) {
      config.save();
    }

    public void info(String message) {
    }

    public void error(String message) {
      System.err.println(message);
    }

    public void error(Throwable throwable) {
      throwable.printStackTrace();
    }

    public Exception newException(String message) {
      return new Exception(message);
    }
  }

  static class IdeJRebel extends JRebel {
    IdeJRebel(File jarFile) {
      super(jarFile);
    }

    /**
     * Describes the running JVM from java.home and the user's home directory. It asks JRebel for
     * its installation arguments with no progress reporting and merges them into the given line
     * through StringArgStore.
     */
    String enableIn(String vmArgs) throws Exception {
      JavaHomeJVM jvm = new JavaHomeJVM(System.getProperty("java.home"), JRebelCommon.getUserHomeDir());
      return new StringArgStore(vmArgs).apply(getInstallationArgs(jvm, ProgressMonitor.NONE));
    }
  }

  public static void main(String[] args) throws Exception {
    new ConsoleAdapter();
    // args[0] is the jrebel.jar path and args[1] the JVM argument line; with fewer arguments this
    // throws ArrayIndexOutOfBoundsException.
    IdeJRebel rebel = new IdeJRebel(new File(args[0]));

    System.out.println("JRebel " + rebel.getFullVersionString());
    for (PluginInfo plugin : rebel.getPluginInfos()) {
      System.out.println("  plug-in " + plugin.getId() + ": " + plugin.getName());
    }
    System.out.println("JVM arguments: " + rebel.enableIn(args[1]));
    LicensingStatus status = rebel.getLicensing(JRebelConfiguration.getDefault()).getLicensingStatus();
    // An invalid status prints its error field instead of the word valid.
    System.out.println("Licensing: " + (status.isValid() ? "valid" : status.error));
  }
}
