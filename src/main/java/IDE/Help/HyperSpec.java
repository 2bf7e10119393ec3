/*
 * Links Lisp code in the editor to a local copy of the HyperSpec. setHyperSpecDirectory records
 * the directory and loads a keyword index into a map from symbol name to page file.
 * displayHyperSpecContext finds the list around the cursor, looks up its head symbol, and opens
 * the page in Help's built-in viewer, while displayHyperSpec opens the front-matter index.
 * saveConfiguration writes the directory as an XML call to setHyperSpecDirectory, and until a
 * directory is set the display methods do nothing.
 */
package IDE.Help;

import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeLeafElement;
import IDE.CodeEditor.CodeLeafSeparator;
import IDE.CodeEditor.LeafVector;
import IDE.CodeEditor.Parser.LispListElement;
import IDE.CodeEditor.Parser.LispParser;
import IDE.Configuration.XMLConfigClass;
import IDE.Configuration.XMLConfigMethod;
import IDE.Main;
import IDE.Messaging.MessageHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Writer;
import java.util.HashMap;

public class HyperSpec {

    /** Contains the reference to local HyperSpec files */
    private static HashMap keywordToFileName = new HashMap();

    /** Directory of the local HyperSpec files */
    private static String hyperSpecDirectory = null;

    /**
     * Returns the hyperSpecDirectory.
     * @return String
     */
    public static String getHyperSpecDirectory() {
        return hyperSpecDirectory;
    }

    /**
     * Sets the hyperSpecDirectory.
     * Loads the keyword index file.
     * @param directory The hyperSpecDirectory to set
     */
    public static void setHyperSpecDirectory(String directory) {
        // The directory is stored even when no index file is found; in that case the previous map
        // is left as it was, because clear runs only once a file exists.
        hyperSpecDirectory = directory;
        File keywordfile = getKeyWordFile(directory);
        if (keywordfile != null) {
            BufferedReader reader = null;
            try {
                keywordToFileName.clear();
                reader = new BufferedReader(new FileReader(keywordfile));
                // The file is read in pairs of lines: a keyword, then a line whose text from
                // character 8 on is the page file; an odd trailing line is ignored. A second line
                // shorter than 8 characters throws and is reported as a warning, and the pairs
                // read before it stay in the map.
                while (true) {
                    String keyword = reader.readLine();
                    if (keyword == null)
                        break;
                    String urlfile = reader.readLine();
                    if (urlfile == null)
                        break;
                    keywordToFileName.put(keyword, urlfile.substring(8));
                }
                reader.close();
            } catch (Exception e) {
                MessageHandler.warn(
                    "Error opening the index file HyperSpec is " + e.getMessage());
            }
        }
    }

    /**
     * Tries Data/Symbol-Table.text, then Data/Map_Sym.txt, and returns null when neither exists.
     */
    private static File getKeyWordFile(String directory) {
        File file =
            new File(
                directory
                    + File.separator
                    + "Data"
                    + File.separator
                    + "Symbol-Table.text");
        if (!file.exists())
            file =
                new File(
                    directory
                        + File.separator
                        + "Data"
                        + File.separator
                        + "Map_Sym.txt");
        if (!file.exists())
            return null;
        return file;
    }

    /**
     * Existence is checked with the platform separator, but the returned URL uses forward slashes;
     * the two index layouts are tried in order, and null means neither was found.
     */
    private static String getFrontMatterIndexUrl() {
        String urlFile;
        urlFile =
            hyperSpecDirectory
                + File.separator
                + "FrontMatter"
                + File.separator
                + "index.html";
        if (new File(urlFile).exists()) {
            return "File:"
                + hyperSpecDirectory
                + "/FrontMatter/index.html";
        } else {
            urlFile =
                hyperSpecDirectory
                    + File.separator
                    + "Front"
                    + File.separator
                    + "index.htm";
            if (new File(urlFile).exists()) {
                return "File:"
                    + hyperSpecDirectory
                    + "/Front/index.htm";
            } else {
                return null;
            }
        }

    }

    /**
     * Display the HyperSpec page concerning the keyword where the cursor is.
     */
    public static void displayHyperSpecContext() {
        // Each missing precondition, whether no directory, no editor, no document or a parser that
        // is not Lisp, ends the call silently.
        if (hyperSpecDirectory == null)
            return;
        CodeEditor editor = Main.currentEditor();
        if (editor == null)
            return;
        CodeDocument document = editor.getDocument();
        if (document == null) return;
        if (!(document.getParser() instanceof LispParser))
            return;

        int pos = editor.cursor.cursorOffset();
        LeafVector leafs = document.getLeafs();
        // first get the leaf at the cursor
        int ileaf = document.getIndexLeafAt(pos);

        // looking for the first non-separator leaf
        while (ileaf >= 0
            && leafs.leafAt(ileaf) instanceof CodeLeafSeparator) {
            ileaf--;
        }
        if (ileaf < 0)
            return;
        CodeLeafElement leaf = leafs.leafAt(ileaf);

        // looking for a LispListElement parent of the leaf
        CodeElement element;
        // Climbs to the nearest enclosing list, so a cursor anywhere inside a form picks that
        // form.
        for (element = leaf.getParent();
            element != null && !(element instanceof LispListElement);
            element = element.getParent());

        // if found a LispListElement
        if (element != null) {
            // get the first element of the list (keyword)
            element = ((LispListElement) element).getFirst();

            // The head's text is uppercased before lookup, so keys must be uppercase to match.
            String url = (String)keywordToFileName.get(
                element.getString(document).toUpperCase());
            // trying to go up ancestor list
            while (url == null && element != null) {
                if (element instanceof LispListElement)
                    url =
                        (String) keywordToFileName.get(
                            ((LispListElement) element)
                                .getFirst()
                                .getString(document)
                                .toUpperCase());
                element = element.getParent();
            }
            // Index entries name files inside the Body folder of the directory.
            if (url != null)
                Help.displayHelpNative(
                    "file:" + hyperSpecDirectory + "/Body/" + url);
        }

    }

    /**
     * Display the HyperSpec Front Matter
     */
    public static void displayHyperSpec() {
        String urlFrontMatter = getFrontMatterIndexUrl();
        if (urlFrontMatter != null)
            Help.displayHelpNative(urlFrontMatter);
    }

    public static void saveConfiguration(Writer writer) {
        // Nothing is written while no directory is set, so a reload leaves the feature off.
        if (hyperSpecDirectory != null) {
            XMLConfigClass cls =
                new XMLConfigClass("IDE.Help.HyperSpec");
            XMLConfigMethod method =
                new XMLConfigMethod("setHyperSpecDirectory");
            method.addArgument(hyperSpecDirectory);
            cls.addMethod(method);
            cls.serialize(writer);
        }
    }
}
