/*
 * Maps short sequences of key strokes to single Unicode characters. Configured sequences live in
 * the static deadKeySequences list, which is filled by addDeadKeySequence (the call that
 * saveConfiguration writes) or by the table dialog of manageDeadKeySequences. compileKeySequences
 * turns that list into a tree of SortedMaps keyed by KeyCodeModifiersChar. checkForDeadKeys walks
 * the tree one key event at a time and keeps its position in static state between calls; Restart
 * drops that position. The dialog edits copies of the entries through a table model and two custom
 * cell editors, and writes them back, recompiled, only on Ok.
 */
package IDE.Configuration;

import IDE.Messaging.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.Writer;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DeadKeySequence 
{
  /**
   * Source list of configured sequences, each a DeadKeySequence. Changing it has no effect on
   * matching until compileKeySequences rebuilds the tree from it. Entries with next of 0 are
   * skipped by the compiler and dropped by the dialog on Ok.
   */
  static ArrayList              deadKeySequences         = new ArrayList();
  // Tree of key strokes; inner nodes are SortedMaps, leaves are the resulting Characters
  private static SortedMap      compiledKeySequence      = null;           
  /**
   * Fixed room for 20 strokes, matching the 20 stroke groups of addDeadKeySequence and the loop
   * bound in saveConfiguration. Only the first next slots belong to the sequence, and the key
   * editor stops recording once all 20 are used.
   */
  private KeyCodeModifiersChar  keycodemodifierschar[]   = new KeyCodeModifiersChar[20]; 
  /**
   * Character produced when the whole sequence has been typed; it is 0 for a row newly added in
   * the dialog until one is chosen.
   */
  private char                  unicodechar;
  /**
   * Number of recorded strokes, which is also the index where the key editor writes the next one.
   */
  private int                   next                     = 0;
  // Current position in the tree while a sequence is being typed, null when none is in progress
  private static SortedMap      kmcToNext                = null;
  
  /**
   * Set by manageDeadKeySequences and read by the inner editors, which push each change into model
   * while the dialog is open.
   */
  JTable                        table;
  DeadKeySequencesModel         model;

  /**
   * Drops a partly typed sequence so that the next call to checkForDeadKeys starts again at the
   * root of the tree.
   */
  public static void Restart()
  {
    kmcToNext = null;
  }
  
  /**
   * Feeds one key event into the compiled tree and returns the completed character, or 0 when no
   * character is finished yet or the key matches nothing, so a caller must treat 0 as no result.
   * With sequences (a,b)->x and (a,c)->y the tree is {a:{b:x,c:y}}: a stores the inner map and
   * returns 0, then c returns y and resets. A key not in the inner map resets and returns 0
   * without being tried again from the root.
   */
  public static char checkForDeadKeys(KeyEvent e)
  {
    // With no sequences compiled, every key passes through unchanged.
    if (compiledKeySequence == null)
      return 0;
    else
      if (kmcToNext == null)
      {
        // The tree is a TreeMap without a comparator, so lookup uses the natural ordering of
        // KeyCodeModifiersChar, and its compareTo decides which strokes count as equal.
        Object o = 
            compiledKeySequence.get(
                new KeyCodeModifiersChar(e.getKeyCode(), e.getModifiers(), e.getKeyChar(), e.isAltGraphDown()));
        if (o == null)
          return 0;
        else
          if (o instanceof Character)
          {
            // A one-stroke sequence completes at once.
            kmcToNext = null;
            return ((Character)o).charValue();
          }
          else
          {
            // The key is a prefix of a longer sequence: the subtree is remembered and the key is
            // swallowed by returning 0.
            kmcToNext = (SortedMap)o;
            return 0;
          }
      }
      else
      {
        Object o = kmcToNext.get(
            new KeyCodeModifiersChar(e.getKeyCode(), e.getModifiers(), e.getKeyChar(), e.isAltGraphDown()));
        if (o == null)
        {
          // An unmatched continuation abandons the sequence, and the strokes already consumed are
          // not replayed.
          kmcToNext = null;
          return 0;
        }
        else
          if (o instanceof Character)
          {
            kmcToNext = null;
            return ((Character)o).charValue();
          }
          else
          {
            kmcToNext = (SortedMap)o;
            return 0;
          }
      }
  }

  
  /**
   * Renders the recorded strokes as (keycode,modifiers,keychar,isAltGraph) groups back to back.
   * This is the text the table shows in column 0, and an empty sequence gives the empty string.
   */
  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < next; i++)
    {
      sb.append("(");
      sb.append(keycodemodifierschar[i].keycode);
      sb.append(",");
      sb.append(keycodemodifierschar[i].modifiers);
      sb.append(",");
      sb.append(keycodemodifierschar[i].keychar);
      sb.append(",");
      sb.append(keycodemodifierschar[i].isAltGraph);
      sb.append(")");
    }
    return sb.toString();
  }
  
  /**
   * Rebuilds the tree from deadKeySequences: each stroke except the last selects or creates a
   * nested TreeMap, and the last stroke maps to the character. It warns and returns false when a
   * stroke along the path already ends another sequence, e.g. (a)->x followed by (a,b)->y. The
   * tree is then left as far as it was built, and the caller decides what to keep. For identical
   * sequences the later entry's character replaces the earlier one.
   */
  public static boolean compileKeySequences()
  {
 
    // With no entries the tree is null, which checkForDeadKeys treats as matching nothing.
    if (deadKeySequences.size() == 0)
      compiledKeySequence = null;
    else
    {
      compiledKeySequence = new TreeMap();
      for (int i = 0, n = deadKeySequences.size(); i < n; i++)
      {
        DeadKeySequence dks = (DeadKeySequence)deadKeySequences.get(i);
        SortedMap kmcToKmc;
        // Empty entries are ignored rather than mapping an empty stroke list.
        if (dks.next > 0)
        {
          kmcToKmc = compiledKeySequence;
          // The loop stops one short of the end, so j+1 < next walks the next-1 prefix strokes.
          // For example, next 3 walks slots 0 and 1, and slot 2 is put below them as the leaf.
          for (int j = 0; j+1  < dks.next; j++)
          {
            Object o = kmcToKmc.get(dks.keycodemodifierschar[j]);
            if (o==null)
            {
              o = new TreeMap();
              kmcToKmc.put(dks.keycodemodifierschar[j], o);
              kmcToKmc = (SortedMap)o;
            }                
            else
              if (o instanceof SortedMap)
                kmcToKmc = (SortedMap)o;
              else
              {
                MessageHandler.warn("Ambiguous key sequence");
                return false;
              }
          }
          kmcToKmc.put(dks.keycodemodifierschar[dks.next - 1], new Character(dks.unicodechar));
        }
      }
    }
    return true;
  }

  /**
   * Deep copy of the first next strokes into fresh KeyCodeModifiersChar objects, so the dialog's
   * key editor can change the copy without touching the entries in deadKeySequences. Slots past
   * next stay null in the copy.
   */
  public DeadKeySequence copy()
  {
    DeadKeySequence dks = new DeadKeySequence();
    for (int i = 0; i < next; i++)
    {
      KeyCodeModifiersChar kmc = keycodemodifierschar[i];
      dks.keycodemodifierschar[i] = new KeyCodeModifiersChar(kmc.keycode, kmc.modifiers, kmc.keychar, kmc.isAltGraph);
    }
    dks.unicodechar = unicodechar;
    dks.next        = next;
    
    return dks;
  }
  
  /**
   * Target of the method call written by saveConfiguration. It takes the character, the stroke
   * count and 20 groups of keycode, modifiers, keychar and AltGraph flag, in that order. All 20
   * slots are filled, including those past next, which compile, copy and toString ignore. The
   * entry is only appended; compileKeySequences must run afterwards before it takes effect.
   */
  public static void addDeadKeySequence(
      char unicodechar, 
      int next, 
      int keyCode0,
      int modifiers0,
      int keyChar0,
      boolean altGraph0,
      int keyCode1,
      int modifiers1,
      int keyChar1,
      boolean altGraph1,
      int keyCode2,
      int modifiers2,
      int keyChar2,
      boolean altGraph2,
      int keyCode3,
      int modifiers3,
      int keyChar3,
      boolean altGraph3,
      int keyCode4,
      int modifiers4,
      int keyChar4,
      boolean altGraph4,
      int keyCode5,
      int modifiers5,
      int keyChar5,
      boolean altGraph5,
      int keyCode6,
      int modifiers6,
      int keyChar6,
      boolean altGraph6,
      int keyCode7,
      int modifiers7,
      int keyChar7,
      boolean altGraph7,
      int keyCode8,
      int modifiers8,
      int keyChar8,
      boolean altGraph8,
      int keyCode9,
      int modifiers9,
      int keyChar9,
      boolean altGraph9,
      int keyCode10,
      int modifiers10,
      int keyChar10,
      boolean altGraph10,
      int keyCode11,
      int modifiers11,
      int keyChar11,
      boolean altGraph11,
      int keyCode12,
      int modifiers12,
      int keyChar12,
      boolean altGraph12,
      int keyCode13,
      int modifiers13,
      int keyChar13,
      boolean altGraph13,
      int keyCode14,
      int modifiers14,
      int keyChar14,
      boolean altGraph14,
      int keyCode15,
      int modifiers15,
      int keyChar15,
      boolean altGraph15,
      int keyCode16,
      int modifiers16,
      int keyChar16,
      boolean altGraph16,
      int keyCode17,
      int modifiers17,
      int keyChar17,
      boolean altGraph17,
      int keyCode18,
      int modifiers18,
      int keyChar18,
      boolean altGraph18,
      int keyCode19,
      int modifiers19,
      int keyChar19,
      boolean altGraph19
      )
  {
    DeadKeySequence dks = new DeadKeySequence();
    dks.unicodechar = unicodechar;
    dks.next = next;
    dks.keycodemodifierschar[0]  = new KeyCodeModifiersChar(keyCode0,  modifiers0,  keyChar0,  altGraph0);
    dks.keycodemodifierschar[1]  = new KeyCodeModifiersChar(keyCode1,  modifiers1,  keyChar1,  altGraph1);
    dks.keycodemodifierschar[2]  = new KeyCodeModifiersChar(keyCode2,  modifiers2,  keyChar2,  altGraph2);
    dks.keycodemodifierschar[3]  = new KeyCodeModifiersChar(keyCode3,  modifiers3,  keyChar3,  altGraph3);
    dks.keycodemodifierschar[4]  = new KeyCodeModifiersChar(keyCode4,  modifiers4,  keyChar4,  altGraph4);
    dks.keycodemodifierschar[5]  = new KeyCodeModifiersChar(keyCode5,  modifiers5,  keyChar5,  altGraph5);
    dks.keycodemodifierschar[6]  = new KeyCodeModifiersChar(keyCode6,  modifiers6,  keyChar6,  altGraph6);
    dks.keycodemodifierschar[7]  = new KeyCodeModifiersChar(keyCode7,  modifiers7,  keyChar7,  altGraph7);
    dks.keycodemodifierschar[8]  = new KeyCodeModifiersChar(keyCode8,  modifiers8,  keyChar8,  altGraph8);
    dks.keycodemodifierschar[9]  = new KeyCodeModifiersChar(keyCode9,  modifiers9,  keyChar9,  altGraph9);
    dks.keycodemodifierschar[10] = new KeyCodeModifiersChar(keyCode10, modifiers10, keyChar10, altGraph10);
    dks.keycodemodifierschar[11] = new KeyCodeModifiersChar(keyCode11, modifiers11, keyChar11, altGraph11);
    dks.keycodemodifierschar[12] = new KeyCodeModifiersChar(keyCode12, modifiers12, keyChar12, altGraph12);
    dks.keycodemodifierschar[13] = new KeyCodeModifiersChar(keyCode13, modifiers13, keyChar13, altGraph13);
    dks.keycodemodifierschar[14] = new KeyCodeModifiersChar(keyCode14, modifiers14, keyChar14, altGraph14);
    dks.keycodemodifierschar[15] = new KeyCodeModifiersChar(keyCode15, modifiers15, keyChar15, altGraph15);
    dks.keycodemodifierschar[16] = new KeyCodeModifiersChar(keyCode16, modifiers16, keyChar16, altGraph16);
    dks.keycodemodifierschar[17] = new KeyCodeModifiersChar(keyCode17, modifiers17, keyChar17, altGraph17);
    dks.keycodemodifierschar[18] = new KeyCodeModifiersChar(keyCode18, modifiers18, keyChar18, altGraph18);
    dks.keycodemodifierschar[19] = new KeyCodeModifiersChar(keyCode19, modifiers19, keyChar19, altGraph19);
    deadKeySequences.add(dks);
  }
  
  /**
   * Writes one addDeadKeySequence call per entry, followed by a single compileKeySequences call,
   * so that replaying the output rebuilds both the list and the tree. Each call carries 2 + 20*4 =
   * 82 arguments, matching the parameter list of addDeadKeySequence.
   */
  public static void saveConfiguration(Writer w)
  {
    XMLConfigClass xcc = new XMLConfigClass(DeadKeySequence.class.getName());
    for (int i = 0, n = deadKeySequences.size(); i < n; i++)
    {
      DeadKeySequence dks = (DeadKeySequence)deadKeySequences.get(i);
      XMLConfigMethod xcm = new XMLConfigMethod("addDeadKeySequence");
      xcm.addArgument(dks.unicodechar);
      xcm.addArgument(dks.next);
      for (int j = 0; j < dks.keycodemodifierschar.length; j++)
      {
        KeyCodeModifiersChar kmc = dks.keycodemodifierschar[j];
        // Null slots, as found past next in a copied entry, are written as 0, 0, 0, true so that
        // every group still contributes four arguments. These slots lie past next and are not
        // used.
        if (kmc == null)
        {
          xcm.addArgument(0);
          xcm.addArgument(0);
          xcm.addArgument(0);
          xcm.addArgument(true);
        }
        else
        {
          xcm.addArgument(kmc.keycode);
          xcm.addArgument(kmc.modifiers);
          xcm.addArgument(kmc.keychar);
          xcm.addArgument(kmc.isAltGraph);
        }
      }
      xcc.addMethod(xcm);
    }
    // Appended after all entries so that loading compiles once, with the full list.
    XMLConfigMethod xcm = new XMLConfigMethod("compileKeySequences");
    xcc.addMethod(xcm);
    xcc.serialize(w);
  }

  
  /**
   * Opens a modal dialog that edits copies of the entries. setVisible blocks until Ok or Cancel
   * disposes the dialog, and only Ok writes the copies back.
   */
  public void manageDeadKeySequences()
  {
    final JDialog dialog = new JDialog();
    dialog.setTitle("Manage special characters");
    
    dialog.setModal(true);
    model = new DeadKeySequencesModel();
    table = new JTable(model);
    // The model's getColumnClass returns DeadKeySequence for column 0 and Character for column 1.
    // These class-keyed defaults therefore give column 0 the key-recording editor and column 1 the
    // character combo box.
    table.setDefaultEditor(DeadKeySequence.class, new DeadKeySequenceCellEditor());
    table.setDefaultEditor(Character.class, new CharCellEditor());
    table.setDefaultRenderer(DeadKeySequence.class, new DeadKeySequenceCellRenderer());
    table.setDefaultRenderer(Character.class, new DeadKeySequenceCellRenderer());
    JScrollPane scrollpane = new JScrollPane(table);
    JButton add = new JButton(new AbstractAction("Add")
        {
          public void actionPerformed(ActionEvent ev)
          {
            // New rows have no strokes and character 0; the new last row is then selected.
            model.addNewDeadKeySequence();
            table.changeSelection(model.getRowCount() - 1, 0, false, false);
          }
        });
    
    JButton remove = new JButton(new AbstractAction("Remove")
        {
          public void actionPerformed(ActionEvent ev)
          {
            // Falls back to the row under edit when nothing is selected.
            int index = table.getSelectedRow();
            if (index < 0)
              index = table.getEditingRow();
            if (index >= 0)
            {
              model.removeDeadKeySequence(index);
              // Any active edit is cancelled after the removal, because the editor keeps the row
              // index it was opened with.
              if (table.getCellEditor() != null)
                table.getCellEditor().cancelCellEditing();
            }
          }
        });
    JButton ok = new JButton(new AbstractAction("Ok")
        {
          public void actionPerformed(ActionEvent ev)
          { 
            // Copies the rows back and recompiles before the dialog closes; rows without strokes
            // are dropped there.
            model.updateDeadkeysequences();
            dialog.setVisible(false);
            dialog.dispose();
          }
        });
      JButton cancel = new JButton(new AbstractAction("Cancel")
          {
            public void actionPerformed(ActionEvent ev)
            { 
              // Closing without updateDeadkeysequences discards the edited copies, so the live
              // list and tree are unchanged.
              dialog.setVisible(false);
              dialog.dispose();
            }
          });
    
    JPanel main = new JPanel(new BorderLayout());
    JPanel south = new JPanel();
    south.add(add);
    south.add(remove);
    south.add(ok);
    south.add(cancel);
    main.add(scrollpane, BorderLayout.CENTER);
    main.add(south, BorderLayout.SOUTH);
    
    dialog.setContentPane(main);
    dialog.setSize(400, 500);
    dialog.setVisible(true);
  }

  /**
   * Table model over deep copies of deadKeySequences, with one row per sequence: column 0 holds
   * the sequence object and column 1 its character. Edits change only these copies until
   * updateDeadkeysequences installs them.
   */
  class DeadKeySequencesModel extends AbstractTableModel
  {
    ArrayList sequences;
    
    public DeadKeySequencesModel()
    {
      sequences = new ArrayList();
      for (int i = 0, n = deadKeySequences.size(); i < n; i++)
        sequences.add(((DeadKeySequence)deadKeySequences.get(i)).copy());
    }
    
    public int getRowCount()    { return sequences.size(); }
    
    public int getColumnCount() { return 2;                }
    
    public Object getValueAt(int r, int c)
    {
      if (c == 0)
        return sequences.get(r);
      else
        return new Character(((DeadKeySequence)sequences.get(r)).unicodechar);
    }
    
    /**
     * Column 0 replaces the row's object; the key editor passes back the same object it edits.
     * Column 1 writes the character into the existing entry.
     */
    public void setValueAt(Object v, int r, int c)
    {
      switch(c)
      {
      case 0 : sequences.set(r,v);
               break;
      case 1 : DeadKeySequence dks = (DeadKeySequence)sequences.get(r);
               dks.unicodechar = ((Character)v).charValue();
                                     break;
      }
    }
    
    public boolean isCellEditable(int r, int c) { return true; }
    
    public String getColumnName(int c)
    {
      switch (c)
      {
      case 0 : return "Key Sequence";
      case 1 : return "Unicode Character";
      }
      return "Unknown column";
    }
    
    public Class getColumnClass(int c)
    {
      switch (c)
      {
      case 0 : return DeadKeySequence.class;
      case 1 : return Character.class;
      default : return Character.class;
      }
    }
    
    final void addNewDeadKeySequence()
    {
      DeadKeySequence dks = new DeadKeySequence();
      int index = sequences.size();
      sequences.add(dks);
      fireTableRowsInserted(index, index);
    }
    
    /**
     * An index past the end is ignored.
     */
    final void removeDeadKeySequence(int index)
    {
      if (index < sequences.size())
      {
        sequences.remove(index);
        fireTableRowsDeleted(index, index);
      }
    }
    
    /**
     * Installs the copies as the new list, dropping those with no strokes, and recompiles. If
     * compiling reports an ambiguous sequence, the previous list is put back and compiled again,
     * so matching keeps working with the old set. The edited copies stay in the model.
     */
    final void updateDeadkeysequences()
    {
      // A shallow clone is enough here, because only which list holds the entries changes, not the
      // entries themselves.
      ArrayList oldsequences = (ArrayList)deadKeySequences.clone();
      deadKeySequences.clear();
      for (int i = 0, n = sequences.size(); i < n; i++)
        if (((DeadKeySequence)sequences.get(i)).next > 0)
          deadKeySequences.add(sequences.get(i));
      if (!compileKeySequences())
      {  deadKeySequences = oldsequences;
         compileKeySequences();
      }
    }
  }
  
  /**
   * Shared by both columns. It chooses the text by model column, so it still shows the right text
   * after the user reorders columns.
   */
  private class DeadKeySequenceCellRenderer extends JLabel implements TableCellRenderer
  {
    
    private DeadKeySequenceCellRenderer()
    {
    }
    
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
      if (table.convertColumnIndexToModel(column) == 0)
        setText(((DeadKeySequence)value).toString());
      else
        setText(String.valueOf(value));
      return this;
    }
    
  }
  
  /**
   * Captures raw key strokes rather than text. The field is not editable, and each pressed key is
   * recorded into the sequence.
   */
  private class DeadKeySequenceCellEditor extends JTextField implements TableCellEditor, KeyListener
  {
    ArrayList listeners;
    /**
     * current is the row's own sequence object, edited in place. old is a copy taken when editing
     * starts, which cancelCellEditing hands back as the editor value.
     */
    DeadKeySequence current;
    DeadKeySequence old;
    int column;
    int row;
    
    public DeadKeySequenceCellEditor()
    {
      listeners = new ArrayList();
      current = null;
      old = null;
      setEditable(false);
      addKeyListener(this);
    }
    
    public void addCellEditorListener(CellEditorListener l) { listeners.add(l); }
    
    public void cancelCellEditing()                         { current = old; notifyEditingEnded(listeners, this, false); }
    
    public Object getCellEditorValue()                      { return current;   }
    
    public Component getTableCellEditorComponent(
        JTable table, 
        Object value, 
        boolean isSelected, 
        int row, 
        int column)
    {
      // The model index is kept because keyPressed records strokes only for model column 0.
      this.column = table.convertColumnIndexToModel(column);
      this.row = row;
      current = (DeadKeySequence)value;
      old = current.copy();
      // Selects the edited cell so the table highlights the row receiving the strokes.
      table.setRowSelectionInterval(row, row);
      table.setColumnSelectionInterval(column, column);
      if (this.column == 0)
        setText(current.toString());
      else
        setText(String.valueOf(current.unicodechar));
      return this;
    }
    
    public boolean isCellEditable(EventObject anEvent)      { return true;     }
    
    public void removeCellEditorListener(CellEditorListener l) { listeners.remove(l); }
    
    public boolean shouldSelectCell(EventObject anEvent)   { return true;     }
    
    public boolean stopCellEditing()                       { notifyEditingEnded(listeners, this, true); return true; }

    // F1 clears the sequence, any other key press is appended to it; a bare modifier key is
    // skipped, as CodeEditor does before matching
    public void keyPressed(KeyEvent e)
    {
      int code = e.getKeyCode();
      if (code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT
          || code == KeyEvent.VK_ALT_GRAPH || code == KeyEvent.VK_META)
        return;
      // The else below pairs with the F1 test, so other keys are appended only in column 0. Once
      // 20 strokes are stored, further keys are ignored.
      if (column == 0)
        if (e.getKeyCode() == KeyEvent.VK_F1)
        {
          current.next   = 0;
          setText("");
        }
      else
        if (current.next < current.keycodemodifierschar.length)
        {
          current.keycodemodifierschar[current.next] = 
              new KeyCodeModifiersChar(e.getKeyCode(), e.getModifiers(), e.getKeyChar(), e.isAltGraphDown());
          current.next++;
          setText(current.toString());
          // Writes the same object back and repaints, so the sequence text updates as each key is
          // pressed.
          model.setValueAt(current, row, column);
          model.fireTableDataChanged();
        }
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }
  }
  
  /**
   * Combo box of the characters 0 to 255 without ISO control characters, that is 32 to 126 and 160
   * to 255, 191 entries. Choosing one writes it straight into the model.
   */
  private class CharCellEditor extends JComboBox implements TableCellEditor, ItemListener
  {
    ArrayList listeners;
    char current;
    char old;
    int column;
    int row;
    
    public CharCellEditor()
    {
      super();
      listeners = new ArrayList();
      for (int i = 0; i < 256; i++)
        if (!Character.isISOControl((char)i))
          addItem(String.valueOf((char)i));
      addItemListener(this);
    }
    
    public void addCellEditorListener(CellEditorListener l) { listeners.add(l); }
    
    public void cancelCellEditing()                         { current = old; notifyEditingEnded(listeners, this, false); }
    
    public Object getCellEditorValue()                      { return new Character(current); }
    
    public Component getTableCellEditorComponent(
        JTable table, 
        Object value, 
        boolean isSelected, 
        int row, 
        int column)
    {
      Character c = (Character)value;
      current = c.charValue();
      // row and column are set before the selection loop because setSelectedIndex fires
      // itemStateChanged, which writes to the model at row and column.
      this.column = table.convertColumnIndexToModel(column);
      this.row    = row;
      // A character outside the list, such as 0 in a new row, matches no item and leaves the
      // previous selection in place.
      ListModel mdl = getModel();
      for (int i = 0, j = mdl.getSize(); i < j; i++)
        if (((String)mdl.getElementAt(i)).charAt(0) == c.charValue())
        {
          setSelectedIndex(i);
          break;
        }
      old = current;
      return this;
    }
    
    public boolean isCellEditable(EventObject anEvent)      { return true;     }
    
    public void removeCellEditorListener(CellEditorListener l) { listeners.remove(l); }
    
    public boolean shouldSelectCell(EventObject anEvent)   { return true;     }
    
    public boolean stopCellEditing()                       { notifyEditingEnded(listeners, this, true); return true; }

    /**
     * Receives both the deselection of the old item and the selection of the new one. The
     * selection comes second, so current and the row end up with the chosen character.
     */
    public void itemStateChanged(ItemEvent e)
    {
      String charstring = (String)e.getItem();
      current = charstring.charAt(0);
      model.setValueAt(new Character(current), row, column);
      model.fireTableDataChanged();
    }
  }
  
  /**
   * Tells the table that editing ended, so that it takes the editor away; in reverse order, as a
   * listener removes itself during the call.
   */
  static void notifyEditingEnded(ArrayList listeners, Object source, boolean stopped)
  {
    for (int i = listeners.size() - 1; i >= 0; i--)
      if (stopped)
        ((CellEditorListener)listeners.get(i)).editingStopped(new ChangeEvent(source));
      else
        ((CellEditorListener)listeners.get(i)).editingCanceled(new ChangeEvent(source));
  }

}
