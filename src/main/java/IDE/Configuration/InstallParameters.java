/*
 * Holds install settings in static fields: the install and source directories and the clisp and
 * cmucl command strings. Each is null until its setter runs, and each getter returns the last
 * value set, unchecked.
 */
package IDE.Configuration;

public class InstallParameters
{
  private static String installdir = null;
  private static String sourcedir  = null;
  private static String clispcommand = null;
  private static String cmuclcommand = null;

  public static void setInstallDir(String s)
  {
    installdir = s;
  }

  public static void setSourceDir(String s)
  {
    sourcedir = s;
  }

  public static void setClispCommand(String s)
  {
    clispcommand = s;
  }

  public static void setCmuclCommand(String s)
  {
    cmuclcommand = s;
  }

  public static String getInstallDir()
  {
    return installdir;
  }

  public static String getSourceDir()
  {
    return sourcedir;
  }

  public static String getClispCommand()
  {
    return clispcommand;
  }

  public static String getCmuclCommand()
  {
    return cmuclcommand;
  }

}
