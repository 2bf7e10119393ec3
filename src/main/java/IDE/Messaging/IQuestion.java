package IDE.Messaging;

import IDE.Recording.IRecordable;

/**
 * A question asked on the instruction field. restoreState prepares it from the current editor
 * and answers false when it cannot be asked now.
 */
public interface IQuestion extends IRecordable {
    public void setInitialText(String text);
    public String initialText();
    public String guideText();
    /** Called on every edit of the answer. */
    public void newAnswer(String text);
    /** Called on Enter. */
    public void completeAnswer(String text);
    /** Called on control keys, with KeyEvent.getModifiers() masks. */
    public void keyPressed(int keycode,int modifiers);
    /** Called on Escape; true when the question may be closed. */
    public boolean abort();
}
