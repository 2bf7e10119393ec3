package IDE.Interaction;

import IDE.CodeEditor.CodeEditor;

import javax.swing.SwingUtilities;

/**
 * A watch simply allows to examine
 * at a sampled time the value of a 
 * variable. A watch can also be seen as
 * clone of one interaction.
 */
public class WatchPane extends AbstractInteractionPane {
	
	// The interaction being watched
	private IInteraction interaction;

	/**
	 * The interactionpane being watched
	 */
	private InteractionPane interactionPane;

	/**
	 * The result getting from the interaction
	 */
	private String result;

	/**
	 * Instantiate yourself with the selected editor.
	 */
	protected WatchPane(InteractionPane interactionPane) {
		// Clone the parser of the current interaction
		super(interactionPane.getEditor().getDocument().getParser().cloneParser(true));
		// Get the interaction from this interactionPane
		this.interactionPane = interactionPane;
		// The watch shares the watched pane's interaction, so commands run in the same process.
		this.interaction = interactionPane.getInteraction();
		// Declare myself to the interaction being watched as being his watch
		interactionPane.addWatchPane(this);
	}
	
	/**
	 * Add a watch on the currently parsed function.
	 */
	public void enableDebugging(String functionname){
		interactionPane.enableDebugging(functionname);
	}

	/**
	 * Add a watch on the given location.
	 */
	public void enableDebugging(CodeEditor editor){
		interactionPane.enableDebugging(editor);
	}

	/**
	 * Process the ENTER key.
	 */
	public boolean processEnter(){
		// Run the last command on interaction
		return executeCommand(findLastCommand());
	}

	/**
	 * Clear all watch on the given location.
	 */
	public void disableDebugging(CodeEditor editor){
		interactionPane.disableDebugging(editor);
	}

	/**
	 * Return the interaction the watch listen to.
	 */
	public IInteraction getInteraction(){
		return interaction;
	}

	/**
	 * Return the interactionPane the watch listen to.
	 */
	public InteractionPane getInteractionPane(){
		return interactionPane;
	}

	/**
	 * Return the name of the watch.
	 */
	public String getName() {
		return "Watch "+interactionPane.getName();
	}

	
	/**
	 * Insert the command at the end of the editor.
	 */
	public void insertCommand(String command){
		// The command goes just before the document's last character, which stays last.
		getEditor().insertStringAt(command,getEditor().getDocument().length()-1);
		moveCursorToEnd();
	}

	/**
	 * Executes the specified command. Return TRUE if command succesfully occured.
	 * Commands are executed asynchronously.
	 */
	public boolean executeCommand(final String command) {
		if (command != null) {
			 final Runnable updateContent = new Runnable(){
				 public void run(){
		    			// Add the command to the history
		    			AbstractInteractionPane.addCommandToHistory(command);
		        		// Go to end and insert result
		        		getEditor().insertStringAt("\n"+result ,getEditor().getDocument().length()-1);
		        		moveToEnd();
				 }
			 };
			 Runnable doWork = new Runnable(){
				 public void run(){
					// callProcess blocks, so it runs off the event thread; the result is put in the
					// field on the Swing event thread, just before the editor is updated with it.
					final String output = interaction.callProcess(command);
					SwingUtilities.invokeLater(new Runnable(){ public void run(){ result = output; updateContent.run(); } });
				 }
			 };
			Thread runner = new Thread(doWork);
			runner.start();
			// True means only that the command was started, not that it finished; a null command
			// returns false.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stop the parser of this watch.
	 */
	public void cleanup() {
		// Only this watch's cloned parser is stopped; the shared interaction belongs to the
		// watched pane and keeps running.
		getEditor().getDocument().getParser().stopParsing();
	}

}
