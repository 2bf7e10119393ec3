/*
 * Searches the current editor's text as the user types, moving the cursor to each match and
 * highlighting it. restoreState must run first: it binds the editor, takes its character array and
 * resets the state, and then starts a search. After that, newAnswer searches again for each edited
 * text and keyPressed steps to the next or previous match. When a scan finds nothing, endorbegin
 * is set and start jumps to the opposite end, so the next step wraps around.
 */
package IDE.Search;

import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodeHighLighter;
import IDE.Configuration.Configuration;
import IDE.Main;
import IDE.Messaging.IQuestion;
import IDE.Messaging.InstructionField;
import IDE.Recording.Recording;

import java.awt.event.KeyEvent;
import java.util.HashMap;

/**
 * Handles the incremental search in the current editor.
 */

public class IncrementalSearch implements IQuestion
 {
 private boolean forward;
 /**
  * True after a scan failed; guideText then shows the wrap hint, and Ctrl-N/P scan from the reset
  * start without stepping.
  */
 private boolean endorbegin=false;
 /**
  * Offset where the next scan begins; after a hit it is the offset of that match.
  */
 private int start;
 private String search="";
 private CodeEditor editor;
 /**
  * Maps each search text to the offset of its first match, so shortening the text can return
  * there.
  */
 private HashMap founds;
 char[] chars;
 private CodeHighLighter highlighter;

 public IncrementalSearch(boolean forward)
  {
  this.forward=forward;
  }
 public boolean restoreState()
  {
  CodeEditor editor=Main.currentEditor();
  if (editor != null)
   {
   this.editor=editor;
   founds=new HashMap();
   endorbegin=false;
   // During replay the text is cleared, so replayed typing rebuilds it from empty.
   if (Recording.isReplaying())
    search="";
   start=editor.cursor.cursorOffset();
   chars=editor.getDocument().getChars();
   highlighter=editor.highlighter;
   highlighter.removeHighLight("60search");
   if (forward)
    searchForward();
   else
    searchBackward();
   return true;
   }
  else
   return false;
  }
 public void setInitialText(String text)
  {
  search=text;
  }
 /**
  * Compares the text character by character from offset, failing if it runs past the end. With
  * "abcab" and "ab", offset 3 matches but offset 4 fails. An empty text matches at every offset.
  */
 private boolean matches(int offset)
  {
  int l=search.length();
  int i=0;
  while (i < l && i+offset < chars.length && chars[i+offset] == search.charAt(i))
   i++;
  if (i == l)
   return true;
  else
   return false;
  }
 /**
  * Scans upward from start. On a hit it records the first offset for this text, moves the cursor
  * and highlights the match. On a miss it restarts the next scan at 0.
  */
 private void searchForward()
  {
  highlighter.removeHighLight("60search");
  int i=start;
  while (i > -1 && i < chars.length && ! matches(i))
   i++;
  if (i < chars.length && i > -1)
   {
   endorbegin=false;
   if (founds.get(search) == null)
    founds.put(search,new Integer(i));
   start=i;
   editor.cursor.setCursor(i);
   highlighter.addHighLightRegion("60search",Configuration.colorSearch,
                                  i,search.length(),true);
   }
  else
   {
   endorbegin=true;
   start=0;
   }
  }
 /**
  * Mirror of searchForward scanning downward; a miss restarts the next scan at the last character.
  */
 private void searchBackward()
  {
  highlighter.removeHighLight("60search");
  int i=start;
  while (i > -1 && i < chars.length && ! matches(i))
   i--;
  if (i < chars.length && i > -1)
   {
   endorbegin=false;
   if (founds.get(search) == null)
    founds.put(search,new Integer(i));
   start=i;
   editor.cursor.setCursor(i);
   highlighter.addHighLightRegion("60search",Configuration.colorSearch,
                                  i,search.length(),true);
   }
  else
   {
   endorbegin=true;
   start=chars.length-1;
   }
  }
 public void completeAnswer(String text)
  {
  }
 public void newAnswer(String newSearch)
  {
  // Equal or shorter text, such as a backspace from "abc" to "ab", goes back to where that text
  // first matched. If no offset was recorded for it, no search runs.
  if (search.startsWith(newSearch))
   {
   search=newSearch;
   Integer newstart=(Integer)founds.get(search);
   if (newstart != null)
    {
    start=newstart.intValue();
    if (forward)
     searchForward();
    else
     searchBackward();
    }
   }
  else
   {
   // Longer or different text keeps scanning from the current match, so extending "ab" found at 10
   // to "abc" starts checking at 10.
   search=newSearch;
   if (forward)
    searchForward();
   else
    searchBackward();
   }
  }
 public void keyPressed(int keycode,int modifiers)
  {
  // Only Ctrl alone is handled; Ctrl combined with another modifier is ignored.
  if (modifiers == KeyEvent.CTRL_MASK)
   {
   if (keycode == KeyEvent.VK_DELETE)
    {
    search="";
    InstructionField.updateText("");
    }
   else if (keycode == KeyEvent.VK_N) // next
    {
    // Steps past the current match so the same place is not found again; after a wrap the search
    // starts at the wrap position itself.
    if (!endorbegin)
     start++;
    searchForward();
    }
   else if (keycode == KeyEvent.VK_P) // previous
    {
    if (!endorbegin)
     start--;
    searchBackward();
    }
   }
  }
 public String guideText()
  {
  if (endorbegin)
   return "Search (wrap around)  ctrl-(delete=clear,n=next,p=previous)";
  else
   return "Search expression ctrl-(delete=clear,n=next,p=previous)";
  }
 public String initialText()
  {
  return search;
  }
 public boolean abort()
  {
  // Removes the match highlight; returning true lets the question close.
  highlighter.removeHighLight("60search");
  return true;
  }
 }
