/*
 * Stops macro recording when the action fires, then asks through the instruction field for a macro
 * name; the answer decides whether the recording is named or aborted.
 */
package IDE.Recording;

import IDE.Configuration.AbstractManagedAction;
import IDE.Messaging.InstructionField;
import IDE.Messaging.StringQuestion;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * There are two ways to stop recording: abort or save and ask the
 * name of the macro.
 */

public class StopRecordingAction extends AbstractManagedAction {
  static
   {
    // Registered once when the class loads, under the key actionPerformed asks for: a null answer
    // aborts the recording, empty text does nothing, and any other text names it.
    InstructionField.addQuestion("askstoprecording",new StringQuestion("Name macro")
     {
     public void processEnter(String text)
      {
      if (text == null)
       Recording.abortRecording();
      else if (text.length() != 0)
       Recording.stopRecording(text);
      }
     });
   }
  public StopRecordingAction(String name)
   {
   super(name);
   }
  public StopRecordingAction(String name,ImageIcon icon)
   {
   super(name,icon);
   }
  public void actionPerformed(ActionEvent event)
   {
   Recording.stopRecording();
   InstructionField.ask("askstoprecording");
   }
  }
