package IDE.Configuration;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Settings of the IDE. Every field is public static so that the saved configuration can set it
 * back by reflection.
 */
public class Configuration
{
  public static String IDEName = "Lisp IDE";
  public static String IDEVersion = "1.0";

  /** Folder of debugger.lisp, the manual and the generated files; working directory of Lisp. */
  public static String installDirectory = new File(System.getProperty("ide.install", "target/install")).getAbsolutePath();
  /** File loaded by every Lisp at its start, "" for none. */
  public static String lispStartupFile = "";
  /** "native" shows help in the built-in viewer, anything else is a browser command. */
  public static String helpbrowser = "native";

  public static Font font = new Font("Monospaced", Font.PLAIN, 12);
  public static Font commentFont = new Font("Monospaced", Font.ITALIC, 12);
  public static Font explorerFont = new Font("SansSerif", Font.PLAIN, 12);

  public static Color colorForeground = Color.black;
  public static Color colorBackground = Color.white;
  public static Color colorCursor = Color.red;
  public static Color colorHook = new Color(180, 240, 240);
  public static Color colorSearch = Color.yellow;
  public static Color colorSelected = new Color(153, 153, 204);
  public static Color colorHint = new Color(255, 255, 204);
  public static Color colorComment = new Color(0, 128, 0);
  public static Color colorString = new Color(160, 0, 0);
  public static Color colorCharacter = new Color(140, 0, 140);
  public static Color colorKeyword = Color.blue;
  public static Color colorVariable = new Color(0, 128, 128);
  public static Color colorCaller = new Color(0, 0, 128);
  public static Color colorQuote = new Color(150, 75, 0);
  public static Color colorBackQuote = new Color(150, 75, 0);
  public static Color colorArray = new Color(0, 100, 0);
  public static Color colorEndline = Color.lightGray;
  public static Color colorBreakpoint = Color.pink;
  public static Color colorNextStop = Color.orange;
  public static Color colorExecutingCode = new Color(150, 255, 150);
  public static Color colorExecutedCode = new Color(220, 240, 220);
  public static Color colorProfiling = new Color(255, 170, 255);

  public static int tabwidth = 8;
  public static int maxLineLength = 80;
  public static int blinkingRate = 500;
  public static int hoverTimeout = 1000;
  public static int timeoutStopProcess = 5000;

  public static boolean lineNumbering = false;
  public static boolean highligthList = true;
  public static boolean characterCompletion = true;
  public static boolean instrumentCheckError = false;
  public static boolean instrumentDebugAfter = false;
  public static boolean clispBug = false;

  private static Hashtable icons = new Hashtable();

  /**
   * Loads /images/fileName from the class path; a missing image gives an empty icon, never null.
   */
  public static synchronized ImageIcon getIcon(String fileName)
  {
    ImageIcon icon = (ImageIcon)icons.get(fileName);
    if (icon == null)
    {
      URL url = Configuration.class.getResource("/images/" + fileName);
      icon = url == null ? new ImageIcon() : new ImageIcon(url);
      icons.put(fileName, icon);
    }
    return icon;
  }

  /**
   * Writes every setting; colours as one RGB int, fonts as name, style and size. The names and
   * the install directory are not settings and are left out.
   */
  public static void saveConfiguration(Writer writer)
  {
    XMLConfigClass cls = new XMLConfigClass(Configuration.class.getName());
    Field[] fields = Configuration.class.getFields();
    for (int i = 0; i < fields.length; i++)
    {
      String name = fields[i].getName();
      if (name.startsWith("IDE") || name.equals("installDirectory")) continue;
      Object value;
      try
      {
        value = fields[i].get(null);
      }
      catch (IllegalAccessException e)
      {
        continue;
      }
      if (value instanceof Integer)
        cls.addField(new XMLConfigField(name, ((Integer) value).intValue()));
      else if (value instanceof Boolean)
        cls.addField(new XMLConfigField(name, ((Boolean) value).booleanValue()));
      else if (value instanceof String)
        cls.addField(new XMLConfigField(name, (String) value));
      else if (value instanceof Color)
      {
        XMLConfigObject color = new XMLConfigObject("java.awt.Color");
        color.addArgument(((Color) value).getRGB());
        cls.addField(new XMLConfigField(name, color));
      }
      else if (value instanceof Font)
      {
        Font f = (Font) value;
        XMLConfigObject font = new XMLConfigObject("java.awt.Font");
        font.addArgument(f.getName());
        font.addArgument(f.getStyle());
        font.addArgument(f.getSize());
        cls.addField(new XMLConfigField(name, font));
      }
    }
    cls.serialize(writer);
  }
}
