/*
 * Contract for a connection to a running process, used by interaction panes and code editors.
 * InteractionPane calls setInteractionPane in its constructor, then startProcess on its reader
 * thread, and then receiveErrorAndOutput in a loop until it returns null. Its cleanup calls
 * stopProcess. Debugging, stepping, profiling and value lookups take the CodeEditor they act on,
 * and watch points are tied to WatchNode objects.
 */
package IDE.Interaction;

import IDE.CodeEditor.CodeEditor;
import IDE.Watch.WatchNode;

import java.util.LinkedList;

import javax.swing.ImageIcon;

/** 
 * Interface to a connection to a (online) process.
**/

public interface IInteraction {

	public abstract String callProcess(String toSendOnRightPort);
	
  public abstract LinkedList watchExpression(String expression);
	
	public abstract void sendCommand(String command);
	
	/**
	 * The reader loop stops at null and shows nothing for an empty string.
	 */
	public abstract String receiveErrorAndOutput();
	
	public abstract void startProcess();
	
	public abstract void stopProcess();
	
	// Prepare this connection for debugging
	public abstract boolean enableDebugging(CodeEditor editor);
	
	/**
	 * InteractionPane calls this off the event thread, after queuing the breakpoint highlight
	 * removal and before resetting the editor's mode.
	 */
	public abstract void disableDebugging(CodeEditor editor);
	
	public abstract void toggleBreakpoint(CodeEditor editor);
	
	public abstract void toggleConditionalBreakpoint(CodeEditor editor);
	
	public abstract void stepInto(CodeEditor editor);
	
	public abstract void stepOver(CodeEditor editor);
	
	public abstract void stopAt(CodeEditor editor);
	
	public abstract void stopAfter(CodeEditor editor);
	
	public abstract void setNewReturnValue(CodeEditor editor);
	
	public abstract void continueExecution(CodeEditor editor);
	
	/**
	 * ValueWindow calls this from a timer thread with a document offset; a null return shows no
	 * popup.
	 */
	public abstract String getValueLeaf(CodeEditor editor, int position);
	
  public abstract ImageIcon getTypeIcon(int nr);
  
  public abstract String getTypeString(int nr);
	
	public abstract void goToFuture(CodeEditor editor);
	
	public abstract void goToPast(CodeEditor editor);

	public abstract void startProfiling(CodeEditor editor);
	
	public abstract void stopProfiling(CodeEditor editor);

  /**
   * The pane passes the signal string through, such as the SIG constants of
   * AbstractInteractionPane.
   */
  public abstract void signalProcess(String signal);
	
	public abstract void loadEditor(CodeEditor editor);
	
	public abstract void compileEditor(CodeEditor editor);
	
	public abstract String getName();
	
	public abstract void setCurrentDirectory(String directory);
  
  public abstract void setInteractionPane(InteractionPane interactionPane);
  
  public abstract void setWatchPoint(WatchNode node, String code);
  
  public abstract void changeWatchPoint(WatchNode node, String code);
  
  public abstract void removeWatchPoint(WatchNode node);

}
