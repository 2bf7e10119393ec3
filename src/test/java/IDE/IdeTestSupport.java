package IDE;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

/**
 * Starts the IDE once per test JVM, as a user does, with user.home in a temporary folder.
 */
public class IdeTestSupport {
  private static boolean started = false;

  public static synchronized void startIDE() throws Exception {
    if (started) return;
    File home = Files.createTempDirectory("lispide-home").toFile();
    System.setProperty("user.home", home.getPath());
    Main.main(new String[0]);
    started = true;
  }

  public static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** Waits until the event queue has run everything posted so far. */
  public static void flush() throws Exception {
    onEdt(new Runnable() { public void run() {} });
  }

  /** The first component of class type inside c, depth first. */
  public static Component find(Container c, Class type) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) return child;
      if (child instanceof Container) {
        Component found = find((Container) child, type);
        if (found != null) return found;
      }
    }
    return null;
  }
}
