package IDE.Configuration;

import IDE.LispScripting.GenerateLispCode;
import IDE.Main;
import IDE.Messaging.MessageHandler;

import java.awt.Component;
import java.awt.FlowLayout;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 *Represents an editor mode of the IDE. The GUI is dynamically created  from this class according to the current editor mode.
 *In this program a editor mode does not only take care of defining key bindings. It also defines which
 *menus, buttons and actions are available. In particular in this program the mode takes care of:
 *<ul> 
 *    <li>Keybindings</li>
 *    <li>Actions, an actions defines certain external behaviour.</li>
 *    <li>Menus</li>
 *    <li>Toolbars</li>
 *</ul>
 *The static members of this class define all possible actions in the IDE. The task
 *for this class is to bind these actions to a certain mode.<br>
 *For different key and menu bindings, different actions are needed. Think for example
 *a menu <code>new</code>. In text mode this action should create a new text document
 *while in other modes this action contains some fancy code for creating a new GUI component.
 *The actions are stored in the static variable <code>nameToAction</code> and in
 *<code>actionToName</code>. The variable <code>nameToAction</code> contains the bindings
 *of 'action names' to actions objects. The user of this class only knows the action name, Classes
 *that should execute an action operate on the actual action object.<br><br>
 *
 *Actions can be added to these mappings of <code>nameToAction</code> and <code>actionToName</code>
 *using the static method <code>addAction()</code>. Note that these mappings are 
 *available for all modes.
 */
public class Mode {
    public static final String ACTIONNAME = "ACTION";
    private static Hashtable modes = new Hashtable();
    //static member variables
    private static TreeMap nameToAction=new TreeMap();
    private static HashMap actionToName=new HashMap();
    
    //Mode member variables
    private String name;
    protected TreeMap menus=new TreeMap();
    protected JMenuBar menubar;
    protected JPanel toolbars; 
    protected ActionKeyMap keymap;
    protected JPopupMenu popupmenu;
    protected HashMap popupmenus=new HashMap();
    protected HashMap nameToToolbar=new HashMap();
    
    /**
     * A new mode
     * @param name The name of the new mode
     */
    public Mode(String name){
        this.name=name;
        modes.put(name,this);
        menubar=new JMenuBar();
        toolbars=new JPanel();
        toolbars.setLayout(new BoxLayout(toolbars,BoxLayout.Y_AXIS));
        keymap=new ActionKeyMap();
        popupmenu=new JPopupMenu();
    }
    
    /**
     * Creates a copy of this mode with another name
     * @param name The name of the new mode
     * @return A copy of the new mode with the given name
     */
    public Mode createCopy(String name){
        Mode mode= new Mode(name);
        copyMenus(mode);
        copyToolbars(mode);
        copyBindings(mode);
        copyPopupMenu(mode);
        return mode;
    }
    
    /**
     * Adds a copy of all menus to the given mode
     * @param mode A mode
     */
    private void copyMenus(Mode mode){
        int l=menubar.getMenuCount();
        for (int i=0;i<l;i++){
            JMenu menu=menubar.getMenu(i);
            mode.menubar.add(copyMenu(mode,menu,null));
        }
    }
    
    /**
     * Creates a copy of a menu and it's submenus for a given mode. When this menu was a submenu of
     * another menu the path of the menu is given as parameter. 
     * @param mode A mode
     * @param menu A menu to copy
     * @param path The path of the menu, it is null if the menu is at toplevel
     * @return A menu with all the submenus copied, note that this new menu is not connected to a mode as
     * its toplevel menu.
     */
    private JMenu copyMenu(Mode mode,JMenu menu,String path){
        // The copied menu registers itself under its path in the target mode before its children
        // are copied, so submenu paths extend the parent key, such as "'Edit'" followed by
        // "'Edit'/'Find'".
        int l=menu.getMenuComponentCount();
        JMenu newmenu=new JMenu(menu.getText());
        newmenu.setMnemonic(menu.getMnemonic());
        if (path==null){
            path="'"+menu.getText()+"'";
            mode.menus.put(path,newmenu);
        }else{
            path=path+"/'"+menu.getText()+"'";
            mode.menus.put(path,newmenu);
        }
        for (int i=0;i<l;i++){
                Component item=menu.getMenuComponent(i);
                if (item instanceof JMenu){
                    newmenu.add(copyMenu(mode,(JMenu)item,path));
                }else if (item instanceof JSeparator){
                    newmenu.addSeparator();
                }else if (item instanceof JCheckBoxMenuItem){
                    JCheckBoxMenuItem newcb=new JCheckBoxMenuItem(((JCheckBoxMenuItem)item).getText());
                    // Every action reached here is cast to AbstractManagedAction, so a menu item
                    // bound to any other Action type fails with a ClassCastException during the
                    // copy.
                    AbstractManagedAction action=(AbstractManagedAction)((JCheckBoxMenuItem)item).getAction();
                    if (action!=null){
                        action.addUser(newcb);
                    }
                    newcb.setAction(action);
                    // Only the check state at copy time is carried over; later changes to either
                    // checkbox are not mirrored by this step.
                    newcb.setState(((JCheckBoxMenuItem)item).getState());
                    newcb.setIcon(null);
                    newmenu.add(newcb);
                }else if (item instanceof AbstractButton){
                    AbstractManagedAction  action=(AbstractManagedAction )((AbstractButton)item).getAction();
                    JMenuItem newitem=new JMenuItem(action);
                    newitem.setIcon(null);
                    if (action!=null){
                        action.addUser(newitem);
                    }
                    newmenu.add(newitem);
                }
            }
            
        return newmenu;
    }
    
