/*
 * Asks once for a text and hands the result to processEnter: the typed text on Enter, null on
 * Escape, with the question always available.
 */
package IDE.Messaging;

/**
 * One-shot question for a text: Enter hands the answer to processEnter, Escape hands it null.
 */
public abstract class StringQuestion implements IQuestion {
    private String guidetext;
    private String initialtext = "";

    public StringQuestion(String guidetext) {
        this.guidetext = guidetext;
    }

    public boolean restoreState() {
        return true;
    }

    public void setInitialText(String text) {
        initialtext = text;
    }

    public String initialText() {
        return initialtext;
    }

    public String guideText() {
        return guidetext;
    }

    public void newAnswer(String text) {
    }

    public void completeAnswer(String text) {
        // The field closes before processEnter runs, so processEnter can ask a further question.
        InstructionField.finish(this);
        processEnter(text);
    }

    public void keyPressed(int keycode,int modifiers) {
    }

    public boolean abort() {
        processEnter(null);
        // True lets the instruction field close the question.
        return true;
    }

    public abstract void processEnter(String answer);
}
