package IDE.Recording;

/**
 * Something a macro can hold. restoreState prepares it from the current state of the IDE just
 * before it runs, and answers false when it cannot run now.
 */
public interface IRecordable {
    public boolean restoreState();
}