    /**
     * Copy the popup menu of this mode to the new mode
     * @param mode The mode to copy to
     */
    private void copyPopupMenu(Mode mode){
        int m=popupmenu.getComponentCount();
        for (int i=0;i<m;i++){
            Component item=popupmenu.getComponent(i);
            if (item instanceof JMenu){
                mode.popupmenu.add(copyPopupMenuMenu(mode,(JMenu)item,null));
            }else if (item instanceof JSeparator){
                mode.popupmenu.addSeparator();
            }else if (item instanceof AbstractButton){
                AbstractManagedAction action=(AbstractManagedAction)((AbstractButton)item).getAction();
                if (action!=null){
                    JMenuItem menuitem=mode.popupmenu.add(action);
                    action.addUser(menuitem);
                }
            }
        }
    }
    
    /**
     * Copies a submenu to a given popupmenu
     * @param mode The mode to copy to
     * @param menu The menu to be copied
     * @param path The path of the menu to be copied
     * @return A copy of the menu in the given mode
     */
    private JMenu copyPopupMenuMenu(Mode mode,JMenu menu,String path){
        int m=menu.getMenuComponentCount();
        JMenu copymenu=new JMenu(menu.getText());
        if (path==null){
            path="'"+menu.getText()+"'";
            mode.popupmenus.put(path,copymenu);
        }else{
            path=path+"/'"+menu.getText()+"'";
            mode.popupmenus.put(path,copymenu);
        }
        for (int i=0;i<m;i++){
            Component item=menu.getMenuComponent(i);
            if (item instanceof JMenu){
                copymenu.add(copyPopupMenuMenu(mode,(JMenu)item,path));
            }else if (item instanceof JSeparator){
                copymenu.addSeparator();
            }else if (item instanceof AbstractButton){
                AbstractManagedAction  action=(AbstractManagedAction )((AbstractButton)item).getAction();
                if (action!=null){
                    JMenuItem menuitem=copymenu.add(action);
                    action.addUser(menuitem);
                }
            }
        }
        return copymenu;
    }
    
	/**
	 * Adds a copy of all toolbars to the given mode
	 * @param mode The mode to copy to
	 */
	private void copyToolbars(Mode mode) {
		int m = toolbars.getComponentCount();
		for (int i = 0; i < m; i++) {
			// Every child of the toolbars panel must be a JToolBar, which holds as long as
			// toolbars are only added through addToolbar or copyToolbars.
			JToolBar toolbar = (JToolBar) toolbars.getComponent(i);
			JToolBar newtoolbar = new JToolBar();
			newtoolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			newtoolbar.setName(toolbar.getName());
			JPanel buttonbar = new JPanel();
			buttonbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			// Each toolbar is assumed to hold its buttonbar at index 0 and its miscbar at index 1,
			// as addToolbar builds them. Only the buttonbar is copied; the new miscbar starts
			// empty because its components belong to the original mode.
			copyButtonBar((JPanel) toolbar.getComponent(0), buttonbar);
			JPanel miscbar = new JPanel();
			miscbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			newtoolbar.add(buttonbar);
			newtoolbar.add(miscbar);
			mode.toolbars.add(newtoolbar);
			mode.nameToToolbar.put(toolbar.getName(), newtoolbar);
		}
	}
    
    /**
     * Copies the buttons and separators of a buttonbar, does not copy the miscitems in the miscbar.
     * @param oldbuttonbar The buttonbar to copy from
     * @param newbuttonbar The buttonbar to copy to
     */
    private void copyButtonBar(JPanel oldbuttonbar,JPanel newbuttonbar){
        JButton button;
        AbstractManagedAction action;
        int l=oldbuttonbar.getComponentCount();
        for (int i=0;i<l;i++){
            // Buttons are matched before separators; components of any other type are dropped from
            // the copy.
            if (oldbuttonbar.getComponent(i) instanceof JButton){
                button=(JButton)oldbuttonbar.getComponent(i);
                action=(AbstractManagedAction)button.getAction();
                JButton newbutton=new JButton(action);
                if (action!=null){
                    action.addUser(newbutton);
                }
                newbutton.setBorder(BorderFactory.createEtchedBorder());
                newbutton.setText(button.getText());
                newbuttonbar.add(newbutton);
            }else if (oldbuttonbar.getComponent(i) instanceof JToolBar.Separator){
                newbuttonbar.add(new JToolBar.Separator());
            }
        }
    }
    
