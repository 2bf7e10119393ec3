/*
 * Keeps a document's line and leaf lists in step with its text and rebuilds its parsed elements
 * after an edit. A caller first removes the lines and leafs covering the edited range, then
 * rescans that gap into fresh leafs, where each separator char is its own leaf and a newline
 * closes a line. iline and ileaf carry the insertion point from the first step to the second.
 * Parsing then runs on the calling thread or on a timer 200 ms later, and each new edit interrupts
 * the pending pass. A pass parses from the first unowned leaf until it meets the old element
 * boundaries again, then swaps the new elements in on the Swing thread.
 */
package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeElementVector;
import IDE.CodeEditor.CodeLeafElement;
import IDE.CodeEditor.CodeLeafNewLine;
import IDE.CodeEditor.CodeLeafSeparator;
import IDE.CodeEditor.CodeLine;
import IDE.CodeEditor.CodeLineVector;
import IDE.CodeEditor.LeafVector;
import IDE.CodeEditor.LineVector;
import IDE.CodeEditor.Region;
import IDE.Explorer.Explorer;
import IDE.Help.HintInfo;
import IDE.Messaging.MessageHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

public abstract class Parser
{
	protected CodeDocument document=null;
	private CodeLineVector lines=null;
	protected LeafVector leafs=null;
	protected CodeElementVector elements=null;
	/**
	 * Insertion points set by prepareParseRemoveLinesAndLeafs and read by
	 * prepareParseAdjustLinesAndLeafs; they only hold between those two calls.
	 */
	private int iline,ileaf;

  /**
   * One timer thread runs every pass of this parser; once stopParsing cancels it, Timer.schedule
   * rejects any further task.
   */
  private Timer timer=new Timer();
  private ParseTimerTask timertask=null;
	/**
	 * When false, no task is ever scheduled and each parse runs on the caller's thread.
	 */
	private boolean async=true;

	public Parser(boolean useasyncparser)
	{
		async=useasyncparser;
	}

	/**
	 * Must be called before any prepareParse call, since those read lines and leafs; in async mode
	 * it also schedules a first pass 200 ms out.
	 */
	public final void initParser(CodeDocument _document, CodeLineVector _lines,
	   LeafVector _leafs, CodeElementVector _elements)
	{
		    document=_document;
        lines=_lines;
        leafs=_leafs;
        elements=_elements;

        if (async)
        {
            timertask=new ParseTimerTask(this);
            timer.schedule(timertask,200);
        }
	}

  /**
   * Marks any pending or running pass interrupted and cancels the timer before the vectors are
   * cleared.
   */
  public void stopParsing()
  {
        if (timertask!=null)
            timertask.interrupt();
        timer.cancel();
        document=null;
        lines=null;
        leafs=null;
        elements=null;
  }

