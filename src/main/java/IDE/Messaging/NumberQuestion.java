package IDE.Messaging;

/**
 * One-shot question for an integer; a text that is not a number is refused and asked again.
 */
public abstract class NumberQuestion implements IQuestion {
    private String guidetext;
    private String initialtext = "";

    public NumberQuestion(String guidetext) {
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
        int value;
        try {
            value = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            MessageHandler.warn("Value not numeric");
            return;
        }
        InstructionField.finish(this);
        processEnter(value);
    }

    public void keyPressed(int keycode,int modifiers) {
    }

    public boolean abort() {
        return true;
    }

    public abstract void processEnter(int answer);
}