    /**
     * Copies all key presses to a new mode 
     * @param mode The mode to copy to
     */
    private void copyBindings(Mode mode){
        KeySequence[] sequences=keymap.getKeySequences();
        for (int i=0;i<sequences.length;i++){
            // Bindings are copied by action name, so the new keymap resolves the same shared
            // action through nameToAction.
            mode.bindActionToKeySequence((String)keymap.getAction(sequences[i]).getValue(ACTIONNAME),sequences[i]);
        }
    }
    
    /**
     * Adds an action to a given menu
     * @param path A menu path
     * @param actionname A actionname
     */
    public void addActionToMenu(String path,String actionname){
        JMenu menu=createMenu(path);
        AbstractManagedAction action=getAction(actionname);
        if (menu!=null&&action!=null){
            JMenuItem item=new JMenuItem(action);
            menu.add(item);
            action.addUser(item);
            item.setIcon(null);
        }
    }
    
    /**
     * Add a new toolbar to that specific mode. The added toolbar is labeled <code>name</code>. This name is later needed
     * to add new buttons to a certain toolbar.
     * @param name The name of a toolbar
     */
    public void addToolbar(String name){
        // Toolbar names are unique per mode; a duplicate name only warns and keeps the existing
        // toolbar.
        if (nameToToolbar.get(name)!=null){
            MessageHandler.warn("Try to create a existing toolbar");
            return;
        }
        JToolBar toolbar=new JToolBar();
        toolbar.setName(name);
        JPanel miscbar=new JPanel();
        JPanel buttonbar=new JPanel();
        toolbar.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        buttonbar.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        miscbar.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        // The order of these two adds sets the layout that getButtonbarIn and getMiscBarIn rely
        // on: buttonbar at index 0, miscbar at index 1.
        toolbar.add(buttonbar);
        toolbar.add(miscbar);
        nameToToolbar.put(name,toolbar);
        toolbars.add(toolbar);
    }
    
    /**
     * Returns the buttonbar for a given toolbar
     * @param name The name of a toolbar
     * @return The buttonbar for a given toolbar 
     */
    private JPanel getButtonbarIn(String name){
        JToolBar toolbar=(JToolBar)nameToToolbar.get(name);
        if (toolbar==null){
            return null;
        }
        return (JPanel)toolbar.getComponent(0);
    }
    
    /**
     * Returns the miscbar for a given toolbar
     * @param name The name of a toolbar
     * @return The miscbar for a given toolbar 
     */
    private JPanel getMiscBarIn(String name){
        JToolBar toolbar=(JToolBar)nameToToolbar.get(name);
        if (toolbar==null){
            return null;
        }
        return (JPanel)toolbar.getComponent(1);
    }
    
    /**
     * Adds an action as a checkbox item to a given menu
     * @param path A menu path
     * @param actionname A actionname
     * @param enable The initial state of the checkbox
     */
    public void addCheckboxToMenu(String path,String actionname,boolean enable){
        JMenu menu=createMenu(path);
        AbstractManagedAction action=getAction(actionname);
        if (menu!=null&&action!=null){
            JCheckBoxMenuItem cb=new JCheckBoxMenuItem(action);
            action.addUser(cb);
            cb.setState(enable);
            menu.add(cb);
        }
    }
    
    /**
     * Adds a separator to a given menu
     * @param path A menu path
     */
    public void addSeparatorToMenu(String path){
        JMenu menu=createMenu(path);
        if (menu!=null){
            menu.addSeparator();
        }
    }
    
    /**
     * Gets the menu with given path, creating missing menus along the path
     * @param path A path
     * @return The menu or null if the path could not be parsed
     */
    private JMenu createMenu(String path){
        int i=0;
        int l=path.length();
        StringBuffer name=new StringBuffer();
        JMenu menu=null;
        JMenu previous=null;
        // Missing menus are created top-down: a menu with no parent goes on the menubar, every
        // deeper one is added to the menu found or created in the previous round. An empty path
        // returns null.
        while (i<l){
            name.delete(0,name.length());
            // parseName returns the index just past the closing quote and the following separator
            // character, so i-1 is the closing quote and substring(0,i-1) drops it; a path ending
            // in a quote makes i one past the length, which ends the loop.
            i=parseName(path,i,name);
            if (i==-1){
                return null;
            }
            // Menus are keyed by the path prefix up to the closing quote of the current name, so
            // "'File'/'Open'" registers "'File'" and then "'File'/'Open'"; these keys match the
            // ones copyMenu builds, so copied and newly added menus share one namespace.
            menu=(JMenu)menus.get(path.substring(0,i-1));
            if (menu==null){
                menu=new JMenu(name.toString());
                menus.put(path.substring(0,i-1),menu);
                if (previous==null){
                    menubar.add(menu);
                }else{
                    previous.add(menu);
                }
            }
            previous=menu;
        }
        return menu;
    }
    
