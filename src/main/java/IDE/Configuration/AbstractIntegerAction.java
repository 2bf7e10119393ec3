package IDE.Configuration;

import IDE.Main;
import IDE.Messaging.MessageHandler;

import javax.swing.JOptionPane;

/**
 * This abstract class generates a subclass AbstractAction to handle specific
 * modifications of an integer value within specific range. When the action is
 * performed, the user is confronted with a dialog to enter a numeric and
 * therefore checked value.
 *
 */
public abstract class AbstractIntegerAction extends AbstractIDEAction {
    private String name;
    private int min, max;

    /**
     * Create an abstract integer action specifying it's name and range.
     */
    public AbstractIntegerAction(String name, int min, int max) {
        super(name);
        this.name = name;
        this.min = min;
        this.max = max;
    }

    /**
     * Prompt the user for an integer value and assign it to the variable gotten
     * with getInt and setted with setInt.
     */
    @Override
    public void doWork() {
        // The current value is offered as the default text, so confirming without editing writes
        // the same value back.
        String result = (String) JOptionPane.showInputDialog(Main.frame,
                "Value between " + min + " and " + max, name,
                JOptionPane.QUESTION_MESSAGE, null, null,
                new Integer(getInt()).toString());
        try {
            // A null result means the dialog was cancelled; the value stays unchanged.
            if (result == null) {
                return;
            }
            // Integer.decode also accepts hex ("0x1F" gives 31) and octal ("017" gives 15) forms.
            // Both bounds are inclusive, so min=1, max=10 accepts 1 and 10.
            int i = Integer.decode(result).intValue();
            if (i < min || i > max) {
                MessageHandler.warn("Value not between " + min + " and " + max);
            } else {
                setInt(i);
            }
        } catch (NumberFormatException ev) {
            MessageHandler.warn("Value not numeric");
        }
    }

    /**
     * Gets the integer value.
     *
     * @return the integer value
     */
    protected abstract int getInt();

    /**
     * Sets the integer value.
     *
     * @param value
     *            the new int
     */
    protected abstract void setInt(int value);
}
