/*
 * Shows the active question's guide text beside an answer field and sends the field's events to
 * that question. Each edit, Enter, Escape and Ctrl combination is recorded for macros first, then
 * passed on, and the guide text is refreshed. Static methods act on the most recently constructed
 * panel and on the named-question registry. ask installs a question once its restoreState
 * succeeds, and finish removes it and gives the focus back to the current editor.
 */
package IDE.Messaging;

import IDE.Main;
import IDE.Recording.Recording;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The question line of the main window: a guide text and the answer being typed. One question
 * is active at a time; every edit, Enter, Escape and control key goes to it.
 */
public class InstructionField extends JPanel {
    /**
     * Most recently constructed panel; while null, ask, finish and updateText do nothing and
     * inFocus answers false.
     */
    private static InstructionField field = null;
    /**
     * Question names mapped to questions; adding under a name already used replaces the earlier
     * question.
     */
    private static Hashtable questions = new Hashtable();

    private JLabel guide = new JLabel();
    private JTextField answer = new JTextField();
    private IQuestion question = null;

    public InstructionField() {
        super(new BorderLayout());
        field = this;
        add(guide,BorderLayout.WEST);
        add(answer,BorderLayout.CENTER);
        answer.setEnabled(false);
        // Lets Tab key events reach the key listener instead of moving the focus.
        answer.setFocusTraversalKeysEnabled(false);
        answer.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { changed(); }
            public void removeUpdate(DocumentEvent e) { changed(); }
            // Attribute changes leave the text the same, so only inserts and removals count as
            // edits.
            public void changedUpdate(DocumentEvent e) { }
        });
        answer.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) { processKey(e); }
        });
    }

    private void changed() {
        IQuestion q = question;
        if (q == null) return;
        Recording.recordNewAnswer(answer.getText());
        q.newAnswer(answer.getText());
        refresh();
    }

    private void processKey(KeyEvent e) {
        IQuestion q = question;
        if (q == null) return;
        int code = e.getKeyCode();
        if (code == KeyEvent.VK_ENTER) {
            Recording.recordCompleteAnswer(answer.getText());
            q.completeAnswer(answer.getText());
            e.consume();
        } else if (code == KeyEvent.VK_ESCAPE) {
            Recording.recordAbort();
            if (q.abort()) finish(q);
            e.consume();
        } else if ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0 && code != KeyEvent.VK_CONTROL) {
            Recording.recordKeyPressed(code,e.getModifiers());
            q.keyPressed(code,e.getModifiers());
            e.consume();
        }
        // completeAnswer or abort may have closed the question; refresh then finds none and leaves
        // the guide empty.
        refresh();
    }

    private void refresh() {
        if (question != null) guide.setText(question.guideText() + " ");
    }

    public static void addQuestion(String name,IQuestion question) {
        questions.put(name,question);
    }

    public static void ask(String name) {
        IQuestion question = (IQuestion)questions.get(name);
        if (question == null)
            MessageHandler.warn("Unknown question " + name);
        else
            ask(question);
    }

    /**
     * Makes question the active one; does nothing while a macro is replayed, since the replay
     * feeds the question itself.
     */
    public static void ask(IQuestion question) {
        if (Recording.isReplaying() || field == null || !question.restoreState()) return;
        Recording.recordQuestion(question);
        // Cleared before setText so that the document events for the initial text stop in
        // changed() and are neither recorded nor passed to newAnswer; the question is set only
        // afterwards.
        field.question = null;
        field.answer.setEnabled(true);
        field.answer.setText(question.initialText());
        field.question = question;
        field.refresh();
        field.answer.requestFocus();
    }

    /** Closes question if it is the active one and gives the focus back to the editor. */
    static void finish(IQuestion question) {
        if (field == null || field.question != question) return;
        field.question = null;
        field.answer.setText("");
        field.guide.setText("");
        field.answer.setEnabled(false);
        if (Main.currentEditor() != null) Main.currentEditor().requestFocus();
    }

    public static void updateText(String text) {
        // An equal text is left alone, so no document events fire; a different one goes through
        // changed() like typed text while a question is active.
        if (field != null && !field.answer.getText().equals(text)) field.answer.setText(text);
    }

    public static boolean inFocus() {
        return field != null && field.question != null;
    }
}