    /**
     * Parses a menu path for a menuitem
     * @param path A path
     * @param i Index in the <code>path</code> where to start parsing
     * @param name A stringbuffer for storing the current menuitem name
     * @return The index of the next menuitem in <code>path</code>, or -1 if the path is malformed
     */
    private int parseName(String path,int i,StringBuffer name){
        int l=path.length();
        
        // Each path segment must start with a single quote; any other character, including a
        // separator that is not followed by a quote, makes the whole path unparseable.
        if (path.charAt(i)!='\''){
            return -1;
        }
        i++;
        while (i<l&&path.charAt(i)!='\''){
            name.append(path.charAt(i));
            i++;
        }
        // An unterminated name such as "'File" reaches the end without a closing quote and is
        // rejected with -1.
        if (i<l){
            // Skips the closing quote and exactly one separator character, whatever it is;
            // "'A'/'B'" parses "A" and returns 4, the index of the next opening quote.
            return i+2;
        }
        return -1;
    }
    
    /**
     * Adds an action to the popupmenu
     * @param actionname The name of the action
     */
    public void addActionToPopup(String actionname){
        AbstractManagedAction action=getAction(actionname);
        if (action!=null){
            JMenuItem item=popupmenu.add(action);
            item.setIcon(null);
            action.addUser(item);
        }
    }
    
    /**
     * Adds an action to a menu in the popup menu
     * @param path The menu path
     * @param actionname The name of the action
     */
    public void addActionToPopup(String path,String actionname){
        // The action is checked before the path is parsed; an empty or malformed path adds nothing.
        if (getAction(actionname)!=null){
            JMenu menu=createPopupMenu(path);
            if (menu==null) return;
            AbstractManagedAction action=getAction(actionname);
            JMenuItem item=menu.add(action);
            item.setIcon(null);
            action.addUser(item);
        }    
    }
    
    /**
     * Adds an separator to the popupmenu
     * @param path The path to the menu where the separator has to be added
     */
    public void addSeparatorToPopup(String path){
        JMenu menu=createPopupMenu(path);
        // A null result means the path was empty or could not be parsed; both cases fall back to
        // adding the separator to the popup menu itself.
        if (menu==null){
            popupmenu.addSeparator();
        }else{
            menu.addSeparator();
        }
    }
    
    /**
     * Gets the popup submenu with given path, creating missing menus along the path
     * @param path A path
     * @return The menu or null if the path could not be parsed
     */
    private JMenu createPopupMenu(String path){
        int i=0;
        int l=path.length();
        StringBuffer name=new StringBuffer();
        JMenu menu=null;
        JMenu previous=null;
        while (i<l){
            name.delete(0,name.length());
            i=parseName(path,i,name);
            if (i==-1){
                return null;
            }
            // Popup submenus use the same quoted path keys as menus, but in the separate
            // popupmenus map, so a popup path never finds a menubar menu.
            menu=(JMenu)popupmenus.get(path.substring(0,i-1));
            if (menu==null){
                menu=new JMenu(name.toString());
                popupmenus.put(path.substring(0,i-1),menu);
                if (previous==null){
                    popupmenu.add(menu);
                }else{
                    previous.add(menu);
                }
            }
            previous=menu;
        }
        return menu;
    }
    
    /**
     * Add a separator to the buttonbar of a given toolbar
     * @param toolbar The name of a toolbar
     */
    public void addSeparatorToButtonBar(String toolbar){
        JPanel buttonbar=getButtonbarIn(toolbar);
        if (buttonbar==null){
            MessageHandler.warn("Add seperator to buttonbar of unknown toolbar "+toolbar);
            return;
        }
        buttonbar.add(new JToolBar.Separator());
    }
    
    /**
     * Add a new button without text to the buttonbar of a given toolbar.
     * @param toolbar The name of a toolbar
     * @param actionname The action name of the button
     */
    public void addButton(String toolbar,String actionname){
        addButton(toolbar,actionname,""); 
    }
    
    /**
     * Adds a new button to the buttonbar of a given toolbar, Optionally a text can be added to this button.
     * @param toolbar The name of a toolbar
     * @param actionname The action name of the button
     * @param text The label of the button
     */
    public void addButton(String toolbar,String actionname,String text){
        AbstractManagedAction action=Mode.getAction(actionname);
        if (action==null){
            MessageHandler.warn("Add button for unknown action");
            return;
        }
        JPanel buttonbar=getButtonbarIn(toolbar);
        if (buttonbar==null){
            MessageHandler.warn("Add button to buttonbar of unknown toolbar "+toolbar);
            return;
        }
        JButton button=new JButton(action);
        button.setBorder(BorderFactory.createEtchedBorder());
        button.setText(text);
        action.addUser(button);
        buttonbar.add(button);
    }
    
