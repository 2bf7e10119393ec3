package IDE.Interaction;

import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodePane;
import IDE.CodeEditor.Parser.Parser;
import IDE.Configuration.Configuration;
import IDE.Configuration.XMLConfigClass;
import IDE.Configuration.XMLConfigField;
import IDE.Configuration.XMLConfigMethod;
import IDE.Configuration.XMLConfigObject;
import IDE.IIDEAddin;
import IDE.Main;
import IDE.Utilities.Util;

import Install.OsSystem;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Tabbed pane which contains all the interactions, but also all the watches.
 */
public class Interactions extends JTabbedPane implements ChangeListener, MouseListener,IIDEAddin{

    /**
     * The global working directory
     */
    static public String currentDirectory = System.getProperty("user.dir");
    
    /**
     * A reference to itself so other can access it.
     */
    static private Interactions interactions;
    
    /**
     * Tell if the interaction has been stopped
     */
    static private boolean interactionStopped = false;

    /** 
     * Create a new tabbedPane.
     */
    public Interactions(int direction) {
    	super(direction);
    	// The static methods of this class all work through this reference, so the most recently
    	// built instance wins, and calling them before any instance exists fails.
    	interactions = this;
        addChangeListener(this);
        addMouseListener(this);
        setFocusable(false);
    }


    /**
     * Select the editor corresponding to a
     * given interaction
     */
    public void selectInteraction(IInteraction wantedinteraction){
    	for (int i=0, size = getComponentCount();i<size;i++){
    		if (getComponentAt(i) instanceof InteractionPane){
    			InteractionPane interactionpane = (InteractionPane)getComponentAt(i);
    			// This compares references and does not stop at a match, so if several panes hold
    			// the same interaction, the last one in tab order ends up selected.
    			if (interactionpane.getInteraction() == wantedinteraction){
    				setSelectedComponent(interactionpane);
    			}
    		}
    	}
    }

    /**
     * Return the selected interaction
     * pane.
     */
    public static InteractionPane getSelectedInteraction(){
    	Component component = interactions.getSelectedComponent();
    	if (component instanceof InteractionPane){
    		return (InteractionPane)component;
    	}else{
    		return null;
    	}
    }

    /**
     * Return the selected watch
     * pane.
     */
    public static WatchPane getSelectedWatch(){
    	Component component = interactions.getSelectedComponent();
    	if (component instanceof WatchPane){
    		return (WatchPane)component;
    	}else{
    		return null;
    	}
    }

    /**
     * Return an array of
     * all the interaction panes.
     */
    public static InteractionPane[] getInteractionPanes(){
    	Vector panes = new Vector();
    	for (int i=0, size = interactions.getComponentCount();i<size;i++){
    		if (interactions.getComponentAt(i) instanceof InteractionPane){
    			panes.addElement(interactions.getComponentAt(i));
    		}
    	}
    	InteractionPane [] result = new InteractionPane[panes.size()];
    	for (int i=0, size = result.length;i<size;i++){
    		result[i] = (InteractionPane)panes.elementAt(i);
    	}
    	return result;
    }

    /**
     * Change the current directory
     * of all interaction in list.
     */
    public static void setCurrentDirectory(File directory){
    	InteractionPane[] panes = Interactions.getInteractionPanes();
    	for (int i=0;i<panes.length;i++){
    		panes[i].getInteraction().setCurrentDirectory(Util.getCanonicalFileName(directory));
    	}
        currentDirectory = Util.getCanonicalFileName(directory);
    }

    /**
     * A change of state has occured.
     */
    public void stateChanged(ChangeEvent e){
    	setSelectedPaneCurrent();
    }
    
    private void setSelectedPaneCurrent(){
    	// Every tab must be an AbstractInteractionPane (interaction or watch) or this cast fails;
    	// with no tab selected the current editor is cleared.
    	AbstractInteractionPane pane = (AbstractInteractionPane)getSelectedComponent();
    	if (pane!=null){
    		Main.setCurrent(pane.getEditor());
    	}else{
    		Main.setCurrent(null);
    	}
    }

	/**
	 * Cleanup current interactions. 
	 */
	public static void cleanup() {
		InteractionPane [] interactionpanes = getInteractionPanes();
		for (int i=0,size=interactionpanes.length;i<size;i++){
			stopInteraction(interactionpanes[i].getInteraction());
		}
	}

    /**
     * Stop the given interaction, waiting
     * at most the configured timeout.
     */
    private static void stopInteraction(final IInteraction interaction){
    	// The flag is reset before the thread starts, so the wait loop below only reacts to this
    	// call's stopProcess finishing.
    	interactionStopped = false;
    	// Run in a parallel thread
    	Thread stopInteraction = new Thread(new Runnable(){
    		public void run(){
    			interaction.stopProcess();
    			interactionStopped = true;
    		}
    	});
    	stopInteraction.start();
    	// Wait a bit
    	try{
    		int maxsleep = 0;
    		// This polls in 50 ms steps until stopProcess returns or the timeout passes; for
    		// example, a timeout of 1000 gives at most 20 sleeps. On timeout the stopping thread
    		// is left running and the method returns anyway.
    		while (maxsleep<Configuration.timeoutStopProcess && !interactionStopped){
    			Thread.sleep(50);
    			maxsleep+=50;
    		}
    	}catch(InterruptedException ignore){}
    }

