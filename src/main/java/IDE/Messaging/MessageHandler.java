/*
 * Shows messages on a one-line label in black, blue or red, updating it on the Swing event thread,
 * and prints them to stderr while no label exists; once it does, warnings and reports go to stderr
 * as well.
 */
package IDE.Messaging;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Messages on the main window's message line; on stderr as long as that line does not exist.
 * Safe from any thread.
 */
public class MessageHandler {
    private static JLabel line = null;

    /** Creates the message line the main window shows. */
    public static JLabel createMessageLine() {
        line = new JLabel(" ");
        return line;
    }

    private static void show(final String message,final Color color) {
        if (line == null) {
            System.err.println(message);
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                line.setForeground(color);
                // An empty message becomes a single space, like the initial text, and newlines
                // become spaces so the text stays on one line.
                line.setText(message.length() == 0 ? " " : message.replace('\n',' '));
            }
        });
    }

    public static void say(String message) {
        show(message,Color.black);
    }

    public static void warn(String message) {
        if (line != null) System.err.println(message);
        show(message,Color.blue);
    }

    public static void report(String message,Exception e) {
        if (e != null) {
            message = message + ": " + e;
            e.printStackTrace();
        }
        if (line != null) System.err.println(message);
        show(message,Color.red);
    }

    public static void reportAndExit(String message,Exception e) {
        // Dropping the line makes report print at once instead of queueing an update that may not
        // run before the exit.
        line = null;
        report(message,e);
        System.exit(1);
    }

    public static void clear() {
        if (line != null) show("",Color.black);
    }
}