    /**
     * Adds an item to the miscellaneous panel, the item is placed on the right hand of the buttonbar.
     * @param toolbar The name of a toolbar
     * @param slider A component
     */
    public void addMiscToMode(String toolbar,JComponent slider){
        JPanel miscbar=getMiscBarIn(toolbar);
        if (miscbar==null){
            MessageHandler.warn("Add component to miscbar of unknown toolbar "+toolbar);
            return;
        }
        miscbar.add(slider);
        miscbar.revalidate();
        miscbar.repaint();
        // Calls activate so the changed toolbar panel is handed to Main again, when this mode is
        // the current one; another mode shows it when it is activated.
        if (Main.currentMode()==this) activate();
    }
    
    /**
     * Removes a component from the miscbar of a specific toolbar
     * @param toolbar The name of a toolbar
     * @param component A component
     */
    public void removeComponentFromMode(String toolbar,Component component){
        JPanel miscbar=getMiscBarIn(toolbar);
        if (miscbar==null){
            MessageHandler.warn("Add component to miscbar of unknown toolbar "+toolbar);
            return;
        }
        miscbar.remove(component);
        miscbar.revalidate();
        miscbar.repaint();
        // The warning says "Add" even though this removes; removing a component that is not
        // present leaves the miscbar unchanged.
        if (Main.currentMode()==this) activate();
    }
    
    /**
     * Binds a key sequence to a certain action. Note that the action should have been created
     * earlier and should be present in the variable <code>nameToAction</code>
     * @param action A certain action, note that this action should have been created earlier.
     * @param keystroke A sequence of keystrokes
     */
    public void bindActionToKeySequence(String action,KeySequence keystroke){
        keymap.addAction(action,keystroke);
    }
    
    /**
     * Binds a key sequence to a certain action. Note that the action should have been created
     * earlier and should be present in the variable <code>nameToAction</code>
     * @param action A certain action, note that this action should have been created earlier.
     * @param key A keystroke to be bound to a certain action
     * @param modifier Modifiers for the keystroke
     */
    public void bindActionToKeySequence(String action,int key,int modifier){ 
        keymap.addAction(action,new KeySequence(key,modifier));
    }

    /**
     * Binds a key sequence to a certain action. Note that the action should have been created
     * earlier and should be present in the variable <code>nameToAction</code>
     * @param action A certain action, note that this action should have been created earlier.
     * @param key1 The first keystroke
     * @param modifier1 Modifiers for the first keystroke
     * @param key2 The second keystroke
     * @param modifier2 Modifiers for the second keystroke
     */
    public void bindActionToKeySequence(String action,int key1,int modifier1, int key2, int modifier2){
        keymap.addAction(action,new KeySequence(new int[][]{{key1,modifier1},{key2,modifier2}}));
    }
    
    /**
     * Binds a key sequence to a certain action. Note that the action should have been created
     * earlier and should be present in the variable <code>nameToAction</code>
     * @param action A certain action, note that this action should have been created earlier.
     * @param keystroke Pairs of keystroke and modifiers to be bound to a certain action
     */
    public void bindActionToKeySequence(String action,int[][] keystroke){
        keymap.addAction(action,new KeySequence(keystroke));
    }
    
    
    /**
     * Adds an action to the mapping
     * @param name The name of the action
     * @param shortDescription Short description
     * @param longDescription Long description
     * @param action The action
     */
    static public void addAction(String name,String shortDescription,
      String longDescription,AbstractManagedAction action){
        // The internal action name goes under ACTIONNAME, and the short description becomes the
        // visible Action.NAME, which is the label menus and buttons display. Registering a name
        // again replaces its entry in nameToAction, but the old action stays in actionToName.
        action.putValue(ACTIONNAME,name);
        action.putValue(Action.NAME,shortDescription);
        action.putValue(Action.SHORT_DESCRIPTION,shortDescription);
        action.putValue(Action.LONG_DESCRIPTION,longDescription);
        nameToAction.put(name,action);
        actionToName.put(action,name);
    }
    
    /**
     * Gets an abstractAction by name
     * @param name The name
     * @return The action associated with this name or null if it is unknown
     */
    static public AbstractManagedAction getAction(String name){
        return (AbstractManagedAction)nameToAction.get(name);
    }
    
    public JMenu getMenu(String name){
        return (JMenu)menus.get(name);
    }
    
    public String getName(){
        return name;
    }
    
    /**
     * Gets the string representation of a AbstractAction
     * @param action A action
     * @return The string representation of a action
     */
    static public String getNameAction(AbstractManagedAction action){
        return (String)actionToName.get(action);
    }
    
    /**
     * Get the number of actions
     * @return The number of actions
     */
    static public int getActionCount(){
        return nameToAction.size();
    }
    
    /**
     * Get a specific mode
     * @param name The name of the mode
     * @return The Mode with the specific name or if it did not exist it returns the base mode
     */
    static public Mode getMode(String name){
        // An unknown name falls back to the mode registered as "basic"; if that mode does not
        // exist either, this returns null.
        Mode mode=(Mode)modes.get(name);
        if (mode==null){
            MessageHandler.warn("Unknow mode="+name+", reverting to base mode");
            return (Mode)modes.get("basic");
        }
        return mode;
    }
    