  /**
   * Debounces edits: the old task is flagged so a running pass stops at its next check or drops
   * its results, and a fresh pass is set 200 ms out, so a burst of edits yields one pass after the
   * last.
   */
  public void interruptParser()
  {
        if (timertask!=null)
            timertask.interrupt();
        timertask=new ParseTimerTask(this);
        timer.schedule(timertask,200);
  }
  
// First step: remove the lines and leafs affected. prepareParseAdjustLinesAndLeafs() must be called afterwards.
  public final void prepareParseRemoveLinesAndLeafs(int begin,int end)
  {
	CodeLeafElement leaf;
	int linecount=lines.size();
	int leafcount=leafs.size();
	
	// With no lines yet, everything rescanned is inserted from index 0.
	if (linecount==0)
	{
	    iline=0;
	    ileaf=0;
	}else
	{
	    int i=document.getIndexLineAt(begin);
	    // Does the modification start inside an existing line?
	    if (i!=-1)
	    {
	        // Find all affected lines and leafs.
	        iline=i;
	        int ilinebegin=i;
	        // Move to last line those lines where modification affects.
	        i++;
	        // Skips every following line starting at or before end, so ilineend is the first line
	        // starting beyond the edit.
	        while (i<linecount && lines.lineAt(i).begin()<=end)
	            i++;
		int ilineend=i;
		// ileaf becomes the first leaf of the first affected line, where the rescanned leafs will
		// later be inserted.
		i=document.getIndexLeafAt((lines.lineAt(ilinebegin)).begin());
		ileaf=i;
		int ileafbegin=i,ileafend;
		// Look for last leaf affected and remove them.
		if (ilineend<linecount)
		{
		    // Each leaf before the last leaf of line ilineend is detached from its parent and
		    // passed to cleanupLeaf before the range is deleted.
		    leaf=(lines.lineAt(ilineend)).getLeafs().lastLeaf();
		    while (i<leafcount && leafs.leafAt(i)!=leaf)
		    {
		        leafs.leafAt(i).setParent(null);
		        cleanupLeaf(leafs.leafAt(i));
		        i++;
		    }
		    ileafend=i;
		}else
		{
		    // When the edit reaches the last lines, every leaf from ileafbegin on is detached and
		    // cleaned.
		    ileafend=leafcount;
		    for (i=ileafbegin; i<ileafend; i++)
		    {
		        leafs.leafAt(i).setParent(null);
		        cleanupLeaf(leafs.leafAt(i));
		    }
		}
		lines.removeRangeLines(ilinebegin,Math.min(linecount,ilineend+1));
		leafs.removeRangeLeafs(ileafbegin,Math.min(leafcount,ileafend+1));
	    }else
	    {
	        // When begin lies in no line, new lines and leafs are appended at the current ends.
	        iline=lines.size();
	        ileaf=leafs.size();
	    }
	}
  }

  /**
   * Second step: rescans the text between the end of leaf ileaf-1 and the start of leaf ileaf, or
   * the document end, inserts the new leafs and lines at the saved indices, then parses. E.g. if
   * leaf ileaf-1 ends at 40 and leaf ileaf begins at 55, chars 40 to 54 are rescanned.
   */
  public void prepareParseAdjustLinesAndLeafs()
  {
      CodeLine line;
      int begin,end,i,charcount=document.length();
      if (leafs.size()==0)
      {
	  begin=0;
	  end=charcount;
      }else
      {
	  if (ileaf<leafs.size())
	  {
	      if (ileaf==0)
		  begin=0;
	      else
		  begin=leafs.leafAt(ileaf-1).end();
	      end=leafs.leafAt(ileaf).begin();
	  }else
	  {
	      if (ileaf==0)
		  begin=0;
	      else
		  begin=leafs.leafAt(ileaf-1).end();
	      end=charcount;
	  }
      }

      CodeLeafElement leaf;
      // Initial capacities are estimates from the gap length, about one leaf per 2.3 chars and one
      // line per 6.
      LeafVector newleafs=new LeafVector((int)((end-begin)/2.3),(byte)100);
      LineVector newlines=new LineVector((int)((end-begin)/6.0),(byte)100);
      String str=document.getString(begin,end-begin);
      int leafstart;
      charcount=end-begin;
      line=new CodeLine ();
      for (i=leafstart=0; i<charcount; i++)
      {
	  char ch=str.charAt(i);
	  // A separator closes the pending run of other chars as one leaf and becomes its own one-char
	  // leaf. If space and newline are separators, "ab c\n" gives leafs "ab", " ", "c", "\n" and
	  // one finished line.
	  if (isSeparator(ch))
	  {
	      if (leafstart<i)
	      {
		  leaf=new CodeLeafElement(document,begin+leafstart);
		  leaf.setLength(i-leafstart);
		  newleafs.addLeaf(leaf);
		  line.addLeaf(leaf);
	      }
	      if (ch=='\n')
	      {
		  leaf=new CodeLeafNewLine(document,begin+i);
		  ((CodeLeafSeparator)leaf).setSeparatorChar('\n');
		  newleafs.addLeaf(leaf);
		  line.addLeaf(leaf);
		  newlines.addLine(line);
		  line=new CodeLine();
	      }else
	      {
		  leaf=new CodeLeafSeparator(document,begin+i);
		  ((CodeLeafSeparator)leaf).setSeparatorChar(ch);
		  newleafs.addLeaf(leaf);
		  line.addLeaf(leaf);
	      }
	      leafstart=i+1;
	  }
      }
      // Text after the last separator becomes a final leaf.
      if (leafstart<i)
      {
	  leaf=new CodeLeafElement(document,begin+leafstart);
	  leaf.setLength(i-leafstart);
	  newleafs.addLeaf(leaf);
	  line.addLeaf(leaf);
      }

      // A trailing line with no newline is added only if it holds leafs.
      if (line.getLeafCount()>0)
	  lines.addLine(line);

      lines.insertAll(iline,newlines);
      leafs.insertAll(ileaf,newleafs);

      parse();
  }

