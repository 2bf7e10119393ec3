package Install;

import java.io.File;

/**
 * What differs between operating systems.
 */
public class OsSystem
{
  private static boolean windows = File.separatorChar == '\\';

  /**
   * Path with forward slashes, as Lisp strings and the saved state want it.
   */
  public static String correctPathName(String path)
  {
    if (path == null) return "";
    return windows ? path.replace('\\', '/') : path;
  }

  /**
   * True where processes can be signalled with kill.
   */
  public static boolean processManagementIsPossible()
  {
    return !windows;
  }
}
