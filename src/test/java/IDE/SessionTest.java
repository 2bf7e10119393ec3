/*
 * Checks that session state and preferences persist across two separate IDE processes that share a
 * temporary home directory. run launches SessionRun in a fresh JVM with the current class path and
 * user.home pointed at that directory, and returns its combined output. Between the two runs, the
 * test rewrites the saved settings file by hand.
 */
package IDE;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

public class SessionTest {
  private static String run(File home, String... args) throws Exception {
    // Five fixed slots (java, -cp, class path, user.home, main class) come before the phase
    // arguments.
    String[] command = new String[5 + args.length];
    command[0] = System.getProperty("java.home") + "/bin/java";
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = "-Duser.home=" + home;
    command[4] = "IDE.SessionRun";
    System.arraycopy(args, 0, command, 5, args.length);
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
    StringBuilder out = new StringBuilder();
    // The output is read to end of stream before waitFor, so the child cannot block on a full
    // pipe.
    for (String line; (line = r.readLine()) != null;) out.append(line).append('\n');
    p.waitFor();
    return out.toString();
  }

  /** An open document with its cursor, a changed preference and a cleared key binding survive a restart. */
  @Test
  public void sessionAndPreferenceSurviveRestart() throws Exception {
    File home = Files.createTempDirectory("lispide-session").toFile();
    File file = new File(home, "a.lisp");
    FileWriter w = new FileWriter(file);
    w.write("(a)\n(b c)\n");
    w.close();
    run(home, "first", file.getPath());
    File settings = new File(home, ".lispide.xml");
    // a value on a line of its own, as an edit by hand leaves it
    String xml = new String(Files.readAllBytes(settings.toPath()), "ISO-8859-1");
    // The stored "native" browser value is replaced with "firefox" after a newline and a space.
    // The expected helpbrowser=firefox shows that this whitespace does not reach the loaded value.
    Files.write(settings.toPath(), xml.replace(">\"native\"<", ">\n \"firefox\"<").getBytes("ISO-8859-1"));
    String out = run(home, "second");
    // out is passed as the assertion message, so a failure shows the child's whole output.
    assertTrue(out, out.contains("restored " + file.getCanonicalPath() + " at 5 lineNumbering=true shown=true ctrl-w bound=false helpbrowser=firefox"));
  }
}
