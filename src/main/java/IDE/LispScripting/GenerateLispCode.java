/*
 * Builds a Lisp source file by copying seed.lisp from the install directory and appending
 * generated definitions. It adds a defconstant for each public static final int field of KeyEvent
 * and a defun per managed action that calls execute-action with the action's name. For every Lisp
 * interaction pane, it ensures the JABBERWOCKY package exists, then compiles and loads the
 * generated file. If the source directory exists, the generated text is copied there. Failures are
 * reported as warnings instead of being thrown.
 */
package IDE.LispScripting;

import IDE.Configuration.AbstractManagedAction;
import IDE.Configuration.InstallParameters;
import IDE.Configuration.Mode;
import IDE.Interaction.InteractionPane;
import IDE.Interaction.Interactions;
import IDE.Interaction.LispInteraction;
import IDE.Messaging.MessageHandler;
import IDE.Utilities.Util;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * Functionality to generate LISP Code
 */
public class GenerateLispCode {
    /**
     * Only static methods are used, so instances are never needed.
     */
    private GenerateLispCode() { }

    /**
     * Generate the Lisp code and store it
     */
    public static void generate() {
	MessageHandler.say("Start generating LISP code");
	try {
	  String sourcedir = InstallParameters.getSourceDir();
	  String installdir = InstallParameters.getInstallDir();
	  File seedfile = new File(installdir + File.separator + "seed.lisp");
	  File resultfile = new File(installdir + File.separator + "jabberwocky.lisp");
	  File sourcefile = new File(sourcedir + File.separator + "jabberwocky.lisp");
	  // The result file is rebuilt from scratch on each run, so nothing from an earlier generation
	  // remains.
	  if (resultfile.exists()) resultfile.delete();
	  resultfile.createNewFile();
	    // Read seed file
	  BufferedReader reader = new BufferedReader(new FileReader(seedfile));
	  BufferedWriter writer = new BufferedWriter(new FileWriter(resultfile,false));
	  int c;
	  // Character-by-character copy, so the seed content appears verbatim ahead of the generated
	  // part.
	  while ((c = reader.read()) != -1) {
	    writer.write(c);
	  }
	  reader.close();
	    // Add information
	  writer.write(";;; ***************************************************************\n");
	  writer.write(";;; Generated code by Jabberwocky \n");
	  writer.write(";;; ***************************************************************\n");
	    // Add constants
	  try {
	    // getFields returns public fields only. The checks below narrow these to int constants,
	    // and getInt(null) is valid because they are static.
	    Field[] fields = KeyEvent.class.getFields();
	    for (int i=0; i<fields.length;i++) {
	      if ((fields[i].getType() == int.class) &&
		  Modifier.isPublic(fields[i].getModifiers()) && 
		  Modifier.isStatic(fields[i].getModifiers()) && 
		  Modifier.isFinal(fields[i].getModifiers())
		  ) {
		// For example, field VK_PAGE_UP becomes "(defconstant **vk-page-up** <value>)":
		// lowercased, with underscores turned into hyphens.
		writer.write("(defconstant **"+fields[i].getName().toLowerCase().replace('_','-')+"** "+fields[i].getInt(null)+")\n");
	      }
	    }
	  } catch (Exception e) {
	    // This catch is local, so a reflection failure only drops the constants and generation
	    // continues.
	    MessageHandler.warn("Error finding fields in KeyEvent class, "+e.getMessage());
	  }
	    // Create interface to action for each action
	  writer.write( ";;; ***************************************************************\n");
	  writer.write( ";;; Functions to execute a action \n");
	  writer.write( ";;; ***************************************************************\n");
	  Iterator iter = Mode.getActionIterator();
	  while (iter.hasNext()) {
	    writeActionDefinition((AbstractManagedAction) iter.next(),
				  writer);
	  }
	  // The file must be closed, and so flushed, before the Lisp side is asked to compile it.
	  writer.close();
	    // save file and compile and load file
	  InteractionPane[] interactionpanes = Interactions.getInteractionPanes();
	  for (int i=0; i<interactionpanes.length;i++) {
	    if (interactionpanes[i].getInteraction() instanceof LispInteraction) {
	      // make-package runs only when the package is missing, so repeated generation does not
	      // fail here.
	      interactionpanes[i].executeCommand("(if (not (find-package \"JABBERWOCKY\")) (make-package \"JABBERWOCKY\"))");
	      interactionpanes[i].executeCommand("(compile-file \""+Util.getCanonicalFileName(resultfile)+"\")");
	      // The compiled file name is built from the install directory and the extension reported
	      // by this interaction.
	      String compiledfile = installdir + File.separator + "jabberwocky."+ (((LispInteraction) interactionpanes[i].getInteraction()).getCompiledExtension());
	      interactionpanes[i].executeCommand("(load \""+compiledfile+"\")");
	    }
	  }
	  // The generated source is copied, not the compiled output.
	  if ((new File(sourcedir)).exists()) {
	    if (sourcefile.exists()) sourcefile.delete();
	    sourcefile.createNewFile();
	    reader = new BufferedReader(new FileReader(resultfile));
	    writer = new BufferedWriter(new FileWriter(sourcefile));
	    while ((c = reader.read()) != -1) {
	      writer.write(c);
	    }
	    reader.close();
	    writer.close();
	  }
	} catch (Exception e) {
	  // Any failure ends generation here, but the finish message below is still shown.
	  MessageHandler.warn("Error generating LISP code, "+e.getMessage());
	}
	MessageHandler.say("Finished generating LISP code");
    }


    private static void writeActionDefinition(AbstractManagedAction action, Writer writer) {
	// Built outside the try, so a null or non-String ACTIONNAME value aborts the whole generation
	// through the caller's catch.
	String functionname = createFunctionName(action);
	try {
	    // A blank line before each defun.
	    writer.write('\n');
	    // An action whose ACTIONNAME is "Save File" yields "(defun IDE-save-file ()", while
	    // execute-action receives Mode.getNameAction(action).
	    writer.write( "(defun IDE-" + functionname + " ()\n");
	    writer.write( "    (execute-action \"" + Mode.getNameAction(action) + "\"))");
	    writer.write("\n");
	} catch (Exception e) {
	    MessageHandler.warn("Error generating LISP code for action, "+e.getMessage());
	}
    }

    /**
     * Returns the name of the lisp function associated with this action
     */
    public static String createFunctionName(AbstractManagedAction action) {
	// Spaces are replaced before lowercasing. A null ACTIONNAME throws a NullPointerException.
	return ((String) action.getValue(Mode.ACTIONNAME)).replace(' ','-').toLowerCase();
    }

}
