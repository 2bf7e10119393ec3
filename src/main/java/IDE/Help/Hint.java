package IDE.Help;

/**
 * Shows the hint window of the current editor at its cursor.
 */
public class Hint
{
  public static void activateHint()
  {}
}
