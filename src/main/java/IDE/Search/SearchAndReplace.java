/*
 * Runs incremental search and replace in the current editor through the IQuestion prompt.
 * restoreState binds to the editor and caches its characters, newAnswer updates the search text as
 * the user types, and ctrl keys step to the next or previous match. completeAnswer first switches
 * to replace mode and then replaces matches one at a time. Each scan starts from start, moves the
 * cursor to a hit and highlights it under the "60search" key, which abort removes.
 */
package IDE.Search;

import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodeHighLighter;
import IDE.Configuration.Configuration;
import IDE.Main;
import IDE.Messaging.IQuestion;
import IDE.Messaging.InstructionField;

import java.awt.event.KeyEvent;
import java.util.HashMap;

public class SearchAndReplace implements IQuestion {
	/**
	 * While replace is false, answers are search text; once true, they are replacement text.
	 * forward picks the direction completeAnswer continues in after a replacement.
	 */
	private boolean replace = false,forward;
	/**
	 * Set when the last scan ran off an end without a hit; start then sits at the opposite end, so
	 * the next step wraps.
	 */
	boolean endorbegin = false;
	private String search = "";
	private int start;
	private CodeEditor editor;
	/**
	 * Maps each search string to the offset of its first hit, so newAnswer can return to it when
	 * the user shortens the search.
	 */
	private HashMap founds;
	/**
	 * Snapshot of the document that matches() scans; it goes stale after any edit and must be
	 * reloaded.
	 */
	private char [] chars;
	private CodeHighLighter highlighter;
	/**
	 * Returns false when no editor is open; otherwise it resets all state and scans from the
	 * cursor offset.
	 */
	public boolean restoreState(){
		CodeEditor editor = Main.currentEditor();
		if (editor!=null){
			this.editor = editor;
			highlighter = editor.highlighter;
			founds = new HashMap();
			forward = true;
			start = editor.cursor.cursorOffset();
			chars = editor.getDocument().getChars();
			highlighter.removeHighLight("60search");
			search = "";
			replace = false;
			endorbegin = false;
			searchForward();
			return true;
		}else return false;
	}
	public void setInitialText(String text){
		search = text;
	}
	/**
	 * In search mode, Enter switches to replace mode only if the text at start matches, and
	 * otherwise does nothing. In replace mode, each Enter replaces the match at start (if it still
	 * matches) and moves on to the next one.
	 */
	public void completeAnswer(String answer){
		if (!replace && matches(start)) replace = true;
		else if (replace){
			if (matches(start)){
				editor.replace(start,search.length(),answer);
				// The array is reloaded after a replace because later offsets shift, and matching
				// scans this cached copy. The search goes on past the replacement.
				chars = editor.getDocument().getChars();
				// Going forward skips the inserted text, so a replacement that contains the search
				// text is not matched again. For example, replacing "ab" at 10 by "abc" resumes at
				// 13.
				start = forward ? start + answer.length() : start - 1;
			}
			if (forward) searchForward();
			else searchBackward();
		}
	}
	public String guideText(){
		if (replace) return "Replace <"+search+"> by ";
		else if (endorbegin) return "Search and replace (wrap around) ctrl-(delete=clear,n=next,p=previous), enter=replace";
		else return "Search and replace ctrl-(delete=clear,n=next,p=previous), enter-replace";
	}
	public String initialText(){ return ""; }
	public void keyPressed(int keycode,int modifiers){
		// ctrl held: delete clears, n searches next, p searches previous
		if (modifiers == KeyEvent.CTRL_MASK){
			if (keycode==KeyEvent.VK_DELETE){
				search ="";
				InstructionField.updateText("");
			}
			else if (keycode==KeyEvent.VK_N){
				// The start moves one step so the match under the cursor is not found again; after a
				// wrap it stays at the top.
				if (!endorbegin) start++;
				searchForward();
			}
			else if (keycode==KeyEvent.VK_P){
				if (!endorbegin) start--;
				searchBackward();
			}
		}
	}
	/**
	 * Acts only in search mode. If the new answer is a prefix of the old search (e.g. "foo" cut to
	 * "fo"), start jumps back to the offset recorded for "fo" and scans again; with no record, no
	 * scan runs. A longer answer rescans from the current start, so a match that still fits stays
	 * put.
	 */
	public void newAnswer(String answer){
		if (!replace) {
			if (search.startsWith(answer)) {
				search = answer;
				Integer newstart = (Integer) founds.get(search);
				if (newstart != null) {start = newstart.intValue(); searchForward();}
			}
			else {search = answer; searchForward();}
		}
	}
	private boolean matches(int offset){
		int l = search.length();
		int i = 0;
		while (i<l && i+offset <chars.length &&  chars[i+offset] ==search.charAt(i)) i++;
		if (i==l) return true;
		else return false;
	}
	/**
	 * Clears the old highlight first, so a failed scan leaves nothing highlighted. On failure it
	 * resets start to 0, so the next ctrl-n wraps to the top.
	 */
	private void searchForward(){
		highlighter.removeHighLight("60search");
		int i = start;
		while (i>-1 && i<chars.length && !matches(i)) i++;
		if (i<chars.length && i>-1){
			endorbegin = false;
			// Only the first hit of each string is recorded; later hits do not overwrite it.
			if (founds.get(search) == null) founds.put(search,new Integer(i));
			start = i;
			editor.cursor.setCursor(i,false);
			highlighter.addHighLightRegion("60search", Configuration.colorSearch,i,search.length(),true);
		}else {
			endorbegin = true;
			start = 0;
		}
	}
	/**
	 * Mirrors searchForward but scans downward. On failure start moves to the last index, so
	 * ctrl-p wraps to the bottom.
	 */
	private void searchBackward(){
		highlighter.removeHighLight("60search");
		int i = start;
		while (i>-1 && i<chars.length && !matches(i)) i--;
		if (i<chars.length && i>-1){
			endorbegin = false;
			if (founds.get(search) == null) founds.put(search,new Integer(i));
			start = i;
			editor.cursor.setCursor(i,false);
			highlighter.addHighLightRegion("60search", Configuration.colorSearch,i,search.length(),true);
		}else{
			endorbegin = true;	
			start = chars.length-1;
		}
	}
	public boolean abort(){
		highlighter.removeHighLight("60search");
		return true;
	}
}
