/*
 * Opens a color chooser seeded with getColor; a chosen color is stored and the whole UI repainted,
 * while cancel (null) changes nothing.
 */
package IDE.Configuration;

import IDE.Main;

import java.awt.Color;

import javax.swing.JColorChooser;

public abstract class AbstractColorAction extends AbstractIDEAction
{
    private String name;

    public AbstractColorAction(String name)
      {
        super(name);
        this.name=name;
      }

    public void doWork()
    {
        Color color=JColorChooser.showDialog(null,name,getColor());
        if (color!=null)
        {
          setColor(color);
          Main.repaintEverything();
        }
      }

    protected abstract Color getColor();
    protected abstract void setColor(Color newcolor);
}
