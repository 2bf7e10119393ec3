package IDE.Messaging;

/**
 * One-shot question for an integer; a text that is not a number is refused and asked again, and
 * Escape ends the question without an answer.
 */
public abstract class NumberQuestion extends StringQuestion {
    public NumberQuestion(String guidetext) {
        super(guidetext);
    }

    public void completeAnswer(String text) {
        try {
            Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            MessageHandler.warn("Value not numeric");
            return;
        }
        super.completeAnswer(text);
    }

    public void processEnter(String answer) {
        if (answer != null) processEnter(Integer.parseInt(answer.trim()));
    }

    public abstract void processEnter(int answer);
}
