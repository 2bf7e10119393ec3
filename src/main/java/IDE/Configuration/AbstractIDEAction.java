/*
 * Common base for IDE actions: each trigger is recorded, messages are cleared, the subclass's
 * doWork runs, then focus returns to the current editor unless releaseFocus is false.
 */
package IDE.Configuration;

import IDE.Main;
import IDE.Messaging.MessageHandler;
import IDE.Recording.IRecordable;
import IDE.Recording.Recording;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public abstract class AbstractIDEAction extends AbstractManagedAction implements IRecordable
{
/**
 * Subclasses set this false to leave focus where doWork puts it.
 */
protected boolean releaseFocus=true;
public AbstractIDEAction(String name)
  {
    super(name);
  }

public AbstractIDEAction(String name,ImageIcon icon)
  {
    super(name,icon);
  }

public void actionPerformed(ActionEvent event)
  {
    Recording.recordActionEvent(this);
    MessageHandler.clear();
    doWork();
    if (Main.currentEditor()!=null && releaseFocus)
      Main.currentEditor().requestFocus();
  }

public boolean restoreState() {
  return true;
}

public abstract void doWork();
}
