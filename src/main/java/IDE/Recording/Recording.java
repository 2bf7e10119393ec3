/*
 * Captures actions, questions and answer events into a list while recording, keeps the finished
 * list pending until it is named, then stores it and registers an action that replays it. Replay
 * walks the list in order, preparing each action or question with restoreState and stopping when
 * that fails; answer events go to the question met most recently. The replaying flag keeps record
 * from capturing anything during a replay.
 */
package IDE.Recording;

import IDE.Configuration.AbstractManagedAction;
import IDE.Configuration.Mode;
import IDE.Messaging.IQuestion;
import IDE.Messaging.MessageHandler;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;

/**
 * Macros: the actions run while recording, with the questions they asked and every answer event,
 * kept under a name and replayed in order.
 */
public class Recording {
    /**
     * Tags in the first element of an answer-event array; ABORT is the fallback case in replay.
     */
    private static final int NEWANSWER = 0, COMPLETEANSWER = 1, KEYPRESSED = 2, ABORT = 3;

    /**
     * Non-null only while capturing; pending holds a finished capture waiting for a name.
     */
    private static Vector recording = null;
    private static Vector pending = null;
    private static Hashtable macros = new Hashtable();
    private static boolean replaying = false;

    public static void startRecording() {
        recording = new Vector();
        pending = null;
        MessageHandler.say("Recording macro");
    }

    public static boolean isReplaying() {
        return replaying;
    }

    private static void record(Object event) {
        // Nothing is captured outside a recording or during a replay, so replayed events never
        // enter a macro.
        if (recording != null && !replaying) recording.add(event);
    }

    public static void recordActionEvent(IRecordable action) {
        record(action);
    }

    public static void recordQuestion(IQuestion question) {
        record(question);
    }

    public static void recordNewAnswer(String text) {
        record(new Object[] {new Integer(NEWANSWER),text});
    }

    public static void recordCompleteAnswer(String text) {
        record(new Object[] {new Integer(COMPLETEANSWER),text});
    }

    public static void recordKeyPressed(int keycode,int modifiers) {
        record(new Object[] {new Integer(KEYPRESSED),new Integer(keycode),new Integer(modifiers)});
    }

    public static void recordAbort() {
        record(new Object[] {new Integer(ABORT)});
    }

    /** Ends capturing; the macro stays pending until it is named or aborted. */
    public static void stopRecording() {
        // Without a capture in progress, the earlier pending macro is kept.
        if (recording != null) pending = recording;
        recording = null;
    }

    /** Stores the pending macro under macroName, with an action "macro-<name>" that replays it. */
    public static void stopRecording(final String macroName) {
        if (pending == null) return;
        // Reusing a name replaces the stored macro and registers its action again.
        macros.put(macroName,pending);
        pending = null;
        Mode.addAction("macro-" + macroName,"Macro " + macroName,"Replay the macro " + macroName,
                       new AbstractManagedAction("macro-" + macroName) {
                           public void actionPerformed(ActionEvent event) {
                               replay(macroName);
                           }
                       });
        MessageHandler.say("Macro " + macroName + " recorded");
    }

    public static void abortRecording() {
        recording = null;
        pending = null;
    }

    /**
     * Runs the macro: each action after its restoreState with a null event, each question after
     * its restoreState with its recorded answer events.
     */
    public static void replay(String macroName) {
        Vector macro = (Vector)macros.get(macroName);
        if (macro == null) {
            MessageHandler.warn("Unknown macro " + macroName);
            return;
        }
        replaying = true;
        try {
            IQuestion question = null;
            for (int i = 0;i < macro.size();i++) {
                Object event = macro.elementAt(i);
                // IQuestion extends IRecordable, so questions must be tested first; otherwise they
                // would be run as actions.
                if (event instanceof IQuestion) {
                    question = (IQuestion)event;
                    if (!question.restoreState()) return;
                } else if (event instanceof IRecordable) {
                    // Answer events that follow an action and come before the next question are
                    // skipped. Recorded actions must also be Actions for the cast below.
                    question = null;
                    if (!((IRecordable)event).restoreState()) return;
                    ((Action)event).actionPerformed(null);
                } else if (question != null) {
                    Object[] answer = (Object[])event;
                    // For example, the event [COMPLETEANSWER, "x"] after question Q calls
                    // Q.completeAnswer("x"); InstructionField.ask returns at once during a replay,
                    // so Q is never shown.
                    switch (((Integer)answer[0]).intValue()) {
                        case NEWANSWER: question.newAnswer((String)answer[1]); break;
                        case COMPLETEANSWER: question.completeAnswer((String)answer[1]); break;
                        case KEYPRESSED: question.keyPressed(((Integer)answer[1]).intValue(),((Integer)answer[2]).intValue()); break;
                        default: question.abort();
                    }
                }
            }
        } finally {
            // Cleared on an early return or an exception too, so later events are recorded again.
            replaying = false;
        }
    }
}