  	// Finally parse all those leafs the were added or removed
    private final void parse()
    {
	if (async)
	{
            interruptParser();
	}else
	{
	    (new ParseTimerTask(this)).parseLeafs();
	}
    }

    /**
     * Applies a finished pass: it replaces the stale range of elements with the new ones,
     * recomputes positions of the lines they span and repaints. In async mode it runs on the Swing
     * thread and blocks the parse thread until done.
     */
    private synchronized void finishParseLeafs(final int beginremove, final int endremove, final CodeElementVector newelements, final ParseTimerTask task)
    {
	Runnable doWork=new Runnable()
	{
	    public void run()
	    {
		// An edit made since the pass began has interrupted it; its indices are stale.
		if (task.interrupted) return;
		CodeEditor editor=document.getCodeEditor();
		int m=newelements.size();
		// acceptChilds runs on every new element before any is inserted.
		for (int i=0; i<m; i++)
		    newelements.codeElementAt(i).acceptChilds();
		elements.removeRangeElements(beginremove,endremove);
		elements.insertAll(beginremove,newelements);
		// With no editor or no new elements, the element list is still updated but nothing is
		// repainted.
		if (editor!=null && m>0)
		{
		    int linebegin,lineend;
		    linebegin=document.getIndexLineAt(newelements.codeElementAt(0).begin());
		    lineend=document.getIndexLineAt(newelements.codeElementAt(m-1).begin());
		    lines.recalculatePositions(linebegin,lineend);
		    editor.repaintVisible();

		    editor.highlightList();
		}
	    }
	};

	try
	{
	    if (async)
		SwingUtilities.invokeAndWait(doWork);
	    else
		doWork.run();
	}catch (InterruptedException e){}
	catch (InvocationTargetException e)
	{
	    MessageHandler.report("Problem finishParseLeafs ",e);
	}
    }

  /**
   * Parses one element starting at leaf ileaf into newelements and returns the index of the next
   * leaf to parse; the pass loop needs it to advance.
   */
  public abstract int parseElement(int ileaf,CodeElementVector newelements);
  public abstract boolean isSeparator(char c);
  public abstract boolean isWhiteSpace(char c);
  public abstract Region findHooks(int index);
  public abstract int spacesForIndentation(int index);
  public abstract Parser cloneParser(boolean sametypeasincoming);
  public abstract void buildDefinitionsList(SortedSet definitionslist);
  public abstract HintInfo getHintInfo(int index);
  public abstract String getSyntaxDescription(String word);
  public abstract void replaceLeafByHint(CodeLeafElement leaf, String replacement);
  public abstract boolean completeCharacter(char completedchar, int from, int to);
  public abstract void cleanupLeaf(CodeLeafElement leaf);
  public abstract String indentateElement(CodeElement element);

