/*
 * Holds the text of one source file in a gap buffer and keeps the parser's line, leaf and element
 * vectors in step with it. Every edit passes through insertStringAtImp or removeImp. These let the
 * parser drop the lines and leaves in the edited range before the content changes, then adjust the
 * rest afterwards. The public insert, remove and replace wrappers also record an undoable edit;
 * its undo and redo call the Imp methods again, so replaying adds nothing to the history. Lookups
 * by offset binary-search the vectors, and UpdateBuffer applies a batch of reformatting as one
 * whole-text replacement.
 */
package IDE.CodeEditor;

import IDE.CodeEditor.Parser.Parser;
import IDE.Configuration.Configuration;
import IDE.Main;
import IDE.Messaging.MessageHandler;
import IDE.Utilities.Util;
import IDE.WorkArea.WorkArea;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.text.BadLocationException;
import javax.swing.text.GapContent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class CodeDocument {
    private File file;
    /**
     * GapContent starts with one newline and keeps it at the end, so length() is one more than the
     * text that is saved to disk.
     */
    private GapContent content = new GapContent();
    private CodeLineVector lines = new CodeLineVector();
    private CodeElementVector elements = new CodeElementVector();
    private LeafVector leafs = new LeafVector(5000,(byte)100);
    private UndoManager undomanager = new UndoManager();
    protected Parser parser;
    private CodeEditor editor;
    /**
     * When set, every Imp edit returns false without touching the content, so undo and redo then
     * throw.
     */
    private boolean readonly = false;
    private boolean modified = false;

    public CodeDocument(Parser parser) {
        super();
        this.parser = parser;
        // The shared vectors go to the parser before any text exists, so the parser can fill them
        // from the very first insert on.
        parser.initParser(this,lines,leafs,elements);
    }

    public CodeDocument(Parser parser,File file) {
        this(parser);
        this.file = file;
        // Loading goes through the Imp path, so the initial text is not an undoable edit.
        loadFile(file);
    }

    public void setCodeEditor(CodeEditor editor) {
        this.editor = editor;
        lines.setEditor(editor);
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * The text as a new array of exactly length() characters.
     */
    public char[] getChars() {
        Segment segment = new Segment();
        try {
            content.getChars(0,content.length(),segment);
            return segment.toString().toCharArray();
        } catch (BadLocationException e) {
            return new char[0];
        }
    }

    public int length() {
        return content.length();
    }

    public Position createPosition(int offset) {
        try {
            return content.createPosition(offset);
        } catch (BadLocationException e) {
            // After reporting a bad offset this returns null, so the caller receives no Position.
            MessageHandler.report("Invalid  offset during creation of position",e);
            return null;
        }
    }

    public String getString(int begin,int length) {
        try {
            return content.getString(begin,length);
        } catch (BadLocationException e) {
            // A bad range gives the empty string instead of an exception; remove and replace then
            // keep that string as the text an undo would restore.
            return "";
        }
    }

    public UndoManager getUndoManager() {
        return undomanager;
    }

    public void setReadOnly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setModified(boolean modified) {
        // Window titles are refreshed only when the flag actually changes.
        if (this.modified !=modified) {
            this.modified = modified;
            WorkArea.refreshTitles();
        }
    }

    public boolean isModified() {
        return modified;
    }

    public Parser getParser() {
        return parser;
    }

    public CodeEditor getCodeEditor() {
        return editor;
    }

    /**
     * The edit is recorded only when it was applied, so a rejected insert leaves the undo history
     * unchanged.
     */
    public boolean insertStringAt(String str,int pos) {
        if (insertStringAtImp(str,pos)) {
            undomanager.addEdit(new UndoableInsert(this,str,pos));
            return true;
        } else {
            return false;
        }
    }

    public boolean insertStringAtImp(String str,int pos) {
        // Empty text counts as failure; replace avoids this by treating an empty replacement as a
        // removal.
        if (readonly || str.length() == 0) return false;
        try {
            // The parser must see the affected range before the gap buffer shifts. For an insert
            // the range runs from pos to pos plus the new length, e.g. 3 chars at 10 give 10..13.
            parser.prepareParseRemoveLinesAndLeafs(pos,pos + str.length());
            content.insertString(pos,str);
            setModified(true);
            // Once the content has moved, the parser re-adjusts the lines and leaves left outside
            // the edited range.
            parser.prepareParseAdjustLinesAndLeafs();
            return true;
        } catch (BadLocationException e) {
            MessageHandler.report("Insert string in wrong location",e);
            return false;
        }
    }

    public boolean completeCharacter(char c,int pos, int modifiers) {
        return parser.completeCharacter(c,pos,modifiers);
    }

    public boolean remove(int pos,int length) {
        // The text is captured before it is removed, since the undo entry must put it back.
        String str = getString(pos,length);
        if (removeImp(pos,length)) {
            undomanager.addEdit(new UndoableRemove(this,str,pos));
            return true;
        } else {
            return false;
        }
    }


    public boolean removeImp(int pos,int length) {
        if (readonly) return false;
        try {
            parser.prepareParseRemoveLinesAndLeafs(pos,pos + length);
            content.remove(pos,length);
            setModified(true);
            parser.prepareParseAdjustLinesAndLeafs();
            return true;
        } catch (BadLocationException e) {
            MessageHandler.report("Remove using wrong location and length",e);
            return false;
        }
    }

    public boolean replace(int pos, int length, String str) {
        // A zero-length range is a plain insert and an empty text is a plain removal, so each
        // records the simpler undo kind.
        if (length == 0) return insertStringAt(str,pos);
        if (str.length() == 0) return remove(pos,length);
        String old = getString(pos,length);
        if (replaceImp(pos,length,str,old)) {
            undomanager.addEdit(new UndoableReplace(this,pos,str,old));
            return true;
        } else {
            return false;
        }
    }

    public boolean replaceImp(int pos, int length, String str,String old) {
        if (readonly) return false;

        // Removes first, then inserts. If the insert fails, the old text is put back so no hole
        // remains, and false is returned.
        if (removeImp(pos,length)) {
            if (insertStringAtImp(str,pos)) return true;
            insertStringAtImp(old,pos);
        }
        return false;
    }

    private void clear() {
        // A fresh GapContent drops all text and every Position made on the old one, so the line,
        // leaf and element vectors are emptied with it.
        content = new GapContent();
        lines.clear();
        leafs.clear();
        elements.clear();
    }

    public void loadFile(File file) {
        try {
            // ISO-8859-1 maps each byte to one char, so the file length in bytes sizes the char
            // array.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),"ISO-8859-1"));
            char[] chars = new char[(int)file.length()];
            reader.read(chars);
            reader.close();
            // Tabs become spaces before the text is stored, so the loaded text holds no tab
            // characters.
            String str = removeTabs(new String(chars));
            clear();
            insertStringAtImp(str,0);
            // The insert set the modified flag, so it is reset to show the loaded text as
            // unchanged.
            setModified(false);
        } catch (FileNotFoundException e) {
            MessageHandler.warn("File " + Util.getCanonicalFileName(file) + " bestaat niet");
        } catch (IOException e) {
            // A missing file only warns, but any other read error ends the program after reporting
            // it.
            MessageHandler.reportAndExit("Error reading file " + Util.getCanonicalFileName(file),e);
        }
    }

    /**
     * Writes the text, without the final newline the content always holds, in ISO-8859-1 and
     * without touching the modified flag; saveFile clears that flag afterwards when the write
     * succeeded, which the result tells.
     */
    public boolean saveTemporaryFile(File file) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"ISO-8859-1"));
            Segment segment = new Segment();
            content.getChars(0,content.length()-1,segment);
            writer.write(segment.array,segment.offset,segment.count);
            writer.close();
            return true;
        } catch (BadLocationException e) {
            //shouldn't happen
        } catch (IOException e) {
            MessageHandler.report("Error writing file "+ e.getMessage(),e);
            // Closes the writer on failure so the file handle is released; an error from that
            // close is ignored.
            try { if (writer != null) writer.close(); } catch (IOException e1) {}
        }
        return false;
    }

    public void saveFile(File file) {
        if (saveTemporaryFile(file))
            setModified(false);
    }

    public void indentateLine() {
        // Brings the leading spaces of the cursor's line to the count the parser asks for at the
        // cursor, then shifts the cursor by the same delta. E.g. 4 spaces where 8 are needed gives
        // delta 4: four spaces are inserted at the line start and the cursor moves 4 to the right.
        int pos = editor.cursor.cursorOffset();
        CodeLine line = getLineAt(pos);

        if (line != null) {
            int spacesNeeded = parser.spacesForIndentation(pos);
            int beginLine = line.begin();
            int endLine = line.end();
            String str = getString(beginLine, endLine - beginLine);
            int nrspaces = 0;
            // The loop has no body; its condition counts the spaces that open the line.
            for (nrspaces = 0; nrspaces < str.length() &&
                    str.charAt(nrspaces) == ' '; nrspaces++) {
            }
            int delta = spacesNeeded - nrspaces;
            if (delta > 0) {
                StringBuffer spaces = new StringBuffer();
                for (int i = 0; i < delta; i++) {
                    spaces.append(' ');
                }
                insertStringAt(spaces.toString(), beginLine);
                editor.cursor.setCursor(pos + delta);
            } else if (delta < 0) {
                // Removing -delta chars takes only spaces, because -delta never exceeds the
                // counted leading spaces.
                remove(beginLine, -delta);
                editor.cursor.setCursor(pos + delta);
            }
        }
    }

    /**
     * Expands each tab to the next multiple of tabwidth, counted by column in the output line.
     * With tabwidth 4, a tab at column 5 gives n = (1+1)*4-5 = 3 spaces.
     */
    public static String removeTabs(String str) {
        int tabwidth = Configuration.tabwidth;
        int l = str.length();
        StringBuffer result = new StringBuffer(l);
        char c;
        int column = 0;
        for (int i=0;i<l;i++) {
            if ((c = str.charAt(i)) == '\t') {
                int n = column / tabwidth;
                n = ((n + 1) * tabwidth - column);
                for (int j=0;j<n;j++) {
                    result.append(' ');
                }
                column += n;
            } else {
                result.append(c);
                column = c == '\n' ? 0 : column + 1;
            }
        }
        return result.toString();
    }

    public CodeLineVector getLines() {
        return lines;
    }

    public CodeElementVector getElements() {
        return elements;
    }

    public LeafVector getLeafs() {
        return leafs;
    }



    public CodeLine getLineAt(int pos) {
        int i = getIndexLineAt(pos);
        if (i == -1) return null;
        return lines.lineAt(i);
    }

    /**
     * Binary search for the first line whose end lies beyond pos; it relies on line ends rising
     * with the index. The loop narrows b and e until they are adjacent, then tests e-1 before e.
     * E.g. ends 5, 10, 15 and pos 7: i=1 and 7<10 set e=1; 7 is not below 5 but is below 10, so 1
     * is returned. A pos at or past the last end gives -1.
     */
    public int getIndexLineAt(int pos) {

        if (lines.size == 0) return -1;

        CodeLine[] alines = lines.lines;
        int b = 0;
        int e = lines.size - 1;

        while (b < e - 1) {
            int i = b + (e - b) / 2;
            if (pos < alines[i].end()) {
                e = i;
            } else {
                b = i;
            }
        }

        if (e > 0 && pos < alines[e - 1].end()) return e - 1;
        if (pos < alines[e].end()) return e;
        return -1;
    }

    /**
     * Same search over the leaves by leaf end; returns -1 when there are no leaves or pos lies
     * past the last one.
     */
    public int getIndexLeafAt(int pos) {
        if (leafs.size() == 0) return -1;

        int b = 0;
        int e = leafs.size() - 1;

        while (b < e - 1) {
            int i = b + (e - b) / 2;
            if (pos < leafs.leafAt(i).end()) {
                e = i;
            } else {
                b = i;
            }
        }

        if (e > 0 && pos < leafs.leafAt(e - 1).end()) return e - 1;
        if (pos < leafs.leafAt(e).end()) return e;
        return -1;
    }


   public CodeLeafElement getLeafAt(int pos) {
        int i = getIndexLeafAt(pos);
        if (i == -1) return null;
        return leafs.leafAt(i);
    }


    /**
     * Found through the covering leaf's parent, not through the element vector; null where no leaf
     * covers pos.
     */
    public CodeElement getElementAt(int pos) {
        CodeLeafElement leaf = getLeafAt(pos);
        if (leaf != null) return leaf.getParent();
        return null;
    }


    /**
     * Same search as getIndexLineAt, run over the element vector by element end.
     */
    public int getIndexElementAt(int pos) {
        if (elements.size() == 0) return -1;

        int b = 0;
        int e = elements.size() - 1;

        while (b < e - 1) {
            int i = b + (e - b) / 2;
            if (pos < elements.codeElementAt(i).end()) {
                e = i;
            } else {
                b = i;
            }
        }

        if (e > 0 && pos < elements.codeElementAt(e - 1).end()) {
            return e - 1;
        }
        if (pos < elements.codeElementAt(e).end()) return e;
        return -1;
    }

    /**
     * Climbs from the leaf's parent to the element that has no parent. Null comes back when no
     * leaf covers pos or the leaf has no parent.
     */
    public CodeElement getToplevelElementAt(int pos) {
        CodeLeafElement leaf = getLeafAt(pos);
        if (leaf != null) {
            CodeElement element = leaf.getParent();
            while (element != null && element.getParent() != null) {
                element = element.getParent();
            }

            return element;
        }
        return null;
    }

    public void indentateElement(int pos) {
        // Without an editor there is nothing to send the replacement through, so the method
        // returns.
        if (editor == null) return;
        CodeElement element = getToplevelElementAt(pos);
        if (element != null) {
            // A null result from the parser means the element needs no change.
            String newstr = parser.indentateElement(element);
            if (newstr != null)
                editor.replace(element.begin(),element.end() - element.begin(),newstr);
        }
    }


    /**
     * Collects new text for each element into one UpdateBuffer and applies it all at once, so the
     * whole reformat is a single undo step. The wait cursor shows on the frame and editor
     * meanwhile, and the visible area is rebuilt at the end.
     */
    public void indentateAllElements() {
        if (editor == null) return;
        int m = elements.size();
        UpdateBuffer updatebuffer = new UpdateBuffer();
        Main.frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        editor.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        for (int i=0;i<m;i++) {
            CodeElement element = elements.codeElementAt(i);
            String newstr = parser.indentateElement(element);
            if (newstr != null)
                updatebuffer.addUpdate(element.begin(),element.end(),newstr);
        }
        updatebuffer.doUpdate();
        Main.frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        editor.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        editor.initAndRepaintVisible();
    }

    public UpdateBuffer createUpdateBuffer() {
        return new UpdateBuffer();
    }

    /**
     * Gathers non-overlapping replacements keyed by their range and applies them in one pass.
     */
    public class UpdateBuffer {
        private TreeMap updates = new TreeMap();

        /**
         * Keys sort by falling begin, so the tail map starts at the stored update with the largest
         * begin not above this one. If the new begin falls before that update's end, the new
         * update is dropped with a warning. E.g. with 10..20 stored, adding 15..18 warns but
         * 20..25 is kept. An equal begin hits the same key and is rejected unless the stored range
         * is empty.
         */
        public void addUpdate(int begin, int end, String replace) {
            Update update = new Update(begin,end);
            SortedMap tail = updates.tailMap(update);
            if (!tail.isEmpty()) {
                Update last = (Update)tail.firstKey();
                if (begin < last.end) {
                    MessageHandler.warn("Added overlapping update to the update buffer");
                    return;
                }
            }
            updates.put(update,replace);
        }

        /**
         * Updates are applied from the highest begin offset down, so earlier offsets stay valid
         * while later text changes length. The undo entry covers the whole document, from 0 with
         * the old and new full text, without the final newline that the cleared content keeps.
         */
        public void doUpdate() {
            // A read-only document or an empty buffer leaves the text untouched.
            if (updates.isEmpty() || readonly) return;
            Iterator iter = updates.keySet().iterator();
            String oldstr = getString(0,content.length()-1);
            StringBuffer newcontent = new StringBuffer(oldstr);
            while (iter.hasNext()) {
                Update update = (Update)iter.next();
                String replace = (String)updates.get(update);
                newcontent.replace(update.begin,update.end,replace);
            }

            String newstr = newcontent.toString();
            undomanager.addEdit(new UndoableReplace(CodeDocument.this,0,newstr,oldstr));
            // The Imp insert after clear rebuilds lines and leaves from scratch and marks the
            // document modified, without a second undo entry.
            clear();
            insertStringAtImp(newstr,0);
        }
    }

    /**
     * Range key for UpdateBuffer; compareTo orders by falling begin, so iteration runs from the
     * end of the text backwards.
     */
    private class Update implements Comparable {
        public int begin,end;

        private Update(int begin,int end) {
            this.begin = begin;
            this.end =end;
        }

        public int compareTo(Object obj) {
            if (obj instanceof Update) {
                // E.g. begins 10 and 30: 10 compared with 30 gives 30-10 = 20, so 30 sorts first.
                return ((Update)obj).begin - begin;
            }
            return -1;
        }
    }


    /**
     * Undo entry for an insert: undo removes as many characters as were inserted at the offset,
     * and redo inserts the text again. An Imp call that returns false becomes a
     * CannotUndoException or CannotRedoException.
     */
    private static class UndoableInsert extends AbstractUndoableEdit {
        String str;
        int offset;

        private final CodeDocument document;

        private UndoableInsert(CodeDocument document,String str,int offset) {
            this.document = document;
            this.str = str;
            this.offset = offset;
        }

        public void undo() throws CannotUndoException {
            // super.undo checks and flips the edit's undo state, throwing if it cannot be undone,
            // before the text is touched.
            super.undo();
            if (!document.removeImp(offset,str.length())) throw new CannotUndoException();
        }

        public void redo() throws CannotRedoException {
            super.redo();
            if (!document.insertStringAtImp(str,offset)) throw new CannotRedoException();
        }

    }

    /**
     * Mirror of UndoableInsert: undo reinserts the captured text, and redo removes that many
     * characters again.
     */
    private static class UndoableRemove extends AbstractUndoableEdit {
        private String str;
        private int offset;

        private final CodeDocument document;

        private UndoableRemove(CodeDocument document,String str,int offset) {
            this.document = document;
            this.str = str;
            this.offset = offset;
        }

        public void undo() throws CannotUndoException {
            super.undo();
            if (!document.insertStringAtImp(str,offset)) throw new CannotUndoException();
        }

        public void redo() throws CannotRedoException {
            super.redo();
            if (!document.removeImp(offset,str.length())) throw new CannotRedoException();
        }

    }

    /**
     * Swaps newstr and oldstr at the offset; UpdateBuffer uses it at offset 0 to cover the whole
     * text.
     */
    private static class UndoableReplace extends AbstractUndoableEdit {
        private String newstr,oldstr;
        private int offset;

        private final CodeDocument document;

        private UndoableReplace(CodeDocument document,int offset,String newstr,String oldstr) {
            this.document = document;
            this.newstr = newstr;
            this.oldstr = oldstr;
            this.offset = offset;
        }

        public void undo() throws CannotUndoException {
            super.undo();

           // The text about to be removed is saved so that a failed insert of oldstr can put it
           // back before throwing.
           String removedstr = document.getString(offset,newstr.length());
            if (document.removeImp(offset,newstr.length())) {
                if (!document.insertStringAtImp(oldstr,offset)) {
                    document.insertStringAtImp(removedstr,offset);
                    throw new CannotUndoException();
                }
            } else
                throw new CannotUndoException();
        }

        public void redo() throws CannotRedoException {
            super.redo();
            // The same steps in the other direction: remove oldstr's length, then insert newstr,
            // restoring the removed text if that insert fails.
            String removedstr = document.getString(offset,oldstr.length());
            if (document.removeImp(offset,oldstr.length())) {
                if (!document.insertStringAtImp(newstr,offset)) {
                    document.insertStringAtImp(removedstr,offset);
                    throw new CannotRedoException();
                }
            } else
                throw new CannotRedoException();
        }

    }
}
