/*
 * Base pane for a running process: it shows the process output in an editor and collects the
 * command the user types after it. Subclasses set interaction and move endPositionOutput to the
 * end of each output chunk with moveToEnd. findLastCommand parses the text after that offset into
 * code elements and joins them if all are complete; otherwise findLastCommandFromEnd searches
 * backwards from the end of the document for the last complete top-level element. The static
 * command history is shared by all panes; chooseCommand offers it in a list, and saveState writes
 * it as a series of addCommandToHistory calls.
 */
package IDE.Interaction;

import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeElementVector;
import IDE.CodeEditor.CodePane;
import IDE.CodeEditor.LeafVector;
import IDE.CodeEditor.Parser.Parser;
import IDE.Configuration.Mode;
import IDE.Configuration.XMLConfigClass;
import IDE.Configuration.XMLConfigMethod;
import IDE.Main;
import IDE.WorkArea.ListOfChoices;

import java.awt.Point;
import java.io.Writer;

import javax.swing.SwingUtilities;

/**
 * The interaction pane of the IDE
 * Reads and sends data on the selected inteface
 * Parses the data
 */
public abstract class AbstractInteractionPane extends CodePane {
	// The end position of the output in the buffer
	protected int endPositionOutput;
	// The interface to the process
	protected IInteraction interaction;
	
	/**
	 * These signal names are only passed on through signalProcess; the IInteraction implementation
	 * decides what each one does.
	 */
	public final static String SIGINT  = "-SIGINT";
	public final static String SIGSTOP = "-SIGSTOP";
	public final static String SIGCONT = "-SIGCONT";
	public final static String SIGQUIT = "-SIGQUIT";
	public final static String SIGKILL = "-SIGKILL";
	/**
	 * Static, so commands sent from any pane land in one shared history.
	 */
	private static CommandHistory commandHistory = new CommandHistory();


	
	// Creates the interaction pane with the online process
	public AbstractInteractionPane(Parser interactionparser) {
    super(interactionparser);
    getEditor().setMode(Mode.getMode("interaction"));
	}
	
	// Signal function
	public void signalProcess(String command) {
		interaction.signalProcess(command);
	}
	
	// Add command to the command history, which can be reused
	static public void addCommandToHistory(String command){
		// A multi-line command is stored as a single line, and blank commands are dropped: "
		// (foo\n  1)\n" becomes "(foo   1)".
		command = removeWhiteSpaceFromBeginEnd(command);
		if (command.length() > 0){
		  commandHistory.addCommand(command);
		}
	}
	
