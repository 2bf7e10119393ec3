package IDE.LispScripting;

import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodePane;
import IDE.CodeEditor.Parser.LispParser;
import IDE.Configuration.AbstractIDEAction;
import IDE.Configuration.AbstractManagedAction;
import IDE.Configuration.KeySequence;
import IDE.Configuration.Mode;
import IDE.Interaction.Interactions;
import IDE.LispConnection.LispObject;
import IDE.Main;
import IDE.Messaging.IQuestion;
import IDE.Messaging.InstructionField;
import IDE.Messaging.MessageHandler;
import IDE.Messaging.NumberQuestion;
import IDE.Messaging.StringQuestion;
import IDE.WorkArea.WorkArea;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

/**
 * All methods to be called from Lisp Code
 */
public class LispIDEMethods {

  /**
   * Only static entry points for Lisp code; no instances are created.
   */
  private LispIDEMethods() { }

  /**
   * Return the currently active editor
   */
  public static CodeEditor getCurrentEditor() {
    return Main.currentEditor();
  }

  /**
   * Return the editor in the work area for the filename
   */
  public static CodeEditor getEditorByName(String filename) {
    return WorkArea.getEditorForLongName(filename);
    }

  /**
   * Set the cursor of editor
   */
  public static void setCursor(CodeEditor editor, Long position) {
      // Positions come in as Long and are narrowed with intValue; values beyond int range wrap.
      editor.cursor.setCursor(position.intValue());
  }

  /**
   * the offset in the source of the cursor
   */
    public static int getCursorOffset(CodeEditor editor) {
	return editor.cursor.cursorOffset();
    }

  /**
   * execute an action
   */
  public static void executeAction(String actionname) {
    AbstractManagedAction action = Mode.getAction(actionname);
    // An unknown action name is ignored. The action receives a null event, so it must not rely on
    // one.
    if (action != null) action.actionPerformed(null);
  }

  /**
   * ask string from user, and process through function
   */
  public static void askStringQuestion(String guidetext, final LispObject function) {
    IQuestion question = new StringQuestion(guidetext) {
	public void processEnter(String answer) {
	  try {
	    // The answer is passed as the single argument of the Lisp function. Failures are reported
	    // only as a warning.
	    function.getLispConnection().callLisp(function, new Object[] { answer }, false);
	  } catch (Exception e) {
	    MessageHandler.warn("Error calling LISP from within string question");
	  }
	}
      };
    InstructionField.ask(question);
  }

  /**
   * ask number from user, and process through function
   */
  public static void askNumberQuestion(String guidetext, final LispObject function) {
    IQuestion question = new NumberQuestion(guidetext) {
	public void processEnter(int answer) {
	  try {
	    // The int is boxed before being handed to Lisp as the only argument.
	    function.getLispConnection().callLisp(function, new Object[] { new Integer(answer) }, false);
	  } catch (Exception e) {
	    MessageHandler.warn("Error calling LISP from within number question");
	  }
	}
      };
    InstructionField.ask(question);
  }

  /**
   * Returns length characters starting at position.
   */
  public static String getText(CodeEditor editor, Long position, Long length) {
    return editor.getDocument().getString(position.intValue(), length.intValue());
  }

  /**
   * create action using function as a callback
   */
  public static AbstractIDEAction createAction(String name, String shortdescription, String longdescription, final LispObject function) {
    // Same as the icon overload, with no icon.
    return createAction(name,shortdescription, longdescription, null, function);
  }


  /**
   * create action using function as a callback
   */
  public static AbstractIDEAction createAction(String name, String shortdescription, String longdescription, ImageIcon icon, final LispObject function) {
    AbstractIDEAction action;
    // Both branches behave the same and call the Lisp function with no arguments. They differ only
    // in the superclass constructor.
    if (icon == null) {
      action =  new AbstractIDEAction(name) {
	  public void doWork() {
	    try {
	      function.getLispConnection().callLisp(function, new Object[] {}, false);
	    } catch (Exception e) {
	      MessageHandler.warn("Error calling LISP action function");
	    }
	  }
	};
    } 
    else {
      action =  new AbstractIDEAction(name,icon) {
	  public void doWork() {
	    try {
	      function.getLispConnection().callLisp(function, new Object[] {}, false);
	    } catch (Exception e) {
	      MessageHandler.warn("Error calling LISP action function");
	    }
	  }
	};
    }
    // Registering the action under its name lets the menu, popup, toolbar and key-binding methods
    // below refer to it by that string.
    Mode.addAction(name, shortdescription, longdescription, action);
    return action;
  }

  /**
   * create a new mode that is a copy of the given mode
   */
  public static void copyMode(String mode, String name) {
    Mode.getMode(mode).createCopy(name);
  }

  /**
   * add an action to a menu of a mode
   */
  public static void addActionToMenu(String mode, String action, String menu) {
    Mode.getMode(mode).addActionToMenu(menu, action);
  }

