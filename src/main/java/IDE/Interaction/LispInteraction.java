/*
 * Runs a Lisp process and talks to the debugger package inside it, serving the interaction pane,
 * the watches and per-editor debugging, stepping and profiling. startProcess launches the process,
 * writes the init command to its stdin and sends enter-debug with two socket ports. A separate
 * thread opens the LispConnection and registers this object with Lisp. Typed commands go to stdin
 * in order through the sender executor. Debugger calls go over the connection, either blocking or
 * queued in order on the caller executor. Lisp's callbacks update per-editor highlights on the
 * Swing thread, and cleanupAftererror undoes debugging and nulls the connection so later calls do
 * nothing.
 */
package IDE.Interaction;

import IDE.CodeEditor.CodeDialogBox;
import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeLeafElement;
import IDE.CodeEditor.CodeLeafSeparator;
import IDE.CodeEditor.LeafVector;
import IDE.CodeEditor.Parser.LispListElement;
import IDE.CodeEditor.Parser.LispParser;
import IDE.CodeEditor.Parser.Parser;
import IDE.CodeEditor.Region;
import IDE.Configuration.Configuration;
import IDE.Configuration.Mode;
import IDE.LispConnection.LispConnection;
import IDE.Main;
import IDE.Messaging.MessageHandler;
import IDE.Utilities.Util;
import IDE.Watch.WatchNode;
import IDE.WorkArea.WorkArea;

import Install.OsSystem;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

 /** This class supplies a socket connection to a lisp system
   * providing support for watches on lisp variables
   */