	// replace /r, /n, /t, ' ' with ' ' and remove them from the begin and end of the string
	private static String removeWhiteSpaceFromBeginEnd(String command) {
		// Each whitespace character becomes one space without collapsing runs; only the outer
		// spaces are then trimmed.
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < command.length(); i++){
			char c = command.charAt(i);
			if (c == '\n' || c == '\r' || c == '\t' || c == ' '){
				out.append(' ');
			}
			else{
				out.append(c);
			}
		}
		return out.toString().trim();
	}

	
	/**
	 * Opens a window with a list of the previous executed commands
	 * One of these commands can be chosen to inserted in the edit window
	 */
	public void chooseCommand() {
    CodeEditor editor = getEditor();
    Point pos = null;
    if (editor == null) {
    	pos = null;
    } else {
      // The list opens at the text cursor, converted to screen coordinates; when there is no
      // editor, pos stays null.
      pos = editor.getAbsolutePoint(editor.cursor.cursorOffset());
      SwingUtilities.convertPointToScreen(pos, Main.frame);
    }
    // The history is shown in reverse of its stored order; a null result means no entry was chosen
    // and nothing is inserted.
    String s = (String)ListOfChoices.showList("Command History", commandHistory.reverse(), pos);
    if (s != null) {
      insertCommand(s);
    }
	}
	
  protected String findLastCommand() {
    CodeDocument doc = getEditor().getDocument();
    LeafVector leafs = doc.getLeafs();
    Parser parser = doc.getParser();
	  // When nothing has been typed after the last output, the command is searched backwards from
	  // the document's end.
	  if (doc.length() <= endPositionOutput) {
	  	return findLastCommandFromEnd();
	  } else {
	  	int ileaf = doc.getIndexLeafAt(endPositionOutput);
	  	if (ileaf < -1) {
	  		return null;
	  	} else {
	  		CodeElementVector elements = new CodeElementVector();
	  		int m = leafs.size();
	  		// parseElement returns the next leaf index to parse, so this loop parses the leaves
	  		// from the output end up to the last leaf.
	  		while (ileaf < m) {
	  			ileaf = parser.parseElement(ileaf, elements);
	  		}
	  		StringBuffer sb = new StringBuffer();
	  		m = elements.size();
	  		for (int i = 0; i < m; i++) {
	  			// Any unfinished element means the typed text is not yet a whole command, so the
	  			// backward search decides instead.
	  			if (elements.codeElementAt(i).isComplete() == false) {
	  				return findLastCommandFromEnd();
	  			}
	  			// All complete elements after the output are joined, so several expressions typed
	  			// together are sent as one string.
	  			sb.append(elements.codeElementAt(i).getString(doc));
	  		}
	  		return sb.toString();
	  	}
	  }
	}
	
	/**
	 * Skips trailing whitespace leaves; if the last real leaf already belongs to a top-level
	 * element, that element is returned when complete and null otherwise. If not, it re-parses
	 * from the end of the nearest earlier top-level element up to that leaf.
	 */
	private String findLastCommandFromEnd() {
    CodeDocument doc = getEditor().getDocument();
    LeafVector leafs = doc.getLeafs();
    Parser parser = doc.getParser();
    if (leafs.size() == 0) {
    	return null;
    }
    int ileaf = leafs.size() - 1;
    while ((ileaf >= 0) && parser.isWhiteSpace(leafs.leafAt(ileaf).getSeparatorChar())) {
      ileaf--;
    }
    if ( ileaf >= 0 && ileaf < leafs.size() ) {
      int inonwhite = ileaf;
      CodeElement element = doc.getToplevelElementAt(leafs.leafAt(ileaf).begin());
      if (element != null) {
      	if (element.isComplete()) {
      		return element.getString(doc);
      	} else {
      		return null;
      	}
      }
      // Walks back to the nearest leaf that already belongs to a parsed element.
      while((ileaf >= 0) && leafs.leafAt(ileaf).getParent() == null) {
    	  ileaf--;
      }
      // Clamped so that, when no leaf has a parent, the lookup below uses the first leaf.
      ileaf = Math.max(0, ileaf);
      element = leafs.leafAt(ileaf).getTopParent();
      if (element == null) {
      	ileaf = 0;
      } else {
      	// Parsing restarts at the leaf where the last parsed top-level element ends.
      	ileaf = doc.getIndexLeafAt(element.end());
      }
    	CodeElementVector elements = new CodeElementVector();
    	while (ileaf <= inonwhite) {
    		ileaf = parser.parseElement(ileaf, elements);
    	}
    	int m = elements.size();
    	// A result is returned only when at least two elements were parsed and the last one is
    	// complete.
    	if (m > 1) {
    		element = elements.codeElementAt(m - 1);
    		if (element.isComplete()) {
          return element.getString(doc);
    		}
    	}
    }
    return null;
	}

  public void moveToEnd() {
  	getEditor().cursor.moveToEnd();
    // Records the end of the output, so findLastCommand treats only the text typed after this
    // point as the command; moveCursorToEnd leaves it unchanged.
    endPositionOutput = getEditor().cursor.cursorOffset();
  }
  
  public void moveCursorToEnd() {
  	getEditor().cursor.moveToEnd();
  }
  
  /**
   * Each stored command becomes one addCommandToHistory call element, in stored order; nothing is
   * written when the history is null.
   */
  public static void saveState(Writer writer) {
    XMLConfigClass myClass = new XMLConfigClass("IDE.Interaction.AbstractInteractionPane");
    if (commandHistory != null) {
    	int max = commandHistory.size();
      for (int i = 0; i < max; i++) {
        XMLConfigMethod myMethod = new XMLConfigMethod("addCommandToHistory");
        myMethod.addArgument((String)commandHistory.elementAt(i));
        myClass.addMethod(myMethod);
      }
      myClass.serialize(writer);
    }
  }

public abstract IInteraction getInteraction();

public abstract void enableDebugging(String code);

public abstract void enableDebugging(CodeEditor editor);

public abstract void disableDebugging(CodeEditor editor);

public abstract void cleanup();

/**
 * Receives a command given from outside the pane, not one typed into its editor.
 */
public abstract boolean executeCommand(String command);

/**
 * Called when Enter is pressed; the result tells whether the key was handled.
 */
public abstract boolean processEnter();

public abstract void insertCommand(String command);

public abstract String getName();

	
}
