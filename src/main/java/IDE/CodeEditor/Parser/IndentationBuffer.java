/*
 * Builds indented text while tracking the line count, the current line's length and the longest
 * line, so callers can try a layout, measure it and undo it. setSavePoint pushes a snapshot of
 * these counters and the buffer length. rollback cuts the text back to that snapshot and restores
 * the counters. commitSavePoint drops the snapshot and keeps the text. Save points nest as a
 * stack, and both measuring methods count from the newest one.
 */
package IDE.CodeEditor.Parser;

import IDE.Messaging.MessageHandler;

import java.util.Stack;

public class IndentationBuffer
{
    private StringBuffer content = new StringBuffer();
    private int maxLineLength = 0;
    private int nrLines = 1;
    private int currentLineLength = 0;
    private Stack stack = new Stack();

    public IndentationBuffer()
    {}
	
    public void append(String str)
    { 
	int len = str.length();
	for (int i = 0; i < len; i++)
	    if (str.charAt(i) == '\n')
	    {
		maxLineLength = Math.max(maxLineLength, currentLineLength);
		currentLineLength = 0;
		nrLines++;
	    }
	    else
		currentLineLength++;
        // Needed after the loop so that text with no trailing newline still raises the maximum.
        maxLineLength = Math.max(maxLineLength, currentLineLength);
	content.append(str);
    }

    public void addNewLine()
    {
	int i;
	int len = content.length();
	// Skips trailing spaces and adds a newline only if the last non-space character is not already
	// one, so repeated calls, or an empty or space-only buffer, add nothing.
	for (i = len - 1; (i >= 0) && (content.charAt(i) == ' '); --i);
	if ((i >= 0) && (content.charAt(i) != '\n'))
	{
	    content.append('\n');
	    maxLineLength = Math.max(maxLineLength, currentLineLength);
	    currentLineLength = 0;
	    nrLines++;
	}
    }

    public void addSpaces(int size)
    {
	for (int i = 0; i < size; i++)
	    content.append(' ');

        currentLineLength += size;
        maxLineLength = Math.max(maxLineLength, currentLineLength);
    }

    public int getNumberLinesAfterSavePoint()
    {
	if (stack.isEmpty())
	    return nrLines - 1;
	UndoInfo undoinfo = (UndoInfo)stack.peek();
	return nrLines - undoinfo.nrLines;
    }

    public int getMaxLineLengthAfterSavePoint()
    {
	if (stack.isEmpty())
	    return maxLineLength;
	UndoInfo undoinfo = (UndoInfo)stack.peek();
	// If the maximum grew past the snapshot, the longest line lies after the save point. Otherwise
	// the text from the snapshot start is rescanned, seeding the count with the line length at
	// that time.
	if (undoinfo.maxLineLength < maxLineLength)
	    return maxLineLength;
	int len = content.length();
	int current = undoinfo.currentLineLength;
	int max_len = 0;
	for (int i = undoinfo.start; i < len; i++)
	    if (content.charAt(i) == '\n')
	    {
		max_len = Math.max(max_len, current);
		current = 0;
	    }
	    else
		current++;
	max_len = Math.max(max_len, current);
	return max_len;
    }

    public int getCurrentLineLength()
    { return currentLineLength; }


    public void setSavePoint()
    { stack.push(new UndoInfo()); }

    public void rollback()
    { 
	if (stack.isEmpty())
	    MessageHandler.warn("Invalid rollback in Indentation Buffer");
	else
	{
	    UndoInfo undoinfo = (UndoInfo)stack.pop();
	    content.delete(undoinfo.start, content.length());
	    maxLineLength = undoinfo.maxLineLength;
	    nrLines = undoinfo.nrLines;
	    currentLineLength = undoinfo.currentLineLength;
	}
    }

    public void commitSavePoint()
    { 
	if (stack.isEmpty())
	    MessageHandler.warn("Invalid commit in Indentation Buffer");
	else
	    stack.pop();
    }

    public String toString()
    {
	return content.toString();
    }

    private class UndoInfo
    {
	private int start;
	private int maxLineLength;
	private int nrLines;
	private int currentLineLength;

	private UndoInfo()
	{ 
	    start = content.length();
	    maxLineLength = IndentationBuffer.this.maxLineLength;
	    nrLines = IndentationBuffer.this.nrLines;
	    currentLineLength = IndentationBuffer.this.currentLineLength;
	}
    }
}
/*End Class*/