public class LispInteraction implements IInteraction
  {
    /**
      * The command needed to start up lisp, not yet started
      */
    private String startcommand;
    /**
      * The command to send over after lisp has started
      */
    private String lispcommand;
    /**
      * The process object to communitate with the lisp process
      */
    private Process process;

    /**
      * Stream to send messages to lisp
      */
    private Writer lispinput;
    /**
      * Writes the commands to lispinput one after the other, in the order they are sent
      */
    private ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
      * Makes the calls of asyncCallLisp one after the other, in the order they are made
      */
    private ExecutorService caller = Executors.newSingleThreadExecutor();
    /**
      * The stream with all stdoutput from lisp
      */
    private InputStream lispoutput;

    /**
      * Set to true if listening to output of lisp should be stopped
      */
    private boolean stoplisten = false;
    /**
      * The stream with all error output from lisp
      */
    private InputStream lisperror;

    /** The connection to the lisp debugger process
      */
    protected LispConnection lispconnection = null;

    /**
     * Operating system id of the Lisp process as reported by DEBUGGER::get-process-id during
     * startup; stays -1 when unknown, and signalProcess only uses it when it is above zero.
     */
    protected int processid = -1;

    /** The debuged editors
      */
    private class DebuggedEditor
      {
        /**
         * Threshold slider, built lazily on the Swing thread by startProfiling; its minimum is 1
         * and updateCount only ever raises its maximum.
         */
        JSlider slider = null;
        /**
         * Panel holding the profiling controls inside the editor's "debug" mode; null means no
         * panel is shown, and stopProfiling resets it so the next start builds a fresh one.
         */
        JPanel sliderPanel = null;
	/**
	 * Set once Lisp has accepted start-profiling and cleared when the slider panel is removed.
	 */
	private boolean profiling = false;
	/**
	 * Maps each list element of the document to its Integer call count; updateCount clears and
	 * refills it, and getCount reads it.
	 */
	private HashMap callCount;
        CodeEditor editor;
        private boolean stepInto = false;
        /**
         * Region where execution is currently paused, set by the giveControlToInterface callbacks
         * and cleared by the stepping actions; stepOver uses it to find the outermost enclosing
         * list.
         */
        private Breakpoint currentBreakpoint = null;
        /**
         * Temporary copy of the document handed to Lisp when debugging was enabled; its canonical
         * path names the file again for DEBUGGER::undebug.
         */
        private File savedDocument;

        /**
         * Call counts start empty, so every leaf counts as unknown until the first updateCount.
         */
        private DebuggedEditor(CodeEditor editor, File savedDocument)
          { this.editor = editor;
            this.savedDocument = savedDocument;
            callCount = new HashMap();
          }

        /**
         * Works in two phases: a background thread makes the blocking start-profiling call, then
         * resets the counts and queues the slider panel's creation on the Swing thread. The panel
         * is only built when none exists, so repeated starts do not add a second one. A failure
         * runs the general error cleanup.
         */
        private synchronized void startProfiling()
          { Runnable createSliderPanel = new Runnable()
              { public void run()
                  { if(sliderPanel == null)
                      { sliderPanel = new JPanel();
                        sliderPanel.setLayout(new FlowLayout());

                        // The call counts are fetched again each time the panel is added into a
                        // displayed hierarchy, so the highlights are current when the debug mode
                        // becomes visible.
                        sliderPanel.addAncestorListener(new AncestorListener()
                          { public void ancestorAdded(AncestorEvent e)
                              { updateCount(slider.getValue());
                              }

                            public void ancestorMoved(AncestorEvent e)
                              { }

                            public void ancestorRemoved(AncestorEvent e)
                              { }
                          });

                        // Re-fetches the counts from Lisp with the current threshold and does not
                        // change the slider.
                        JButton update = new JButton(new AbstractAction()
                          { public void actionPerformed(ActionEvent e)
                              { updateCount(slider.getValue());
                              }
                          });
                        update.setText("");
                        update.setBorder(BorderFactory.createEtchedBorder());
                        update.setToolTipText("Update the call count");
                        update.setIcon(Configuration.getIcon("refreshCallCount.png"));

                        // Raises the threshold by one, clamped to the slider maximum; the change
                        // listener then redoes the highlighting.
                        JButton up = new JButton(new AbstractAction()
                          { public void actionPerformed(ActionEvent e)
                              { slider.setValue(Math.min(slider.getMaximum(),slider.getValue() + 1));
                              }
                          });
                        up.setText("");
                        up.setBorder(BorderFactory.createEtchedBorder());
                        up.setToolTipText("Increase the display threshold");
                        up.setIcon(Configuration.getIcon("increaseThreshold.png"));

                        // Lowers the threshold by one, never below 1, which matches the slider
                        // minimum.
                        JButton down = new JButton(new AbstractAction()
                          { public void actionPerformed(ActionEvent e)
                              { slider.setValue(Math.max(1,slider.getValue() - 1));
                              }
                          });
                        down.setText("");
                        down.setBorder(BorderFactory.createEtchedBorder());
                        down.setToolTipText("Decrease the display threshold");
                        down.setIcon(Configuration.getIcon("decreaseThreshold.png"));

                        // Shows the current threshold; only the slider listener writes it, and
                        // text typed into it is not read.
                        final JTextField valueField = new JTextField("1");

                        // The initial range of 1 to 2 gives a movable slider before any counts
                        // arrive. Ticks of spacing 1 with snapping keep the value a whole number.
                        slider = new JSlider (JSlider.HORIZONTAL);
                        slider.setMinimum(1);
                        slider.setMaximum(2);
                        slider.setValue(1);
                        slider.setMinorTickSpacing(1);
                        slider.setMajorTickSpacing(10);
                        slider.setPaintTicks(true);
                        slider.setSnapToTicks(true);

                        // Each threshold change re-highlights at the new value and resizes the
                        // value field to fit the new number.
                        slider.addChangeListener(new ChangeListener()
                          { public void stateChanged (ChangeEvent ev)
                              { highlightCalled(slider.getValue());
                                valueField.setText(Integer.toString(slider.getValue()));
                                valueField.setSize(valueField.getPreferredSize());
                                sliderPanel.revalidate();
                              }
                          });
                        sliderPanel.add(update);
                        sliderPanel.add(down);
                        sliderPanel.add(slider);
                        sliderPanel.add(up);
                        sliderPanel.add(valueField);
                        // The panel becomes part of the editor's "debug" mode and stopProfiling
                        // takes it out again.
                        editor.getMode().addMiscToMode("debug",sliderPanel);
                      }
                  }
              };
            // The Lisp call blocks until it answers, so it runs on its own thread instead of the
            // Swing thread.
            Thread enableProfiling = new Thread(new Runnable()
              { public void run()
                  { try
                      { lispconnection.callLisp("DEBUGGER::start-profiling",new Object[] { editor },true);
                        // The counts are reset only after Lisp has confirmed, so results from an
                        // earlier profiling run cannot be highlighted.
                        callCount = new HashMap();
                        profiling = true;
                        SwingUtilities.invokeLater(createSliderPanel);
                      }
                    catch(IOException e)
                      { cleanupAftererror("Error enabling profiling, error " + e.getMessage(),e);
                      }
                  }
              });
            enableProfiling.start();
          }

        /**
         * Removes the panel and the profiling highlight on the Swing thread with invokeAndWait,
         * and only then tells Lisp to stop profiling. Every exception, from either step, is
         * silently dropped.
         */
        private synchronized void stopProfiling()
          { Runnable removeSlider = new Runnable()
              { public void run()
                  { if(sliderPanel != null)
                        editor.getMode().removeComponentFromMode("debug",sliderPanel);
                    editor.highlighter.removeHighLight("65profiling");
                    profiling = false;
                    sliderPanel = null;
                  }
              };

            Thread disableProfiling = new Thread(new Runnable()
              { public void run()
                  { try
                      { SwingUtilities.invokeAndWait(removeSlider);
                        lispconnection.callLisp("DEBUGGER::stop-profiling",new Object[] { editor },true);
                      }
                    catch(Exception e)
                      {
                      }
                  }
              });
            disableProfiling.start();
          }

        /**
         * Runs on the Swing thread. It clears the "65profiling" layer, then highlights each leaf
         * whose enclosing list was called at least count times. For example, with a threshold of
         * 3, a leaf inside a list counted 5 times is highlighted and one counted 2 times is not.
         * Unknown counts are -1 and never reach the minimum threshold of 1.
         */
        final void highlightCalled(final int count)
          { Runnable dowork = new Runnable()
              { public void run()
                  { LeafVector leafs = editor.getDocument().getLeafs();
                    int m = leafs.size();
                    editor.highlighter.removeHighLight("65profiling");
                    for(int i = 0; i < m ; i++)
                      { CodeLeafElement leaf = leafs.leafAt(i);
                        int cnt = getCount(leaf);
                        if(cnt >= count)
                          editor.highlighter.addHighLightRegion("65profiling", Configuration.colorProfiling,leaf.begin(),leaf.end() - leaf.begin(),false);
                      }
                    editor.repaint();
                  }
              };
            SwingUtilities.invokeLater(dowork);
          }

        /**
         * A background thread asks Lisp for get-call-count and expects a list of lists, with
         * element 0 a 1-based position and element 2 a count. The map is cleared only when a list
         * arrives, so any other result leaves the old counts in place. The highlights are then
         * redrawn at the threshold the caller gave.
         */
        final synchronized void updateCount(final int threshold)
          { Thread getCount = new Thread(new Runnable()
              { public void run()
                  { try
                      { Object result = lispconnection.callLisp("DEBUGGER::get-call-count",new Object[] { editor },true);
                        if(result instanceof LinkedList)
                          { Iterator iter = ((LinkedList)result).iterator();
                            LinkedList countinfo;
                            callCount.clear();
                            while(iter.hasNext())
                              { countinfo = (LinkedList) iter.next();
                                // Turns Lisp's 1-based position into a document offset; position
                                // 12 becomes offset 11, and the element found there becomes the
                                // key.
                                int b = ((Long)countinfo.get(0)).intValue() - 1;
                                int count = ((Long)countinfo.get(2)).intValue();
                                CodeElement element = editor.getDocument().getElementAt(b);
                                if(element != null)
                                  callCount.put(element,new Integer(count));
                                // The maximum only grows, to the largest count seen, so the user
                                // can always reach the busiest list.
                                slider.setMaximum(Math.max(slider.getMaximum(),count));
                              }
                            highlightCalled(threshold);
                          }
                      }
                    catch(IOException e)
                      { cleanupAftererror("Error getting profile info from lisp, error " + e.getMessage(),e);
                      }
                  }
              });
            getCount.start();
          }

        /** The call count of the list enclosing the leaf, -1 when unknown
          */
        private int getCount(CodeLeafElement leaf)
          { CodeElement element = leaf.getParent();
            while(element != null && !(element instanceof LispListElement))
              element = element.getParent();
            Integer cnt = (Integer) callCount.get(element);
            if(cnt != null)
              return cnt.intValue();
            return -1;
          }
      }

    /** The interactionpane in which is working
      */
    private InteractionPane interactionpane = null;

    /**
      * Last port number used for a socket connection to lisp
      */
    private static int portnr = 4442;

    /**
     * Holds one DebuggedEditor per CodeEditor while debugging is enabled for it; enableDebugging
     * adds the entry and disableDebugging removes it.
     */
    private Hashtable editorToDebuggedEditor;

    /**
     * Every live interaction; the constructor adds each instance and a completed stopProcess
     * removes it.
     */
    private static Vector interactions = new Vector();

   /**
     * Create a new LispInteraction and register it with the running interactions
     */
    protected LispInteraction(String startcommand,String lispcommand)
      { this.startcommand = startcommand;
        this.lispcommand = lispcommand;
        interactions.add(this);
        editorToDebuggedEditor = new Hashtable();
      }

    /**
     * Factory that creates the interaction without starting any process; startProcess does that
     * later.
     */
    protected static IInteraction createInteractionImp(String startcommand,String initcommand)
      { return new LispInteraction(startcommand,initcommand);
      }

    /**
      * Return the syntax description of the given
      * function
      * returns an empty string when the method fails
      */
    public static String getSyntaxDescription(String name)
      { InteractionPane interactionpane =
           Interactions.getSelectedInteraction();
        // With no interaction pane selected there is nobody to ask, so the result is an empty
        // string.
        if(interactionpane == null)
          return "";
        // The selected pane's interaction is cast to LispInteraction. A ClassCastException, an
        // IOException, or a NullPointerException when the connection is null all end in the catch
        // below and return "".
        try
          { LispInteraction interaction =
              (LispInteraction) interactionpane.getInteraction();
            Object object = interaction.lispconnection.callLisp("DEBUGGER::get-syntax",new Object[] { name }, true);

            if(!(object instanceof String))
              return "";

            return (String) object;
          }
        catch(Exception e)
          { return "";
          }
      }

    /**
      * Send a particular command to the lisp process
      */
    public void sendCommand(final String command)
      { Runnable doSend = new Runnable()
          { public void run()
             { try
                 { MessageHandler.say("Lisp command : "+command);
                   // Lisp reads its commands line by line, so a newline ends each one, and the
                   // flush passes it on at once instead of leaving it buffered.
                   lispinput.write(command + "\n");
                   lispinput.flush();
                 }
               catch(IOException e)
                 { cleanupAftererror("IOError during write to lispprocess error "+e.getMessage(),e);
                 }
             }
          };
        // The single-thread sender keeps the writes in call order. A write failure runs the error
        // cleanup, which ends this interaction.
        sender.execute(doSend);
      }

    /**
      * Send a particular command to the lisp process and wait until
      * the process is listening again and then return the result
      */
    public String callProcess(String command)
      { try
	  { if(lispconnection == null)
              return "\n";
            // The expression is evaluated by the debugger over the socket, not by writing to
            // stdin. The answer is returned with a newline added, and "\n" comes back when there
            // is no connection, the result is not a string, or the call fails.
            Object object = lispconnection.callLisp("DEBUGGER::simple-eval-expression",new Object[] { command }, true);
            if(!(object instanceof String))
              return "\n";
	    return ((String)object)+"\n";
          }
        catch(IOException e)
	  { cleanupAftererror("Error sending watch command to lisp system",e);
            return "\n";
	  }
      }

    /**
     * Does nothing without a connection. Otherwise the registration is queued behind earlier
     * asynchronous calls, and any failure is dropped.
     */
    public void setWatchPoint(final WatchNode node,final String watchExp)
      { if(lispconnection != null)
          asyncCallLisp("DEBUGGER::register-watch-expression",new Object[] { node, watchExp });
      }

    /**
     * Same queuing and connection check as setWatchPoint, but Lisp is told to change the
     * expression of an already registered node.
     */
    public void changeWatchPoint(final WatchNode node,final String watchExp)
      { if(lispconnection != null)
          asyncCallLisp("DEBUGGER::change-watch-expression",new Object[] { node, watchExp });
      }

    /**
     * Queues the removal of the node's watch, again only while a connection exists.
     */
    public void removeWatchPoint(final WatchNode node)
      { if(lispconnection != null)
          asyncCallLisp("DEBUGGER::unregister-watch-expression",new Object[] { node });
      }

    /**
     * Builds a setf form on the default directory with the directory as a string literal and
     * queues it.
     */
    public void setCurrentDirectory(String directory)
      { if(lispconnection != null)
          asyncCallLisp("(setf (default-directory) \""+directory+"\")");
      }

    /**
     * Returns the list Lisp gives for the expression, or null when there is no connection, the
     * result is not a list, or the call fails. Unlike callProcess, a failure here does not run the
     * error cleanup.
     */
    public LinkedList watchExpression(String expression)
      { try
          { if(lispconnection == null)
              return null;
            Object object = lispconnection.callLisp("DEBUGGER::eval-expression",new Object[] { expression }, true);
            if(!(object instanceof LinkedList))
              return null;
            return (LinkedList) object;
          }
        catch(IOException e)
          { return null;
          }
      }

    /**
      * Read the error and standard output of lisp and return it as soon as
      * nothing more is available, returns an empty string when listening stopped
      */
    public String receiveErrorAndOutput()
      { StringBuffer error = new StringBuffer();
        StringBuffer output = new StringBuffer();

        // The loop only returns text once both streams have gone quiet after something was read.
        // While nothing at all has arrived it sleeps 50 ms and polls again.
        try
          { while(!stoplisten)
              { if (lisperror.available() == 0 && lispoutput.available() == 0)
                  { if(error.length() > 0 || output.length() > 0)
                      return error.toString()+output.toString();
                    else
                      Thread.sleep(50);
                  }
                else if( lisperror.available() > 0 )
                  error.append((char) lisperror.read());
                else if(lispoutput.available() > 0)
                  output.append((char) lispoutput.read());
              }
            // Reached only when stoplisten was set, so the reader gets "" and knows listening has
            // ended.
            return "";
         }
        catch(InterruptedException e)
          { return null;
          }
        catch(IOException e)
          { cleanupAftererror("IO Error during read from lispprocess ",e);
            return null;
          }
      }

    /**
      * Stop the lisp process and the thread listening to lisp, do
      * nothing when the process has not yet been started
      */
     public synchronized void stopProcess()
      { try
          { if(process != null)
              { // A copy, as disableDebugging removes each editor from the table.
                Iterator iter = new Vector(editorToDebuggedEditor.values()).iterator();
                while(iter.hasNext())
                  { CodeEditor editor = ((DebuggedEditor)iter.next()).editor;
                    // Each editor is taken out of debugging and its breakpoint, next-stop and
                    // executed-code highlights are removed before Lisp is told to quit.
                    disableDebugging(editor);
		    editor.setMode(Mode.getMode("basic"));
                    editor.highlighter.removeHighLight("40breakpoint");
                    editor.highlighter.removeHighLight("50nextstop");
                    editor.highlighter.removeHighLight("70executedcode");
                  }

                // The quit is queued behind any pending asynchronous calls, and the one-second
                // sleep after it gives those calls time to reach Lisp.
                asyncCallLisp("(USER::quit)");

                //
                // Wait a second to give lisp a chance to quit us
                //
                Thread.sleep(1000L);

                // After an error the connection was closed already.
                if(lispconnection != null)
                  lispconnection.cleanup();

                 // Setting stoplisten lets a running receiveErrorAndOutput loop return before the
                 // streams are closed and the process is destroyed.
                 stoplisten = true;

                 // Closing the three streams is safe for the reader loop only because stoplisten
                 // was set just before.
                 lispinput.close();
                 lisperror.close();
                 lispoutput.close();

                 // Gives Lisp another second before destroy forces the process down; waitFor then
                 // blocks until it has really ended.
                 Thread.sleep(1000);
                 process.destroy();
                 //
                 // Wait for the lisp process to stop
                 //
                 process.waitFor();
                 // With process null a second stopProcess does nothing, and with lispconnection
                 // null every guarded call becomes a no-op.
                 process = null;
                 lispconnection = null;
                 interactions.remove(this);
              }
          }
        catch(Exception e)
          { cleanupAftererror("Error stopping lisp proces because "+e.getMessage(),e);
          }
     }

    /**
     * Each interaction needs portnr and portnr + 1, so the counter steps by two. It is static and
     * synchronized so that interactions started at the same time get different ports. For example,
     * the first call searches from 4444 to 4544 for a free port, and if it finds 4444 the next
     * search starts at 4446. The counter has already moved on when no free port is found, and the
     * result is then -1 with a warning.
     */
    private static synchronized int getPortNr()
      { portnr += 2;
        int newportnr = LispConnection.getFreeSocketPort(portnr,portnr + 100);
        if(newportnr >= 0)
          { portnr = newportnr;
            return portnr;
          }
        else
          { MessageHandler.warn("Error getting new server socket port in the range "+portnr+"-"+(portnr + 100));
            return -1;
          }
      }

    /**
      * Start up a lisp process and connect to it
      */
    public void startProcess()
      { int portnr = getPortNr();
        // Without a free port nothing is started, and the user has already been warned.
        if(portnr < 0)
          return;

	// Adds a watch named after this interaction on DEBUGGER::**values**; it is queued on the Swing
	// thread only after the connection is set up.
	Runnable setWatchResult = new Runnable()
	  { public void run()
	      { Main.getWatches().addWatchPoint("Result("+getName()+")","DEBUGGER::**values**",LispInteraction.this);
	      }
	  };

	// Connects over both ports and registers this object with set-interaction, then sets Lisp's
	// working directory and reads its process id. It runs on its own thread. It is started after
	// the process is launched, and enter-debug is only queued after that start. Any failure runs
	// the error cleanup.
	Thread createlispconnection = new Thread(new Runnable()
          { public void run()
              { try
                  { lispconnection = new LispConnection(portnr, portnr + 1);
                    MessageHandler.say("Socket connection to lisp process established");
                    lispconnection.callLisp("DEBUGGER::set-interaction",new Object[] { LispInteraction.this }, true);
                    MessageHandler.say("Creating interaction object finished");
		    setCurrentDirectory(Interactions.currentDirectory);
		    if(OsSystem.processManagementIsPossible())
		      { Object result = lispconnection.callLisp("(DEBUGGER::get-process-id)",true);
			if(result instanceof Long)
			  processid = ((Long)result).intValue();
		      }
		    SwingUtilities.invokeLater(setWatchResult);
		  }
		catch(Exception e)
		  { cleanupAftererror("Failed to establish socket connection to lisp process",e);
	  	  }
              }
          });

        try
          //
          // Create a process to execute the command
          // Process will throw exception when not able to
          // execute the command
          //
          { File lispdir = new File(Configuration.installDirectory);
	    // Runs the start command with no arguments in the install directory; exec throws
	    // IOException when it cannot run it.
	    process = Runtime.getRuntime().exec(new String[] {startcommand}, null, lispdir);
            lispoutput = process.getInputStream();
            lisperror = process.getErrorStream();
            lispinput = new OutputStreamWriter(process.getOutputStream());
	    // The init command is the first line Lisp reads on stdin, written before anything else is
	    // sent.
	    lispinput.write(lispcommand + "\n");
	    lispinput.flush();
	    createlispconnection.start();
	    // Goes through the sender queue, so it reaches stdin after the init command and before the
	    // optional startup-file load below.
	    sendCommand("(DEBUGGER::enter-debug "+String.valueOf(portnr)+" "+String.valueOf(portnr + 1)+")");
	    // The startup file is only loaded when one is configured and the file exists.
	    if(Configuration.lispStartupFile.length() > 0 && (new File(Configuration.lispStartupFile)).exists())
	      sendCommand("(load \""+Configuration.lispStartupFile+"\")");
          }
        catch (IOException e)
          { cleanupAftererror("Could not run the command <"+startcommand+">",e);
          }
         catch(Exception e)
          { cleanupAftererror("Lisp startup interrupted",e);
          }
      }

   /** Let lisp instrument the code of the editor for debugging,
     * returns true when debugging is enabled
     */
    public boolean enableDebugging(CodeEditor editor)
      { if(editor.getCodePane() instanceof AbstractInteractionPane)
          return false;

        // Debugging needs the debugger connection, so without it the method returns false.
        if(lispconnection == null)
          return false;

        try
          { File savedDocument = File.createTempFile("debug",".lisp");
            File instrumented = File.createTempFile("instrument",".lisp");

            editor.getDocument().saveTemporaryFile(savedDocument);
            String savedPath = Util.getCanonicalFileName(savedDocument);
            String instrumentedPath = Util.getCanonicalFileName(instrumented);
	    // The two instrumentation flags are set with blocking calls before debug-open-file, so the
	    // instrumentation already uses the configured values.
	    if(Configuration.instrumentCheckError)
	      lispconnection.callLisp("(setf DEBUGGER::**check-error** T)",true);
	    else
	      lispconnection.callLisp("(setf DEBUGGER::**check-error** NIL)",true);
	    if(Configuration.instrumentDebugAfter)
	      lispconnection.callLisp("(setf DEBUGGER::**debug-after** T)",true);
	    else
	      lispconnection.callLisp("(setf DEBUGGER::**debug-after** NIL)",true);
	    // Only a true result registers the editor. The document is then made read-only, so its
	    // text stays the same as the saved copy whose positions Lisp reports back.
	    if(((Boolean)lispconnection.callLisp("DEBUGGER::debug-open-file",new Object[] { savedPath, instrumentedPath, editor },true)).booleanValue())
              { DebuggedEditor debuggededitor = new DebuggedEditor(editor,savedDocument);
                editorToDebuggedEditor.put(editor,debuggededitor);
                editor.getDocument().setReadOnly(true);
                return true;
              }
            else
              { MessageHandler.warn("Failed to enable debugging for this editor");
                return false;
              }
          }
        catch(IOException e)
          { MessageHandler.report("Failed to create temp or debug file",e);
            return false;
          }
      }

    /**
     * Read-only is lifted even for an editor that is not being debugged. For a debugged one,
     * profiling is stopped, Lisp is told to undebug the saved copy while a connection exists, and
     * the entry is removed. When called from cleanupAftererror, an IOException here is only
     * reported, so the two methods never call each other in a loop.
     */
    public void disableDebugging(CodeEditor editor)
      { try
          { editor.getDocument().setReadOnly(false);
            DebuggedEditor debuggededitor = (DebuggedEditor) editorToDebuggedEditor.get(editor);
            if(debuggededitor == null)
              return;
            debuggededitor.stopProfiling();
            String path = Util.getCanonicalFileName(debuggededitor.savedDocument);
            if(lispconnection != null)
	      lispconnection.callLisp("DEBUGGER::undebug",new Object[] { path, editor },true);
            editorToDebuggedEditor.remove(editor);
          }
        catch(IOException e)
          { MessageHandler.report("Failed to disable debugging",e);
          }
      }

    /**
     * Finds the list around the cursor and increments its end, so that end - begin covers the
     * list's last character. Lisp receives 1-based positions and answers -1 for removed, 0 for
     * invalid and 1 for added. For example, region 10..15 becomes 10..16, Lisp gets 11 and 17, and
     * the highlight runs from 10 with length 6. The thread object is only run(), so the blocking
     * call happens on the caller's thread.
     */
    public void toggleBreakpoint(final CodeEditor editor)
      { final DebuggedEditor dEditor = (DebuggedEditor) editorToDebuggedEditor.get(editor);
        if(dEditor == null)
          return;

        Parser parser = editor.getDocument().getParser();
        final Region region = parser.findHooks(editor.cursor.cursorOffset());
        if(region == null)
          return;
        region.end ++;
        Runnable addHighLight = new Runnable()
          { public void run()
              { editor.highlighter.addHighLightRegion("40breakpoint",Configuration.colorBreakpoint,region.begin,region.end - region.begin,true);
              }
          };

        Runnable removeHighLight = new Runnable()
          { public void run()
              { editor.highlighter.removeHighLightRegion("40breakpoint",region.begin,region.end - region.begin,true);}
         };

        Thread setBreakPoint = new Thread(new Runnable()
          { public void run()
              { if(lispconnection != null)
                  { try
                      { Object result = lispconnection.callLisp("DEBUGGER::toggle-breakpoint",new Object[] { editor, new Integer(region.begin+1), new Integer(region.end+1) },true);
                        if(result instanceof Long)
                          { switch(((Long)result).intValue())
                              { case -1: SwingUtilities.invokeLater(removeHighLight);
                                         break;
                                case 0: MessageHandler.warn("No valid breakpoint");
                                        break;
                                case 1: SwingUtilities.invokeLater(addHighLight);
                                        break;
                              }
                          }
                        else
                          MessageHandler.warn("Failed to set/unset breakpoint because of wong type returned");
                      }
                    catch(Exception e)
                      { cleanupAftererror("Error setting/unsetting breakpoint ,error "+e.getMessage(),e);
                      }
                  }
              }
          });
        setBreakPoint.run();
      }

    /**
     * First checks with is-breakpoint on a new thread whether a breakpoint may be placed at the
     * list around the cursor. Only on a true answer is the condition dialog shown on the Swing
     * thread. After a non-null condition, the toggle is sent with the condition and runs on that
     * same thread. A false answer or a cancelled dialog changes nothing.
     */
    public void toggleConditionalBreakpoint(final CodeEditor editor)
      { final DebuggedEditor dEditor = (DebuggedEditor) editorToDebuggedEditor.get(editor);
        if(dEditor == null)
          return;

        Parser parser = editor.getDocument().getParser();
        final Region region = parser.findHooks(editor.cursor.cursorOffset());
        if(region == null)
          return;
        region.end ++;
        Runnable addHighLight = new Runnable()
          { public void run()
              { editor.highlighter.addHighLightRegion("40breakpoint",Configuration.colorBreakpoint,region.begin,region.end - region.begin,true);
              }
          };

        Runnable removeHighLight = new Runnable()
          { public void run()
              { editor.highlighter.removeHighLightRegion("40breakpoint",region.begin,region.end - region.begin,true);}
          };
	//
	// Ask for the breakpoint condition in a dialog box and toggle
	// the breakpoint when a condition has been given
	//
        Runnable createBreakPoint = new Runnable()
	  { public void run()
	      { final String condition = CodeDialogBox.showDialog("Condition breakpoint",new LispParser(true),"");
		Thread setBreakPoint = new Thread(new Runnable()
		  { public void run()
                      { if(lispconnection != null)
			  { try
			      { Object result = lispconnection.callLisp("DEBUGGER::toggle-breakpoint",new Object[] { editor, new Integer(region.begin+1), new Integer(region.end+1), condition },true);
				if(result instanceof Long)
				  { switch(((Long)result).intValue())
				      { case -1: SwingUtilities.invokeLater(removeHighLight);
				                 break;
					case 0: MessageHandler.warn("No valid breakpoint");
					        break;
					case 1: SwingUtilities.invokeLater(addHighLight);
					        break;
				      }
				  }
				else
				  MessageHandler.warn("Failed to set/unset breakpoint because of wong type returned");
			      }
			    catch(Exception e)
			      { cleanupAftererror("Error setting/unsetting breakpoint ,error "+e.getMessage(),e);
			      }
			  }
		      }
		  });
		if(condition != null)
		  setBreakPoint.run();
	      }
	  };
	Thread thread = new Thread(new Runnable()
          { public void run()
              { try
                  { if(lispconnection != null)
		      { Object result = lispconnection.callLisp("DEBUGGER::is-breakpoint",new Object[] { editor, new Integer(region.begin+1), new Integer(region.end+1) },true);
			if((result instanceof Boolean) && ((Boolean)result).booleanValue())
			  SwingUtilities.invokeLater(createBreakPoint);
                      }
                  }
                catch(IOException e)
                  { cleanupAftererror("Error verifying breakpoint",e);
                  }
              }
          });
        thread.start();
      }

    /**
     * Clears the stop highlights and forgets the paused region before queuing the step, so no
     * stale stop is shown while Lisp runs to the next one.
     */
    public void stepInto(final CodeEditor editor)
      { final DebuggedEditor dEditor = (DebuggedEditor) editorToDebuggedEditor.get(editor);
        if(dEditor == null)
          return;
        editor.highlighter.removeHighLight("50nextstop");
        editor.highlighter.removeHighLight("70executedcode");
        dEditor.currentBreakpoint = null;
        asyncCallLisp("DEBUGGER::step-into-action",new Object[] { editor });
      }

    /**
     * When paused, it walks outward from the paused region by asking findHooks about the position
     * just past each region's end, keeping the last region found. That outermost list goes to Lisp
     * as 1-based bounds. For example, a breakpoint ending at 40 might give 30..50, then 0..80,
     * then null, and Lisp gets 1 and 81. When not paused, it ends the debug event loop instead.
     */
    public void stepOver(CodeEditor editor)
      { final DebuggedEditor dEditor = (DebuggedEditor) editorToDebuggedEditor.get(editor);
        if(dEditor == null)
          return;
	editor.highlighter.removeHighLight("50nextstop");
        editor.highlighter.removeHighLight("70executedcode");
        if(dEditor.currentBreakpoint != null)
          { Parser parser = editor.getDocument().getParser();
            Region toplist = null;
            Region region = parser.findHooks(dEditor.currentBreakpoint.end + 1);
            while(region != null)
              { toplist = region;
                region = parser.findHooks(region.end + 1);
              }
            if(toplist != null)
              asyncCallLisp("DEBUGGER::step-over-action",new Object []{ editor, new Integer(toplist.begin+1), new Integer(toplist.end+1)});
            else
              asyncCallLisp("DEBUGGER::step-over-action",new Object []{ editor });
          }
        else
	  { asyncCallLisp("(DEBUGGER::end-debug-eventloop)");
          }
        dEditor.currentBreakpoint = null;
      }

    /**
     * Asks Lisp to move forward in recorded time; the editor argument is not used.
     */
    public void goToFuture(CodeEditor editor)
      { asyncCallLisp("(DEBUGGER::step-forward-in-time)");
      }

    /**
     * Asks Lisp to move back in recorded time; like goToFuture, the editor is not passed on.
     */
    public void goToPast(CodeEditor editor)
      { asyncCallLisp("(DEBUGGER::step-back-in-time)");
      }

    /**
     * For debugged editors only, clears the stop highlights and queues stop-after-action for the
     * editor.
     */
    public void stopAfter(CodeEditor editor)
      { final DebuggedEditor dEditor = (DebuggedEditor) editorToDebuggedEditor.get(editor);
        if(dEditor == null)
          return;
	editor.highlighter.removeHighLight("50nextstop");
        editor.highlighter.removeHighLight("70executedcode");

	asyncCallLisp("DEBUGGER::stop-after-action",new Object []{ editor });
      }

     /**
      * The dialog runs on the caller's thread. The entered expression is queued as the new result
      * only if a connection exists; a cancelled dialog returns null and sends nothing.
      */
     public void setNewReturnValue(CodeEditor editor)
      { DebuggedEditor debuggededitor = (DebuggedEditor) editorToDebuggedEditor.get(editor);
        if(debuggededitor != null)
	 { String returnexp = CodeDialogBox.showDialog("Expression to be returned",new LispParser(true));
	   if(returnexp != null && lispconnection != null)
	     asyncCallLisp("DEBUGGER::change-result",new Object[] { returnexp });
	 }
     }

    /**
     * Sends the list around the cursor as 1-based bounds and highlights the same span. For
     * example, region 10..15 gives Lisp 11 and 17 and a highlight from 10 with length 6, which
     * matches toggleBreakpoint. Without a list it stops at the next possible place instead.
     */
    public void stopAt(final CodeEditor editor)
      { final DebuggedEditor dEditor = (DebuggedEditor) editorToDebuggedEditor.get(editor);
        if(dEditor == null)
          return;
	editor.highlighter.removeHighLight("50nextstop");
        editor.highlighter.removeHighLight("70executedcode");

	Region region = editor.getDocument().getParser().findHooks(editor.cursor.cursorOffset());
	if(region != null)
	  { asyncCallLisp("DEBUGGER::stop-at-action",new Object []{ editor, new Integer(region.begin+1), new Integer(region.end+2)});
	    editor.highlighter.addHighLightRegion("50nextstop",Configuration.colorNextStop,region.begin,region.end - region.begin + 1,true);
	  }
        else
	  asyncCallLisp("DEBUGGER::stop-at-action",new Object []{ editor });

	dEditor.currentBreakpoint = null;
      }

    /**
     * Clears the stop highlights and queues continue-execution for debugged editors only; the
     * paused region is kept.
     */
    public void continueExecution(CodeEditor editor)
      { final DebuggedEditor dEditor = (DebuggedEditor) editorToDebuggedEditor.get(editor);
        if(dEditor == null)
          return;
	editor.highlighter.removeHighLight("50nextstop");
        editor.highlighter.removeHighLight("70executedcode");
        asyncCallLisp("DEBUGGER::continue-execution-action",new Object[]{ editor });
      }

    /**
     * Lisp gives 0-based offsets here, and they are used without conversion to move the cursor and
     * mark the running code. Editors that are not being debugged are ignored.
     */
    public void displayNewTime(final CodeEditor editor,Long begin,Long end)
      { DebuggedEditor debuggededitor = (DebuggedEditor)editorToDebuggedEditor.get(editor);
	final int b = begin.intValue();
	final int e = end.intValue();
        Runnable showExecutedCode = new Runnable()
          { public void run()
              { editor.cursor.setCursor(b);
                editor.highlighter.removeHighLight("70executedcode");
                editor.highlighter.removeHighLight("50nextstop");
                editor.highlighter.addHighLightRegion("70executedcode",Configuration.colorExecutingCode,b,e - b,true);
                WorkArea.selectWorkPaneContainingEditor(editor);
              }
          };
	if(debuggededitor != null)
	  SwingUtilities.invokeLater(showExecutedCode);
      }

    /**
     * Records the pause region, then on the Swing thread moves the cursor and marks the region
     * with the executed-code colour. It reads Main's current editor before moving the cursor and
     * sets it again afterwards.
     */
    public void giveControlToInterfaceAfter(final CodeEditor editor,Long begin,Long end)
      { final DebuggedEditor dEditor = (DebuggedEditor)editorToDebuggedEditor.get(editor);
	final int b = begin.intValue();
	final int e = end.intValue();
        Runnable showExecutedCode = new Runnable()
          { public void run()
              {
                CodeEditor current = Main.currentEditor();
                editor.cursor.setCursor(b);
                if(current != null)
                  Main.setCurrent(current);
                editor.highlighter.removeHighLight("70executedcode");
                editor.highlighter.removeHighLight("50nextstop");
                editor.highlighter.addHighLightRegion("70executedcode",Configuration.colorExecutedCode,b,e - b,true);
                WorkArea.selectWorkPaneContainingEditor(editor);
              }
          };

	if(dEditor != null)
          { dEditor.currentBreakpoint = new Breakpoint(b,e);
            SwingUtilities.invokeLater(showExecutedCode);
          }
      }

    /**
     * Returns true when the editor is not being debugged, so nothing is recorded or shown.
     * Otherwise it records the pause region, queues its display with the executing-code colour,
     * and returns false.
     */
    public boolean giveControlToInterface(final CodeEditor editor,Long begin,Long end)
      { final DebuggedEditor dEditor = (DebuggedEditor)editorToDebuggedEditor.get(editor);
	final int b = begin.intValue();
	final int e = end.intValue();

	Runnable showExecutingCode = new Runnable()
          { public void run()
              { CodeEditor current = Main.currentEditor();
                editor.cursor.setCursor(b);
                if(current != null)
                  Main.setCurrent(current);
                editor.highlighter.removeHighLight("70executedcode");
                editor.highlighter.removeHighLight("50nextstop");
                editor.highlighter.addHighLightRegion("70executedcode",Configuration.colorExecutingCode,b,e - b,true);
                WorkArea.selectWorkPaneContainingEditor(editor);
              }
          };

	if(dEditor == null)
	  return true;
	else
	  { dEditor.currentBreakpoint = new Breakpoint(b,e);
	    SwingUtilities.invokeLater(showExecutingCode);
	    return false;
	  }
      }

    /**
     * Saves the text to a temporary file, asks Lisp for a checked compile with its third argument
     * false, and reports the boolean outcome before deleting the file. The thread object is only
     * run(), so everything happens on the caller's thread, and only when a connection exists.
     */
    public void compileEditor(final CodeEditor editor)
      { Thread thread = new Thread(new Runnable()
          { public void run()
              { try
	          { File file = File.createTempFile("debuggerload",".lisp");
		    editor.getDocument().saveTemporaryFile(file);
		    Object result = lispconnection.callLisp("DEBUGGER::checked-compile-file",new Object[] { Util.getCanonicalFileName(file) },false);
		    if(result instanceof Boolean)
		      if(((Boolean)result).booleanValue())
			MessageHandler.say("Content compiled");
		      else
			MessageHandler.warn("Failed to compile content loaded");
		    file.delete();
		  }
		catch(IOException e)
		  { MessageHandler.warn("Failed to create tempory file");
		  }
              }
          });
	if(lispconnection != null)
	  thread.run();
      }

    /**
     * A Long result above zero is a 1-based position, and the cursor is moved to pos - 1 on the
     * Swing thread. Any other Long means success. The temporary file is deleted afterwards either
     * way.
     */
    public void loadEditor(final CodeEditor editor)
      { Thread thread = new Thread(new Runnable()
          { public void run()
              { try
	          { File file = File.createTempFile("debuggerload","lisp");
		    editor.getDocument().saveTemporaryFile(file);
		    Object result = lispconnection.callLisp("DEBUGGER::checked-load-file",new Object[] { Util.getCanonicalFileName(file) },false);
		    if(result instanceof Long)
		      { final int pos = ((Long)result).intValue();
			if(pos > 0)
			  { Runnable position = new Runnable()
			      { public void run()
                                  { editor.cursor.setCursor(pos - 1); }
			      };
			    SwingUtilities.invokeLater(position);
			  }
			else
			  MessageHandler.say("Content loaded");
		      }
		    file.delete();
		  }
		catch(IOException e)
		  { MessageHandler.warn("Failed to create tempory file");
		  }
              }
          });
	if(lispconnection != null)
	  thread.run();
      }

    /**
     * Evaluates the text of the leaf at the given offset and returns Lisp's printed result. The
     * result is null for no leaf, a separator leaf, no connection, a non-string result, or a
     * failed call; a failed call also runs the error cleanup.
     */
    public String getValueLeaf(CodeEditor editor,int pos)
      { CodeLeafElement leaf = editor.getDocument().getLeafAt(pos);
        if(leaf == null)
          return null;
        if(leaf instanceof CodeLeafSeparator)
          return null;
	try
          { if(lispconnection == null)
              return null;
            Object object = lispconnection.callLisp("DEBUGGER::simple-eval-expression",new Object[] { leaf.getString(editor.getDocument()) }, true);
            if(!(object instanceof String))
              return null;
            return (String) object;
	  }
	catch(IOException e)
	  { cleanupAftererror("Error getting value of leaf",e);
            return null;
	  }
      }

    /**
     * The pane stored here is cleaned up by cleanupAftererror after any error.
     */
    public void setInteractionPane(InteractionPane interactionpane)
      { this.interactionpane = interactionpane;
      }

    /**
     * Reports the error, then takes every debugged editor out of debugging while the connection
     * still exists, so undebug is still attempted. Each editor's mode and stop highlights are
     * reset.
     */
    private void cleanupAftererror(String error,Exception e)
      { MessageHandler.report(error,e);

        // A copy, as disableDebugging removes each editor from the table.
        Iterator iter = new Vector(editorToDebuggedEditor.values()).iterator();
        while(iter.hasNext())
          { CodeEditor editor = ((DebuggedEditor)iter.next()).editor;
            disableDebugging(editor);
            editor.setMode(Mode.getMode("basic"));
            editor.highlighter.removeHighLight("40breakpoint");
            editor.highlighter.removeHighLight("50nextstop");
            editor.highlighter.removeHighLight("70executedcode");
          }
        // Setting the connection to null disables all methods that check it before calling lisp.
        // It is closed first; stopProcess, run by the pane's cleanup, ends the process.
        if(lispconnection != null)
          lispconnection.cleanup();
        lispconnection = null;
        if(interactionpane != null)
          interactionpane.cleanup();
      }

    /**
     * Indexed by the type code Lisp reports for a watched value, in the same order as types. It
     * has 27 entries, and index 0 and the last index both use the unknown icon.
     */
    private static ImageIcon[] icons = { Configuration.getIcon("watch_unknow.png"),
                                         Configuration.getIcon("watch_string.png"),
                                         Configuration.getIcon("watch_bit_vector.png"),
                                         Configuration.getIcon("watch_vector.png"),
                                         Configuration.getIcon("watch_array.png"),
                                         Configuration.getIcon("watch_character.png"),
                                         Configuration.getIcon("watch_complex.png"),
                                         Configuration.getIcon("watch_float.png"),
                                         Configuration.getIcon("watch_function.png"),
                                         Configuration.getIcon("watch_hash_table.png"),
                                         Configuration.getIcon("watch_integer.png"),
                                         Configuration.getIcon("watch_ration.png"),
                                         Configuration.getIcon("watch_number.png"),
                                         Configuration.getIcon("watch_package.png"),
                                         Configuration.getIcon("watch_pathname.png"),
                                         Configuration.getIcon("watch_randomstate.png"),
                                         Configuration.getIcon("watch_readtable.png"),
                                         Configuration.getIcon("watch_null.png"),
                                         Configuration.getIcon("watch_list.png"),
                                         Configuration.getIcon("watch_cons.png"),
                                         Configuration.getIcon("watch_sequence.png"),
                                         Configuration.getIcon("watch_stream.png"),
                                         Configuration.getIcon("watch_symbol.png"),
                                         Configuration.getIcon("watch_T.png"),
                                         Configuration.getIcon("watch_structure.png"),
                                         Configuration.getIcon("watch_class.png"),
                                         Configuration.getIcon("watch_unknow.png")
                                       };

    /**
     * Valid codes run from 0 to 26; any other value throws ArrayIndexOutOfBoundsException.
     */
    public ImageIcon getTypeIcon(int type)
      { return icons[type];
      }

    /**
     * The empty string means this interaction reports no compiled-file extension.
     */
    public String getCompiledExtension()
      { return "";
      }

    /**
     * Names for the same type codes as icons, entry for entry.
     */
    private static String[] types =   {
                                       "unknow",
                                       "string",
                                       "bit_vector",
                                       "vector",
                                       "array",
                                       "character",
                                       "complex",
                                       "float",
                                       "function",
                                       "hash_table",
                                       "integer",
                                       "ration",
                                       "number",
                                       "package",
                                       "pathname",
                                       "randomstate",
                                       "readtable",
                                       "null",
                                       "list",
                                       "cons",
                                       "sequence",
                                       "stream",
                                       "symbol",
                                       "T",
                                       "structure",
                                       "class",
                                       "unknow"
                                      };

     /**
      * Follows the same indexing rules as getTypeIcon.
      */
     public String getTypeString(int type)
      { return types[type];
      }

     /**
      * Also used for the title of the result watch created at startup.
      */
     public String getName()
       { return "LISP";
       }

     /**
      * This is fire and forget: the calls run one after the other, in the order they are made, on a
      * thread of their own, and their results and any failure are discarded.
      */
     protected void asyncCallLisp(final String function,final Object[] args)
       { caller.execute(new Runnable()
             { public void run()
                 { try
                     { if(lispconnection != null)
                         lispconnection.callLisp(function,args,true);
                     }
                   catch(Exception e)
                     {
                     }
                 }
             });
       }

     /**
      * Shares the caller queue with the function-call form, so string forms and function calls all
      * reach Lisp in one order. Failures are dropped, and the form is skipped when there is no
      * connection.
      */
     protected void asyncCallLisp(final String command)
       { caller.execute(new Runnable()
             { public void run()
                 { try
                     { if(lispconnection != null)
                         lispconnection.callLisp(command,true);
                     }
                   catch(Exception e)
                     {
                     }
                 }
             });
       }

     /**
      * Only editors that are being debugged can be profiled; others are ignored.
      */
     public void startProfiling(CodeEditor editor)
       { DebuggedEditor debuggededitor = (DebuggedEditor) editorToDebuggedEditor.get(editor);
		if(debuggededitor != null)
		  debuggededitor.startProfiling();
       }


     /**
      * Does nothing for editors that are not being debugged.
      */
     public void stopProfiling(CodeEditor editor)
       { DebuggedEditor debuggededitor = (DebuggedEditor) editorToDebuggedEditor.get(editor);
		if(debuggededitor != null)
		  debuggededitor.stopProfiling();
       }

     /**
      * With process management available and a known id, it runs kill with the given signal on the
      * Lisp process. Otherwise it queues (break) over the connection, behind any pending
      * asynchronous calls.
      */
     public void signalProcess(String signal)
       { if(OsSystem.processManagementIsPossible() && processid > 0)
           { Runtime runtime = Runtime.getRuntime();
	     try
	       { runtime.exec(new String[] {"kill",signal,Integer.toString(processid)});
	       }
	     catch(IOException e)
	       { MessageHandler.warn("Failed to signal process");
	       }
            }
         else
	   asyncCallLisp("(break)");
       }

    /**
     * Document offsets of a paused region, as Lisp reported them to the giveControlToInterface
     * callbacks.
     */
    private class Breakpoint
      { private int begin;
        private int end;
        private String condition;

        private Breakpoint(int begin,int end)
          { this.begin = begin;
            this.end = end;
          }

        private Breakpoint(int begin,int end,String c)
          { this.begin = begin;
            this.end = end;
            this.condition = c;
          }

      }
  }