    /**
     * Add an interaction with the specified
     * parser and interaction
     */
    public static void addInteraction(Parser parser, IInteraction interaction){
    	InteractionPane pane = new InteractionPane(parser, interaction);
        interactions.add(pane.getName(), pane);
    }
    
    /**
     * Add a watch on the interaction
     * pane at the given index.
     */
    public static void addWatch(int interaction){
    	// The argument is a tab index, not an interaction count, and the tab at that index must be
    	// an InteractionPane or the cast fails.
    	InteractionPane pane = (InteractionPane)interactions.getComponentAt(interaction);
		interactions.add("Watch "+pane.getName(), new WatchPane(pane));
    }
    
    
    /**
     * Return all editors contained directly
     * in the interactions (others are down in hierachy)
     */
    public void enumerateEditors(Vector editors) {
    	for (int i=0, size=getComponentCount();i<size;i++){
    		if (getComponentAt(i) instanceof AbstractInteractionPane){
    			// Watch panes are included here as well as interaction panes.
    			editors.add(((AbstractInteractionPane)getComponentAt(i)).getEditor());
    		}
    	}
    }
    
    /**
     * Create an XML representation of the current state.
     */
    public void saveState(Writer stream) {
    	// Create config node
    	XMLConfigClass node = new XMLConfigClass(getClass().getName());
    	int tabcount = getTabCount();
    	// Save all interactions
    	Vector savedinteractions = new Vector();
    	// Save current directory
    	XMLConfigField field = new XMLConfigField("currentDirectory",OsSystem.correctPathName(currentDirectory));
    	node.addField(field);
    	// Save interactions
		for (int i=0;i<tabcount;i++){
			if (getComponentAt(i) instanceof InteractionPane){
				InteractionPane ipane = (InteractionPane)getComponentAt(i);
				savedinteractions.add(ipane);
				XMLConfigObject parser = new  XMLConfigObject(ipane.getEditor().getDocument().getParser().getClass().getName());
				parser.addArgument(true);
				XMLConfigObject interaction  = new XMLConfigObject(ipane.getInteraction().getClass().getName());
				XMLConfigMethod method = new XMLConfigMethod("addInteraction");
				method.addArgument(parser);
				method.addArgument(interaction);
				node.addMethod(method);
			}
		}
		// Save watches
		for (int i=0;i<tabcount;i++){
			if (getComponentAt(i) instanceof WatchPane){
				WatchPane wpane = (WatchPane)getComponentAt(i);
				// This is an index into the saved interactions, not the tab index. Restoring
				// replays every addInteraction before any addWatch, so the interaction panes
				// become tabs 0 to n-1 and this index matches what addWatch expects.
				int index = savedinteractions.indexOf(wpane.getInteractionPane());
				XMLConfigMethod method = new XMLConfigMethod("addWatch");
				method.addArgument(index);
				node.addMethod(method);
			}
		}
		// Serialize node
		node.serialize(stream);
		// Save the state of the interaction panes
		AbstractInteractionPane.saveState(stream);
    }

    
    /**
     * Redraw the selected CodePane.
     */
    public void repaintAll(){
        // This assumes every tab is a CodePane.
        CodePane currentInteractionPane = (CodePane)getSelectedComponent();
        if (currentInteractionPane != null) {
            currentInteractionPane.revalidate();
            currentInteractionPane.refreshBackground();
            currentInteractionPane.initAndRepaintVisible();
        }
    }

    /**
     * Return if it is the current location.
     */
    public boolean isCurrent(){
    	CodeEditor currenteditor = Main.currentEditor();
    	for (int i=0, size = getComponentCount();i<size;i++){
    		// This assumes every tab is a CodePane; it is true if any tab, watches included, shows
    		// the current editor.
    		if (((CodePane)getComponentAt(i)).getEditor()==currenteditor){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Display the next tab.
     */
    public void next() {
        int index = getSelectedIndex();
        if (index >= 0) {
            index++;
            // Selection wraps from the last tab to the first, so with 3 tabs, index 2 moves to 0.
            // With no selection (-1) nothing happens.
            if (index >= getComponentCount()) {
                index = 0;
            }
            if (index < getComponentCount()) {
                setSelectedIndex(index);
            }
        }
    }
    
    /**
     * Select the pane containing the given editor.
     */
    public static void selectInteractionPaneContainingEditor(CodeEditor editor){
    	int componentcount = interactions.getComponentCount();
    	for (int i=0; i<componentcount;i++){
    		CodePane scrollpane = (CodePane)interactions.getComponentAt(i);
    		if (scrollpane.getEditor()==editor){
    			// The listener is detached so that selecting the tab does not fire stateChanged
    			// and reset Main's current editor; it is reattached straight after.
    			interactions.removeChangeListener(interactions);
    			interactions.setSelectedIndex(i);
    			interactions.addChangeListener(interactions);
    			break;
    		}
    	}
    }

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// Clicking the tab that is already selected fires no stateChanged, so a press re-asserts
		// the current editor here.
		setSelectedPaneCurrent();
	}

	public void mouseReleased(MouseEvent e) {
	}

}
