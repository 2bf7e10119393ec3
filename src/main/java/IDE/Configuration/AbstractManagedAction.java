package IDE.Configuration;

import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

/**
 * AbstractManagedActions are AbstractActions which should be documented in a
 * menu bar or via an icon button. The advantage of this class is that all
 * addUsers of an action do receive the ShortDescription information and their
 * displayed strings always reflect the complete tooltip inclusently keysequence
 * information.
 * 
 * @see AbstractAction
 */
public abstract class AbstractManagedAction extends AbstractAction {
    // vector containing all the AbstractButtons using this managed action
    protected Vector users = new Vector();

    /**
     * Instantiates a new abstract managed action with a given value.
     * 
     * @param string
     *            the value
     * @see AbstractAction#AbstractAction(String)
     */
    public AbstractManagedAction(String string) {
        super(string);
    }

    /**
     * Instantiates a new abstract managed action.
     * 
     * @param string
     *            the value
     * @param icon
     *            the icon
     * @see AbstractAction#AbstractAction(String, Icon)
     */
    public AbstractManagedAction(String string, ImageIcon icon) {
        super(string, icon);
    }

    /**
     * This method really manages the AbstractAction subclasses. A button of an
     * actionlisteners may define her documentation string upon this
     * documentation. Further the AbstractButtons are added to a vector from
     * where they are informed, when the documentation string was changed.
     * 
     * @param button
     *            the button to add
     */
    public void addUser(AbstractButton button) {
        // Buttons are kept for the life of this action so later key binding changes can reach
        // their tool tips; nothing here removes them.
        users.add(button);
        // Buttons do not take focus, so clicking one leaves keyboard focus in place for key
        // sequences.
        button.setFocusable(false);
        button.setToolTipText(toolTipString());
    }

    /**
     * Refresh all information according to the supplied tool tips. This method
     * is called when the keysequence of key sequence changes.
     */
    public void refreshInfo() {
        int m = users.size();
        for (int i = 0; i < m; i++) {
            AbstractButton button = (AbstractButton) users.elementAt(i);
            button.setToolTipText(toolTipString());
        }
    }

    /**
     * Which string to use for the tool tip of the button.
     * 
     * @return the string
     */
    public String toolTipString() {
        // No short description gives an empty tool tip even when a key sequence is bound.
        // Otherwise the key sequence text is appended directly, with no separator added here.
        String description = (String) getValue(SHORT_DESCRIPTION);
        KeySequence ks = (KeySequence) getValue(ActionKeyMap.KEYSEQUENCE);
        if (description == null) {
            return "";
        }
        if (ks == null) {
            return description;
        }
        return description + ks.toString();
    }
}