  /**
   * One parse pass; a new task is built each time, since a TimerTask cannot be scheduled twice.
   */
  private static class ParseTimerTask extends TimerTask
  {
  	private final Parser parser;
  	/**
  	 * volatile because interrupt is called from another thread while the pass runs on the timer
  	 * thread.
  	 */
  	private volatile boolean interrupted;

  	private ParseTimerTask(Parser _parser)
  	{
    		parser=_parser;
        interrupted=false;
  	}

  	public void run()
  	{
    		parseLeafs();
  	}

    private void interrupt()
    {
	interrupted=true;
	cancel();
    }

  	// Finally parse all those leafs the were added or removed
    public final void parseLeafs()
    {
	int ileaf;
	int iremovebegin,iremoveend,ifirstnewleaf;
	CodeElementVector newelements=new CodeElementVector();

	try
	{
	    // Look for new leafs that must be parsed
	    if (parser.elements.size()==0)
	    {
		iremovebegin=0;
		ileaf=0;
		ifirstnewleaf=ileaf;
	    }else
	    {
                int m=parser.leafs.size();
                int i;
                // Finds the first leaf with no parent, the first not owned by any element; if
                // every leaf is owned, nothing changed and the pass ends.
                for (i=0; i<m && (parser.leafs.leafAt(i)).getParent()!=null; i++);
                if (i==m)
                    return;
                ifirstnewleaf=i;
                if (interrupted) return;

                CodeElement element;
                if (i==0)
                {
                    ileaf=0;
                    iremovebegin=0;
                }else
                {
                    // Parsing restarts at the top element owning the leaf just before the new
                    // ones, so that element is parsed again with them.
                    element=parser.leafs.leafAt(i-1).getTopParent();
                    if (element==null)
                    {
                        ileaf=0;
                        iremovebegin=0;
                    }else
                    {
                        m=parser.elements.size();
                        // iremovebegin stops at that element or at an earlier element whose
                        // isComplete is false, whichever comes first.
                        for (i=0; i<m && parser.elements.codeElementAt(i)!=element &&parser.elements.codeElementAt(i).isComplete(); i++);
                        iremovebegin=i;
                        if (interrupted) return;

                        ileaf=parser.document.getIndexLeafAt(element.begin());
                    }
                }
	    }

	    // Lexic analysis ---------------------------------------------------------------
        if (interrupted) return;
	    int m=parser.leafs.size();
	    // Parses until reaching a leaf beyond the first new leaf whose isFirstLeaf is true, where
	    // new parsing meets the old element boundaries again.
	    while (ileaf<m && (!parser.leafs.leafAt(ileaf).isFirstLeaf() || ileaf<=ifirstnewleaf))
	    {
		ileaf=parser.parseElement(ileaf,newelements);
	    }
        if (interrupted) return;

        // The old element owning that stop leaf ends the stale range; at the end of the leafs, or
        // when the leaf has no owner, every element to the end is replaced.
        if (ileaf<m)
        {
            CodeElement element=parser.leafs.leafAt(ileaf).getTopParent();
            if (element==null)
                iremoveend=parser.elements.size();
            else
                iremoveend=parser.elements.indexOf(element,iremovebegin);
        }else
            iremoveend=parser.elements.size();

	    // Syntactic analysis ------------------------------------------------------------
        if (interrupted) return;

	    m=newelements.size();
	    CodeElement element;
	    for (int i=0; i<m; i++)
	    {
		  // Thread.interrupted also clears the thread's interrupt status.
		  if (Thread.interrupted())
            return;
		  element=newelements.codeElementAt(i);
		  element.analyze();
	    }
        if (interrupted) return;

        // Reached only if no interrupt came during either phase; the Swing-side code checks the
        // flag once more.
        parser.finishParseLeafs(iremovebegin,iremoveend,newelements,this);
	    if (parser.document.getFile()!=null)
		Explorer.refreshFileNodeContent(parser.document.getFile(),parser.document);

	}catch (Exception e)
    {}
    }
  }

}
