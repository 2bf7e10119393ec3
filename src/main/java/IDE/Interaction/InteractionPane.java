package IDE.Interaction;

import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.Parser.Parser;
import IDE.Configuration.Configuration;
import IDE.Configuration.Mode;
import IDE.Main;
import IDE.Messaging.MessageHandler;
import IDE.WorkArea.WorkArea;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The interaction pane of the IDE
 * Reads and sends data on the selected inteface
 * Parses the data
 */
public class InteractionPane extends AbstractInteractionPane {
	/**
	 * Set only on the event thread in cleanup; the reader thread checks it before each read.
	 */
	private boolean stopreading = false;
	private Vector watchpanes = new Vector();
	private Thread outputThread;

	
	// Creates the interaction pane with the online process
	public InteractionPane(Parser interactionparser, IInteraction interaction) {
	  // The process is started on its own low-priority thread so that a blocking receive never
	  // stalls the UI.
	  super(interactionparser);
	  this.interaction = interaction;
	  this.interaction.setInteractionPane(this);
		Runnable listenForOutput = new Runnable() { 
			public void run() { listenOutput(); }
		};
		outputThread = new Thread(listenForOutput);
		outputThread.setPriority(Thread.MIN_PRIORITY);
		outputThread.start();
	}
  
  public WatchPane createWatchPane() {
    return new WatchPane(this);
  }
  
  public void removeWatchPane(WatchPane watch) {
    watchpanes.remove(watch);
  }

  protected void addWatchPane(WatchPane watchpane) {
  	watchpanes.add(watchpane);
  }
 
  public IInteraction getInteraction() {
  	return interaction;
  }
  
  public String getName() {
  	return interaction.getName();
  }
	
	// Program listening to the output from the process
	private void listenOutput() {
		// The process starts on the reader thread, so startProcess may block without holding up
		// construction; a failure is reported and cleaned up like one of reading.
		try{
			interaction.startProcess();
			while(true){
				if (stopreading) {
					return;
				}
				if (interaction == null) {
					return;
				}
				String output = interaction.receiveErrorAndOutput();
				// Null means the stream ended; the pane then cleans itself up. An exception also
				// reaches cleanup.
				if (output == null) {
					break;
				}
				if (output.length() > 0){
					outputString(output);
				}
			}
		}
		catch (Exception e){
      MessageHandler.report("Error dring start of the process " + e.getMessage(), e);
		}
		cleanup();
	}
	
	// Later: append the string output to the document
	private void outputString(final String output){
		Runnable dowork = new Runnable(){
			public void run(){
			  // Inserts before the document's last character, keeping that final character at the
			  // end; clamped at 0 for an empty document.
			  getEditor().insertStringAt(output, Math.max(0,getEditor().getDocument().length() - 1), false);
			  moveToEnd();
			}
		};
		SwingUtilities.invokeLater(dowork);
	}
	
	// Take the whole last command and send enter to the process
  /**
   * If the cursor is behind a command string, this command is send to the process
   * If is unclear whether the cursor *is* behind a command, do nothing
   * If there is no command at all behind the cursor add a return at the current location
   * @return whether the process has actually received a command!
   */
  public boolean processEnter() {
    String enterstring;
    enterstring = findLastCommand();
    // A missing or unfinished command only gets a newline and is not sent. True is still returned
    // here.
    if (enterstring == null || (enterstring.length() == 1 && enterstring.charAt(0) == '\n')) {
      getEditor().insertCharacter('\n', 0);
      moveCursorToEnd();
      return true;
    }
    else{
      if (enterstring != null){
	// Only when Configuration.clispBug is set, for the multi-line indent case described below.
	if (Configuration.clispBug) {
		enterstring = removeLeadingWhiteSpaces(enterstring);
	}
	// A command that was only whitespace is not sent and false is returned.
	if (enterstring.length() > 0) {
	  addCommandToHistory(enterstring);
	  interaction.sendCommand(enterstring);
	  moveToEnd();
	  return true;
	}
      }
      return false;
    }
  }
	// Bug occurs if command is entered !(defun fun
	// 						   (x)
	//                                                )!
	// with indent and spaces/newlines it goes wrong.
	// first remove the leading whitespace (spaces, tabs, newlines) to fix this
	private String removeLeadingWhiteSpaces(String enterstring) {
		StringBuffer sb = new StringBuffer();
		int j = 0;
		for (j = 0; j < enterstring.length() &&
			(  enterstring.charAt(j) == '\n'
			|| enterstring.charAt(j) == ' '
			|| enterstring.charAt(j) == '\t'
			|| enterstring.charAt(j) == '\r'
		    ); j++) {
		}
		for ( ; j < enterstring.length(); j++) {
			sb.append(enterstring.charAt(j));	
		}
		return sb.toString();
	}