    /**
     * Get the keymap array of all modes
     * @return List of keymaps  
     */
    static public ActionKeyMap[] getKeyMaps(){
        // The array order follows Hashtable iteration and is not the order in which modes were
        // created.
        Iterator iter=modes.values().iterator();
        ActionKeyMap[] keymaps=new ActionKeyMap[modes.size()];
        int i=0;
        while (iter.hasNext()){
            keymaps[i]=((Mode)iter.next()).keymap;
            i++;
        }
        return keymaps;
    }
    
    /**
     * Gets the popupmenu
     * @return The popupmenu
     */
    public JPopupMenu getPopupMenu(){
        return popupmenu;
    }
    
    /**
     * Gets an iterator over all managed actions
     * @return An iterator over all managed actions
     */
    static public Iterator getActionIterator(){
        return nameToAction.values().iterator();
    }
    
    /**
     * Activates this mode
     *
     */
    public void activate(){
        // The border is only drawn when at least one toolbar exists, so an empty toolbar area
        // takes no visible space.
        if (toolbars.getComponentCount() == 0) {
            toolbars.setBorder(BorderFactory.createEmptyBorder());
        } else {

            toolbars.setBorder(BorderFactory.createEtchedBorder());
        }
        Main.setMode(this,menubar,toolbars,keymap);
    }
    
