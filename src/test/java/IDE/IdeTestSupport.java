package IDE;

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
}