  public void enableDebugging(final CodeEditor editor) {
    Runnable updatedocument = new Runnable() {           
      public void run() {
          editor.setInteraction(interaction);
          editor.setMode(Mode.getMode("debug"));
      }
    };
    // interaction.enableDebugging runs on a background thread; the editor switches to debug mode
    // only if it returns true.
    Thread thread = new Thread(new Runnable() {
      public void run() {
        if (interaction.enableDebugging(editor)) {
          SwingUtilities.invokeLater(updatedocument);
        }
      }
    });
    thread.start();
  }
  
  public void enableDebugging(final String code) {
    // A cloned parser gives the debug pane its own parser state.
    Parser parser = getEditor().getDocument().getParser().cloneParser(true);
    final DebugCodePane pane = new DebugCodePane(parser, code);
    Runnable updatedocument = new Runnable() {
      public void run() {
        CodeEditor editor = pane.getEditor();
        editor.setInteraction(interaction);
        editor.getDocument().setModified(false);
        editor.setMode(Mode.getMode("debug"));
        // The stop-after and new-return-value actions are enabled only when one of the two
        // instrumentation options is on.
        if (Configuration.instrumentDebugAfter || Configuration.instrumentCheckError) {
          Mode.getAction("stopafter").setEnabled(true);
          Mode.getAction("setnewreturnvalue").setEnabled(true);
        } else {
          Mode.getAction("stopafter").setEnabled(false);
          Mode.getAction("setnewreturnvalue").setEnabled(false);
        }
        WorkArea.addPane(pane);
      }
    };
    Thread thread = new Thread(new Runnable() {
      public void run() {
        if (interaction.enableDebugging(pane.getEditor())) {
          SwingUtilities.invokeLater(updatedocument);
        }
      }
    });
    thread.start();
  }
  
  public void disableDebugging(final CodeEditor editor) {
    Runnable updatedocument = new Runnable() {
      public void run() {
          // A pane created just for debugging is closed; an ordinary editor falls back to basic
          // mode.
          if (editor.getCodePane() instanceof DebugCodePane) {
            WorkArea.removeWorkPaneContaining(editor);
            editor.cleanup();
          } else {
          editor.setInteraction(null);
          editor.setMode(Mode.getMode("basic"));
          }
      }
    };
    Runnable removeHighLight = new Runnable() {
      public void run() {
        editor.highlighter.removeHighLight("40breakpoint");
        editor.highlighter.removeHighLight("50nextstop");
        editor.highlighter.removeHighLight("70executedcode");
      }
    };
    // Highlights are cleared before the process is told to stop debugging; the editor mode changes
    // only after it returns.
    Thread thread = new Thread(new Runnable() {
      public void run() {
        SwingUtilities.invokeLater(removeHighLight);
        interaction.disableDebugging(editor);
        SwingUtilities.invokeLater(updatedocument);
      }
    });
    thread.start();
  }
	
	public void cleanup() {
		// Kept because interaction is set to null on the background thread before cleanupPane
		// runs.
		final IInteraction saveinteraction = interaction;
		Runnable cleanupPane = new Runnable() {
			public void run() {
				Main.getWatches().removeWatchPointsForInteraction(saveinteraction);
				for (int i = 0; i < watchpanes.size(); i++) {
					Main.getInteractions().remove((WatchPane)watchpanes.elementAt(i));
				}
				stopreading = true;
				getEditor().getDocument().getParser().stopParsing();	
		    Main.getInteractions().remove(InteractionPane.this);
			}
		};

		Thread thread = new Thread(new Runnable() {
			public void run() {
		    interaction.stopProcess();
		    interaction = null;
		    SwingUtilities.invokeLater(cleanupPane);
			}
		});
    thread.start();
	}
	
	public boolean executeCommand(String command) {
		if (command != null){
		  // Insert the command in the end of the output on the document
		  getEditor().insertStringAt(command + "\n", getEditor().getDocument().length() - 1, false);
		  moveToEnd();

      addCommandToHistory(command);
      interaction.sendCommand(command);
		}
		return true;
	}
  
  public void insertCommand(String command) {
    // Inserts the text without sending it, so the user can edit it before pressing enter.
    getEditor().insertStringAt(command, getEditor().getDocument().length() - 1, false);
    moveCursorToEnd();
  }


  
}