    /**
     * Generates a html document describing all keysequences and the relation between the menus and the keysequences.
     * The document is written to the doc directory of the installation directory. If the source directory exists
     * it will also be copied to the doc directory of the sources
     */
    public static void generateDocumentation(){
        BufferedWriter writer;
        try{
            File installdoc=new File(InstallParameters.getInstallDir()+File.separator+"doc"+File.separator+"actions.html");
            File sourcedoc=new File(InstallParameters.getSourceDir()+File.separator+"doc"+File.separatorChar+"actions.html");
            // The source copy is written only at the end, and only when the source directory
            // exists.
            writer=new BufferedWriter(new FileWriter(installdoc));
		String actionname;
		String actiondescription;
            TreeMap keyToAction=new TreeMap();
            TreeMap descriptionToAction=new TreeMap();
            writer.write("<html>\n");
            writer.write("<head>\n");
            writer.write("<meta http-equiv=\"Content-Type\" content=\"text/html\">\n");
            writer.write("<title></title>\n");
            writer.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\">\n");
            writer.write("</head>\n");
            writer.write("<html>\n");
            writer.write("<h3><a name=\"actionssortedbyname\">Actions sorted by action name</a></h3>");
            writer.write("<table align=\"center\" frame=\"box\" border=\"1\">\n");
            writer.write("  <tbody>\n");
            writer.write("  <thead>\n");
            writer.write("     <tr>\n");
            writer.write("         <td>action</td><td>key</td><td>Lisp Function</td><td>Description</td>\n");
            writer.write("     </tr>\n");
            writer.write("  </thead>\n");
            String actionkey;
            Iterator iter=nameToAction.values().iterator();
            while (iter.hasNext()){
                AbstractManagedAction action=(AbstractManagedAction)iter.next();
                actionname=(String)action.getValue(ACTIONNAME);
                actiondescription=(String)action.getValue(Action.LONG_DESCRIPTION);
                // A key column appears only when the action stores a KeySequence under
                // KEYSEQUENCE; it is escaped because key names can contain angle brackets.
                actionkey=(action.getValue(ActionKeyMap.KEYSEQUENCE) instanceof KeySequence)?replaceSpecial(((KeySequence)action.getValue(ActionKeyMap.KEYSEQUENCE)).toString()):"";
                if (actionkey.length()!=0){
                    // Both maps are keyed by text, so two actions with the same key string or the
                    // same description keep only the last one, and the second and third tables can
                    // have fewer rows than the first.
                    keyToAction.put(actionkey,action);
                }
                // A null long description makes TreeMap.put throw, which aborts the whole document
                // through the catch below.
                descriptionToAction.put(actiondescription,action);
                writer.write("    <tr>\n");
                writer.write("         <td>"+actionname+"</td>\n");
                writer.write("         <td>"+actionkey+"</td>\n");
                writer.write("         <td>IDE-"+GenerateLispCode.createFunctionName(action)+"</td>\n");
                writer.write("         <td>"+actiondescription+"</td>\n");
                writer.write("    </tr>\n");
            }
            writer.write("  </tbody>\n");
            writer.write("</table>\n");
		//descriptionToAction
            writer.write("<h3><a name=\"actionssortedbydescription\">Actions sorted by description</a></h3>");
            writer.write("<table align=\"center\" frame=\"box\" border=\"1\">\n");
            writer.write("  <tbody>\n");
            writer.write("  <thead>\n");
            writer.write("     <tr>\n");
            writer.write("         <td>description</td><td>action</td><td>key</td><td>Lisp Function</td>\n");
            writer.write("     </tr>\n");
            writer.write("  </thead>\n");
            iter=descriptionToAction.values().iterator();
            while (iter.hasNext()){
                AbstractManagedAction action=(AbstractManagedAction)iter.next();
                actionname=(String)action.getValue(ACTIONNAME);
                actiondescription=(String)action.getValue(Action.SHORT_DESCRIPTION);
                actionkey=(action.getValue(ActionKeyMap.KEYSEQUENCE) instanceof KeySequence)?replaceSpecial(((KeySequence)action.getValue(ActionKeyMap.KEYSEQUENCE)).toString()):"";
                writer.write("    <tr>\n");
                writer.write("         <td>"+actiondescription+"</td>\n");
                writer.write("         <td>"+actionname+"</td>\n");
                writer.write("         <td>"+actionkey+"</td>\n");
                writer.write("         <td>IDE-"+GenerateLispCode.createFunctionName(action)+"</td>\n");
                writer.write("    </tr>\n");
            }
            writer.write("  </tbody>\n");
            writer.write("</table>\n");
            writer.write("<h3><a name=\"actionssortedbykeysequence\">Actions sorted by key sequence</a></h3>");
            writer.write("<table align=\"center\" frame=\"box\" border=\"1\">\n");
            writer.write("  <tbody>\n");
            writer.write("  <thead>\n");
            writer.write("     <tr>\n");
            writer.write("         <td>key</td><td>action</td><td>Lisp Function</td><td>Description</td>\n");
            writer.write("     </tr>\n");
            writer.write("  </thead>\n");
            iter=keyToAction.values().iterator();
            while (iter.hasNext()){
                AbstractManagedAction action=(AbstractManagedAction)iter.next();
                actionname=(String)action.getValue(ACTIONNAME);
                actiondescription=(String)action.getValue(Action.SHORT_DESCRIPTION);
                actionkey=(action.getValue(ActionKeyMap.KEYSEQUENCE) instanceof KeySequence)?replaceSpecial(((KeySequence)action.getValue(ActionKeyMap.KEYSEQUENCE)).toString()):"";
                // keyToAction is being iterated here, and these puts only replace values for keys
                // that already exist, so they change no structure and do not end the iteration.
                if (actionkey.length()!=0){
                    keyToAction.put(actionkey,action);
                }
                descriptionToAction.put(actiondescription,action);
                writer.write("    <tr>\n");
                writer.write("         <td>"+actionkey+"</td>\n");
                writer.write("         <td>"+actionname+"</td>\n");
                writer.write("         <td>IDE-"+GenerateLispCode.createFunctionName(action)+"</td>\n");
                writer.write("         <td>"+actiondescription+"</td>\n");
                writer.write("    </tr>\n");
            }
            writer.write("  </tbody>\n");
            writer.write("</table>\n");
            Iterator modeIter=modes.keySet().iterator();
            writer.write("<h3><a name=\"menubinding\">Menu bindings</a></h3>\n");
            writer.write("<ul>\n");
            String modename;
		String menustring;
		JMenu menu;
		JMenuItem menuitem;
            while (modeIter.hasNext()){
                modename=(String)modeIter.next();
                Mode mode=(Mode)modes.get(modename);
                iter=mode.menus.keySet().iterator();
                while (iter.hasNext()){
                    menustring=(String)iter.next();
                    // Every entry in menus is a JMenu, so the instanceof test always holds for the
                    // entries this class creates.
                    menuitem=(JMenuItem)mode.menus.get(menustring);
                    writer.write("<li>\n");
                    writer.write("<p><b>"+menuToHTML(menustring)+"</b></p>\n");
                    writer.write("<ul>\n");
                    if (menuitem instanceof JMenu){
                        menu=(JMenu)menuitem;
                        int m=menu.getMenuComponentCount();
                        for (int i=0;i<m;i++){
                            // getItem returns null for separators and other components that are
                            // not menu items, which is why null is skipped.
                            menuitem=menu.getItem(i);
                            if (menuitem!=null){
                                AbstractManagedAction action=(AbstractManagedAction)menuitem.getAction();
                                if (action!=null){
                                    writer.write("<dl>\n");
                                    writer.write("<dt>"+action.getValue(ACTIONNAME)+"</dt>\n");
                                    writer.write("<dd>"+action.getValue(Action.LONG_DESCRIPTION)+"</dd>\n");
                                    writer.write("</dl>\n");
                                }
                            }
                        }
                    }
                    writer.write("</li>\n");
                    writer.write("</ul>\n");
                }
            }
            writer.write("</ul>\n");
            writer.write("</html>\n");
            writer.close();
            if ((new File(InstallParameters.getSourceDir())).exists()){
                // Copies the finished install document character by character into the source
                // tree.
                BufferedReader reader=new BufferedReader(new FileReader(installdoc));
                int c;
                writer=new BufferedWriter(new FileWriter(sourcedoc));
                while ((c=reader.read())!=-1){
                    writer.write(c);
                }
                reader.close();
                writer.close();
            }
        }catch (Exception e){
            MessageHandler.report("Error creating documentation, "+e.getMessage(),e);
        }
    }
    
    /**
     * Converts a menu path to HTML, replacing the quotes around each menu name by angle brackets
     * @param menu A menu path
     * @return The HTML representation of the menu path
     */
    private static String menuToHTML(String menu){
        StringBuffer buffer=new StringBuffer();
        int m=menu.length();
        int count=0;
        // Quotes are paired by counting: even occurrences open and odd ones close, so
        // "'File'/'Open'" becomes "&lt;File&gt;/&lt;Open&gt;".
        for (int i=0;i<m;i++){
            if (menu.charAt(i)=='\''){
                if (count%2==0){
                    buffer.append("&lt;");
                }else{
                    buffer.append("&gt;");                    
                }
                count++;
            }else{
                buffer.append(menu.charAt(i));
            }
        }
        return buffer.toString();
    }
    
    /**
     * Replace characters in a keysequence that have a special meaning in HTML
     * @param keysequence The key sequence
     * @return A key sequence with replacements
     */
    private static String replaceSpecial(String keysequence){
        StringBuffer result=new StringBuffer();
        int m=keysequence.length();
        for (int i=0;i<m;i++){
            char c=keysequence.charAt(i);
            if (c=='<'){
                result.append("&lt;");
            }else if (c=='>'){
                result.append("&gt;");
            }else{
                result.append(c);
            }
        }
        return result.toString();
    }
    
    /**
     * Defines a key binding of ten keypresses and modifiers for an action in a mode.
     * It is called from the configuration written by <code>saveConfiguration()</code>.
     * @param mode A mode
     * @param action A keypress action
     * @param k0 A kepress
     * @param k1 A kepress
     * @param k2 A kepress
     * @param k3 A kepress
     * @param k4 A kepress
     * @param k5 A kepress
     * @param k6 A kepress
     * @param k7 A kepress
     * @param k8 A kepress
     * @param k9 A kepress
     * @param m0 A modifier
     * @param m1 A modifier
     * @param m2 A modifier
     * @param m3 A modifier
     * @param m4 A modifier
     * @param m5 A modifier
     * @param m6 A modifier
     * @param m7 A modifier
     * @param m8 A modifier
     * @param m9 A modifier
     */
    static public void addKeyBinding(String mode,String action,int k0,int k1,int k2,int k3,int k4,int k5,int k6,int k7,int k8,int k9,int m0,int m1,int m2,int m3,int m4,int m5,int m6,int m7,int m8,int m9){
        // The configuration always stores exactly ten key and modifier pairs, matching the ten
        // values per column that saveConfiguration writes, so the KeySequence must handle any
        // unused pairs.
        int keys[][]=new int[][]{{k0,m0},{k1,m1},{k2,m2},{k3,m3},{k4,m4},{k5,m5},{k6,m6},{k7,m7},{k8,m8},{k9,m9}};
        KeySequence ks=new KeySequence(keys);
        (Mode.getMode(mode)).keymap.addAction(action,ks);
    }
    
    /**
     * Empties every keymap and forgets each action's key sequence, so the bindings the settings
     * file replays afterwards are exactly the ones held.
     */
    static public void clearKeyBindings(){
        ActionKeyMap[] keymaps=getKeyMaps();
        for (int i=0;i<keymaps.length;i++)
            keymaps[i].clearKeymap();
        Iterator iter=getActionIterator();
        while (iter.hasNext()){
            AbstractManagedAction action=(AbstractManagedAction)iter.next();
            action.putValue(ActionKeyMap.KEYSEQUENCE,null);
            action.refreshInfo();
        }
    }
    
    /**
     * Generates the configuration file for each modus
     * @param writer A writer
     */
	static public void saveConfiguration(Writer writer) {
        XMLConfigClass cls = new XMLConfigClass("IDE.Configuration.Mode");
		XMLConfigMethod method;
		Mode mode;
        KeySequence[] keysequences;
		Iterator itermode = modes.values().iterator();
		int[][] keys;
        KeySequence ks;
		while (itermode.hasNext()) {
			mode = (Mode) itermode.next();
			keysequences = mode.keymap.getKeySequences();
			for (int k = 0; k < keysequences.length; k++) {
				ks = keysequences[k];
				// Sequences with no action are skipped so that no binding is written with a null
				// action name.
				if (mode.keymap.getAction(ks) != null) {
					method = new XMLConfigMethod("addKeyBinding");
					method.addArgument(mode.name);
					method.addArgument((String) mode.keymap.getAction(ks).getValue(ACTIONNAME));
					keys = ks.getKeys();
					// Assumes getKeys always returns at least ten pairs; a shorter array throws
					// ArrayIndexOutOfBoundsException. All ten keys are written before all ten
					// modifiers, the parameter order addKeyBinding expects.
					for (int i = 0; i < 10; i++) {
						method.addArgument(keys[i][0]);
					}
					for (int i = 0; i < 10; i++) {
						method.addArgument(keys[i][1]);
					}
					cls.addMethod(method);
				}
			}
		}
		cls.serialize(writer);
	}


}