  /**
   * add a separator to the menu of mode
   */
  public static void addSeparatorToMenu(String mode, String menu) {
    Mode.getMode(mode).addSeparatorToMenu(menu);
  }

  /**
   * add a checkbox to the menu of a mode
   */
  public static void addCheckBoxToMenu(String mode, String action, String menu, Boolean enabled) {
    Mode.getMode(mode).addCheckboxToMenu(menu, action, enabled);
  }

  /**
   * add a separator to the popup menu of a mode
   */
  public static void addSeparatorToPopupMenu(String mode, String menu) {
    Mode.getMode(mode).addSeparatorToPopup(menu);
  }

    /**
     * bind an action to a popupmenu
     */
    public static void addActionToPopupMenu(String mode, String action, String menu) {
	// An empty menu name puts the action straight into the popup instead of into a named menu.
	if (menu.length() > 0) 
	    Mode.getMode(mode).addActionToPopup(menu, action);
	else 
	    Mode.getMode(mode).addActionToPopup(action);
    }

  /**
   * create a key sequence
   */
  public static KeySequence createKeySequence(Object[] keysequence) {
    // Each element must be a two-element Object[] of Longs, e.g. two keystrokes give an int[2][2].
    try {
      int m = keysequence.length;
      int[][] intkeystrokes = new int[m][2];
      for (int i=0; i<m;i++) {
  	Object[] keystroke = (Object[]) keysequence[i];
  	intkeystrokes[i][0] = ((Long) keystroke[0]).intValue();
  	intkeystrokes[i][1] = ((Long) keystroke[1]).intValue();
      }
      return new KeySequence(intkeystrokes);
    } catch (Exception e) {
      MessageHandler.warn("Error creating keysequence "+e.getMessage());
      return null;
    }
  }

  /**
   * bind an action to a key sequence
   */
  public static void bindActionToKeySequence(String mode, String action, KeySequence keysequence) {
    Mode.getMode(mode).bindActionToKeySequence(action, keysequence);
  }

  /**
   * add a button for an action to a toolbar
   */
  public static void addButton(String toolbar, String mode, String action) {
    Mode.getMode(mode).addButton(toolbar, action);
  }

  /**
   * Set the current editor
   */
  public static void setCurrentEditor(CodeEditor editor) {
    Main.setCurrent(editor);
  }

  /**
   * Create a editor
   */
  public static CodeEditor createEditor() {
    CodePane pane  = new CodePane(new LispParser(true));
    return pane.getEditor();
  }

  /**
   * Create a editor for filename
   */
  public static CodeEditor createEditor(String filename) {
    File file = new File(filename);
    CodePane pane = CodePane.createCodePane(new LispParser(true), file);
    return pane.getEditor();
  }

  /**
   * Create a icon for filename
   */
  public static ImageIcon createIcon(String filename) {
    return new ImageIcon(filename);
  }

  /**
   * insert a text at position
   */
  public static void insertText(CodeEditor editor, Long position, String text) {
    editor.insertStringAt(text, position.intValue());
  }

  /**
   * remove a text at position
   */
  public static void removeText(CodeEditor editor, Long position, Long length) {
    editor.remove(position.intValue(), length.intValue());
  }

  /**
   * search the editor with regular expression. Return a matcher over the content.
   */
  public static Matcher regularExpressionSearch(CodeEditor editor, String regexp, Boolean casesensitive) {
      CodeDocument document = editor.getDocument();
      // The matcher runs over a String snapshot of the document. Edits made afterwards are not
      // seen by it.
      String  content = document.getString(0, document.length());
      Pattern pattern;
      if (casesensitive.booleanValue()) 
	  pattern = Pattern.compile(regexp);
      else
	  pattern = Pattern.compile(regexp,Pattern.CASE_INSENSITIVE);
      return pattern.matcher(content);
  }

  /**
   * find next occurence
   */
  public static int matcherFind(Matcher matcher) {
    // Returns the start offset, or -1 when there are no more matches. Each call continues after
    // the previous match.
    if (matcher.find()) {
	return matcher.start();
    } else {
	return -1;
    }
  }

  /**
   * find next occurence
   */
  public static int matcherFind(Matcher matcher, Long position) {
    // find(int) resets the matcher and searches from position. A position outside the content
    // throws IndexOutOfBoundsException.
    if (matcher.find(position.intValue())) {
	return matcher.start();
    } else {
	return -1;
    }
  }

  /**
   * end of last matcher.
   */
  public static int matcherEnd(Matcher matcher) {
    // Throws IllegalStateException unless the last find succeeded.
    return matcher.end();
  }
    
  /**
   * Send command to selected interaction
   */
  public static void sendCommand(String command) {
      // Only the selected interaction receives the command, whether or not it is a Lisp
      // interaction.
      Interactions.getSelectedInteraction().getInteraction().sendCommand(command);
  }

}
