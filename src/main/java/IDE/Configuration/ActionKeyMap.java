/*
 * Holds one mode's key bindings in a TreeMap sorted by KeySequence and turns single key presses
 * into action runs: execute adds each press to a pending sequence and either runs the matching
 * action, shows the bindings that start with it, or gives up. addAction and updateStrokes keep all
 * keymaps from Mode.getKeyMaps in step and store each action's sequence on the action under
 * KEYSEQUENCE, so refreshInfo can show it in tooltips. changeKeyMap opens a modal table whose
 * edits stay in ActionTableModel's arrays until Ok passes checkBindings and calls updateStrokes.
 * The model field ties the dialog's editor to this instance.
 */
package IDE.Configuration;

import IDE.Main;
import IDE.Messaging.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ActionKeyMap {
    /**
     * Property key under which each action stores its bound KeySequence through putValue; tooltips
     * and the table model read the binding back from it.
     */
    public static final String KEYSEQUENCE = "KeySequence";
    /**
     * Maps key sequences to their actions.
     */
    private TreeMap keymap = new TreeMap();
    /**
     * The key sequence entered so far.
     */
    private KeySequence enteredSequence = null;
    /**
     * Assigned by changeKeyMap; KeySequenceEditor.keyPressed writes through owner.model, so it
     * depends on changeKeyMap having built the model first.
     */
    private ActionTableModel model;

    public ActionKeyMap() {
    }

    /**
     * Binds the action found by name through Mode.getAction. If the action has no sequence yet, or
     * its stored sequence compares equal to the new one, only this keymap gains the binding.
     * Otherwise the action is moved to the new sequence in every known keymap. An unknown name
     * only produces a warning.
     */
    public void addAction(String name, KeySequence keySequence) {
        AbstractManagedAction action = Mode.getAction(name);
        if (action != null) {
            if (action.getValue(ActionKeyMap.KEYSEQUENCE) == null
                    || keySequence.compareTo(action
                            .getValue(ActionKeyMap.KEYSEQUENCE)) == 0) {
                // direct binding of new keysequence to existing action;
                // keymaps not holding this action drop the key sequence
                ActionKeyMap[] keymaps = Mode.getKeyMaps();
                // A keymap that does not hold this action loses any binding under the new
                // sequence. A keymap that already holds the action keeps its entries.
                for (int i = 0; i < keymaps.length; i++) {
                    if (!keymaps[i].keymap.containsValue(action)) {
                        keymaps[i].keymap.remove(keySequence);
                    }
                }
                keymap.put(keySequence, action);
                action.putValue(ActionKeyMap.KEYSEQUENCE, keySequence);
                action.refreshInfo();
            } else {
                // binding of new keysequence to existing action.
                MessageHandler
                        .warn("Binding action=" + name
                                + " to different key sequences");
                // remove all other bindings of this action, needs also rebind
                // of all known ActionKeyMaps
                ActionKeyMap[] keymaps = Mode.getKeyMaps();
                // Each keymap drops every sequence bound to this action and then maps keySequence
                // to it. So the action ends up bound in all keymaps, including ones that did not
                // hold it before.
                for (int i = 0; i < keymaps.length; i++) {
                    rebindActionToKeySequence(action, keySequence,
                            keymaps[i].keymap);
                }
                action.putValue(ActionKeyMap.KEYSEQUENCE, keySequence);
                action.refreshInfo();
            }
        } else {
            MessageHandler
                    .warn("Try to bind key sequence to non existing action="
                            + name);
        }
    }

    /**
     * Clear the keymap.
     * 
     */
    protected void clearKeymap() {
        // The pending sequence is also reset, so a half-typed prefix cannot join the first key
        // typed against the new bindings.
        keymap.clear();
        enteredSequence = null;
    }

    /**
     * The array follows the TreeMap's key order, which is the ascending order of
     * KeySequence.compareTo.
     */
    public KeySequence[] getKeySequences() {
        KeySequence[] keysequences = new KeySequence[keymap.size()];
        Iterator iter = keymap.keySet().iterator();
        int i = 0;
        while (iter.hasNext()) {
            keysequences[i] = (KeySequence) iter.next();
            i++;
        }
        return keysequences;
    }

    public Action getAction(KeySequence seq) {
        return (Action) keymap.get(seq);
    }

    /**
     * Returns true when the key was used: an action ran, a prefix is still pending, or a continued
     * sequence failed with a warning. Returns false only when a first key matches nothing, which
     * leaves that key to the caller. Example: with only ctrl-X ctrl-S bound, ctrl-X shows
     * suggestions and returns true. A following ctrl-S runs the action. A following unrelated key
     * warns, clears the pending sequence and still returns true.
     */
    public boolean execute(int key, int modifiers) {
        // True when keys were already pending, i.e. this key continues a sequence.
        boolean continuesSequence = true;
        if (enteredSequence == null) {
            continuesSequence = false;
            enteredSequence = new KeySequence();
        }
        enteredSequence.addKey(key, modifiers);
        AbstractAction action = (AbstractAction) keymap.get(enteredSequence);
        if (action == null) {
            // Maybe we have the start of a valid keyname.
            SortedMap map = keymap.tailMap(enteredSequence);
            if (!map.isEmpty()
                    && enteredSequence.isPartOf((KeySequence) map.firstKey())) {
                // print all the keymap strings 'submap'
                suggestCompletions(map);
                return true;
            } else {
                // suggest that last input was invalid
                if (continuesSequence) {
                    MessageHandler.warn("Key sequence is not linked with action");
                    enteredSequence = null;
                    return true;
                }
            }
            // Reached for a first key with no binding and no continuation, so no state is left
            // pending.
            enteredSequence = null;
            return false;
        }
        // Clears any suggestion line left by earlier prefix keys. The action receives a null
        // event, so actions run through a keymap must not read the event.
        MessageHandler.say("");
        action.actionPerformed(null);
        enteredSequence = null;
        return true;
    }

    /**
     * Walks the tail map in order and stops at the first key that the entered sequence is not part
     * of. It writes "Suggestions: " followed by comma-separated entries of the form
     * ks.toStringShort(m)=NAME, where m is the number of keys typed so far.
     */
    private void suggestCompletions(SortedMap map) {
        StringBuffer suggestion = new StringBuffer("Suggestions: ");
        Iterator iter = map.keySet().iterator();
        int m = enteredSequence.size();
        boolean notfirst = false;
        while (iter.hasNext()) {
            KeySequence ks = (KeySequence) iter.next();
            if (!enteredSequence.isPartOf(ks)) {
                break;
            }
            if (notfirst) {
                suggestion.append(',');
            } else {
                notfirst = true;
            }
            suggestion.append(ks.toStringShort(m));
            suggestion.append('=');
            suggestion.append(((AbstractAction) map.get(ks)).getValue(Action.NAME));
        }
        MessageHandler.say(suggestion.toString());
    }

    /**
     * Abandons a half-entered sequence and clears the message line.
     */
    public void cancel() {
        enteredSequence = null;
        MessageHandler.say("");
    }

    /**
     * Builds a fresh table model from Mode's actions each time. Because the dialog is modal,
     * setVisible blocks until Ok or Cancel disposes it.
     */
    public void changeKeyMap() {
        JDialog dialog = new JDialog();
        dialog.setModal(true);
        dialog.setTitle("Modify keymap for mode "
                + Main.currentMode().getName()
                + " (press F1 to clear KeySequence)");
        JPanel pane = new JPanel();
        pane.setLayout(new BorderLayout());
        model = new ActionTableModel(this);
        JTable table = new JTable(model);
        // The renderer and editor are chosen by column class, so they apply only to the
        // KeySequence column.
        table.setDefaultRenderer(KeySequence.class, new KeySequenceRenderer(this));
        table.setDefaultEditor(KeySequence.class, new KeySequenceEditor(this));
        JScrollPane scrollpane = new JScrollPane(table);
        pane.add(scrollpane, BorderLayout.CENTER);
        // create buttonbar
        JPanel buttonbar = new JPanel();
        buttonbar.add(new JButton(new okAction(this, dialog, table)));
        buttonbar.add(new JButton(new cancelAction(this, dialog)));
        pane.add(buttonbar, BorderLayout.SOUTH);
        dialog.setContentPane(pane);
        dialog.setSize(400, 500);
        dialog.setVisible(true);
    }

    /**
     * Rebind the AbstractAction to a new KeySequence, removing all old
     * bindings of the action in the given map.
     * 
     */
    private void rebindActionToKeySequence(AbstractAction action,
            KeySequence keysequence, TreeMap keyToAction) {
        // Matching keys are collected first and removed afterwards, because removing from the
        // TreeMap while iterating its keySet would throw ConcurrentModificationException. Values
        // are matched by identity.
        Vector keysequences = new Vector();
        Iterator iter = keyToAction.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            if (keyToAction.get(key) == action) {
                keysequences.add(key);
            }
        }
        for (int i = 0; i < keysequences.size(); i++) {
            keyToAction.remove(keysequences.elementAt(i));
        }
        // put replaces whatever action this map had under the sequence, so the sequence now runs
        // only this action here.
        keyToAction.put(keysequence, action);
    }

    /**
     * Table cell editor built on a non-editable text field: sequences come from raw key presses
     * rather than typed text. Every press is written straight into the model, so the model holds
     * the latest value as soon as a key is pressed.
     */
    private static class KeySequenceEditor extends JTextField implements
            TableCellEditor, KeyListener {
        private Vector listeners;
        private KeySequence value;
        private KeySequence originalvalue;
        private int row, column;

        private final ActionKeyMap owner;

        public KeySequenceEditor(ActionKeyMap owner) {
            this.owner = owner;
            listeners = new Vector();
            setBorder(null);
            addKeyListener(this);
            setEditable(false);
        }

        public void addCellEditorListener(
                CellEditorListener cellEditorListener) {
            listeners.addElement(cellEditorListener);
        }

        /**
         * Remembers row and column for keyPressed's writes to the model, and selects the edited
         * cell so it stays highlighted while keys are pressed.
         */
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            this.row = row;
            this.column = column;
            if (value instanceof KeySequence) {
                // A copy: the shown sequence is the one the keymaps hold until Ok is pressed.
                this.value = new KeySequence(((KeySequence) value).getKeys());
                setText(this.value.toString());
            } else {
                this.value = null;
            }
            originalvalue = this.value;
            table.setRowSelectionInterval(row, row);
            table.setColumnSelectionInterval(column, column);

            return this;
        }

        public void cancelCellEditing() {
            if (originalvalue != null) {
                setText(originalvalue.toString());
            }
            // Listeners are notified from the end backwards, so the index stays valid if a
            // listener such as JTable removes itself during the callback.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((CellEditorListener) listeners.elementAt(i))
                        .editingCanceled(new ChangeEvent(this));
            }
            setText("");
        }

        public boolean isCellEditable(EventObject eo) {
            return true;
        }

        public void removeCellEditorListener(
                CellEditorListener cellEditorListener) {
            listeners.removeElement(cellEditorListener);
        }

        /**
         * Null means the action is unbound, either because the cell was empty or because F1
         * cleared it.
         */
        public Object getCellEditorValue() {
            return value;
        }

        public boolean stopCellEditing() {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ((CellEditorListener) listeners.elementAt(i))
                        .editingStopped(new ChangeEvent(this));
            }
            setText("");
            return true;
        }

        public boolean shouldSelectCell(EventObject eventObject) {
            return true;
        }

        /**
         * F1 clears the sequence. Pressing Ctrl, Alt or Shift alone adds nothing, and the modifier
         * is picked up by the next real key through getModifiers. Each further key extends the
         * same sequence. Example: Ctrl held with X, then Ctrl held with S gives a two-key
         * sequence.
         */
        public void keyPressed(KeyEvent e) {
            int key = e.getKeyCode();
            if (key == KeyEvent.VK_F1) {
                value = null;
                setText("");
            } else {
                if (key == KeyEvent.VK_CONTROL || key == KeyEvent.VK_ALT
                        || key == KeyEvent.VK_SHIFT) {
                    // for keysequences we are waiting for sufficient info
                } else {
                    if (value == null) {
                        value = new KeySequence();
                    }
                    value.addKey(key, e.getModifiers());
                    setText(value.toString());
                }
            }
            // The model is updated even on modifier-only presses, which just rewrites the current
            // value.
            owner.model.setValueAt(value, row, column);
        }

        public void keyReleased(KeyEvent e) {
        }

        public void keyTyped(KeyEvent e) {
        }

    }

    /**
     * Shows an unbound action (null value) as an empty cell.
     */
    private static class KeySequenceRenderer extends JLabel implements
            TableCellRenderer {
        private final ActionKeyMap owner;

        public KeySequenceRenderer(ActionKeyMap owner) {
            this.owner = owner;
            setBorder(null);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int r, int c) {
            if (value instanceof KeySequence) {
                setText(((KeySequence) value).toString());
            } else {
                setText("");
            }
            return this;
        }
    }

    /**
     * Snapshot of all of Mode's actions in three parallel arrays indexed by row: label, action and
     * sequence being edited. Column 0 shows the label and column 1 the sequence. Edits change only
     * keySequences until updateStrokes applies them.
     */
    private static class ActionTableModel extends AbstractTableModel {
        String[] actionnames;
        AbstractManagedAction[] actions;
        KeySequence[] keySequences;

        private final ActionKeyMap owner;

        public ActionTableModel(ActionKeyMap owner) {
            this.owner = owner;
            // The arrays are sized by getActionCount, so the iterator must yield at most that many
            // actions or the loop throws ArrayIndexOutOfBoundsException.
            int count = Mode.getActionCount();
            Iterator iter = Mode.getActionIterator();
            actionnames = new String[count];
            actions = new AbstractManagedAction[count];
            keySequences = new KeySequence[count];
            int i = 0;
            while (iter.hasNext()) {
                actions[i] = (AbstractManagedAction) iter.next();
                actionnames[i] = (String) actions[i].getValue(Action.SHORT_DESCRIPTION) + "(" + (String) actions[i].getValue(Action.NAME) + ")";
                KeySequence ks = (KeySequence) actions[i]
                        .getValue(ActionKeyMap.KEYSEQUENCE);
                // A stored sequence is shown only while this keymap still maps it to the same
                // action. An action whose sequence points elsewhere here appears unbound.
                if (ks != null && owner.keymap.get(ks) == actions[i]) {
                    keySequences[i] = ks;
                }
                i++;
            }
        }

        public int getRowCount() {
            return actions.length;
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int r, int c) {
            if (c == 0) {
                return actionnames[r];
            } else {
                return keySequences[r];
            }
        }

        /**
         * Writes to column 0 are ignored, matching isCellEditable.
         */
        public void setValueAt(Object value, int r, int c) {
            if (c == 1) {
                keySequences[r] = (KeySequence) value;
            }
        }

        public boolean isCellEditable(int r, int c) {
            if (c == 1) {
                return true;
            } else {
                return false;
            }
        }

        public String getColumnName(int c) {
            if (c == 0) {
                return "Action";
            } else {
                return "Key sequence";
            }
        }

        public Class getColumnClass(int c) {
            if (c == 0) {
                return String.class;
            } else {
                return KeySequence.class;
            }
        }

        public AbstractAction getAction(int row) {
            return actions[row];
        }

        /**
         * Clears this keymap and rebuilds it from the rows. Every action's KEYSEQUENCE is
         * overwritten, with null for unbound rows, and its tooltips are refreshed. Each bound
         * action is then moved to its row's sequence in every known keymap.
         */
        public void updateStrokes() {
            // adjust the ActionKeyMap
            owner.keymap.clear();
            for (int i = 0; i < actions.length; i++) {
                actions[i].putValue(ActionKeyMap.KEYSEQUENCE, keySequences[i]);
                actions[i].refreshInfo();
                if (keySequences[i] != null) {
                    owner.keymap.put(keySequences[i], actions[i]);
                    // Now rebind the keystrokes in all known ActionKeyMaps
                    ActionKeyMap[] keymaps = Mode.getKeyMaps();
                    for (int j = 0; j < keymaps.length; j++) {
                        owner.rebindActionToKeySequence(actions[i],
                                keySequences[i], keymaps[j].keymap);
                    }
                }
            }
        }

        /**
         * Compares every ordered pair of rows and returns a message for the first duplicate found,
         * or null if there is none. Null sequences are skipped, so any number of unbound actions
         * never conflict. Example: if rows 2 and 5 are equal, the loop stops at i=2, j=5 and names
         * row 2 first.
         */
        public String checkBindings() {
            for (int i = 0; i < keySequences.length; i++) {
                for (int j = 0; j < keySequences.length; j++) {
                    if (i != j) {
                        if (keySequences[i] != null && keySequences[j] != null) {
                            if (keySequences[i].compareTo(keySequences[j]) == 0) {
                                return actionnames[i]
                                        + " and "
                                        + actionnames[j]
                                        + " have the same keysequence "
                                        + keySequences[i].toString();
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Closes without touching any keymap, so edits held only in the table model are discarded.
     */
    private static class cancelAction extends AbstractAction {
        private JDialog dialog;

        private final ActionKeyMap owner;

        public cancelAction(ActionKeyMap owner, JDialog dialog) {
            super("Cancel");
            this.owner = owner;
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent ev) {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    private static class okAction extends AbstractAction {
        private JDialog dialog;
        private JTable table;

        private final ActionKeyMap owner;

        public okAction(ActionKeyMap owner, JDialog dialog, JTable table) {
            super("Ok");
            this.owner = owner;
            this.dialog = dialog;
            this.table = table;
        }

        /**
         * Stopping the active edit first lets JTable copy the editor's last value into the model
         * before validation. The cast holds because only the KeySequence column is editable and
         * uses KeySequenceEditor.
         */
        public void actionPerformed(ActionEvent ev) {
            KeySequenceEditor editor = (KeySequenceEditor) table.getCellEditor();
            ActionTableModel model = (ActionTableModel) table.getModel();
            if (editor != null) {
                editor.stopCellEditing();
            }
            String error = model.checkBindings();
            if (error != null) {
                // Answering Yes closes the dialog and drops all changes; No keeps it open for
                // correction.
                if (JOptionPane.showConfirmDialog(null,
                        error + ", cancel editing?", "Double keybindings",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            } else {
                model.updateStrokes();
                dialog.setVisible(false);
                dialog.dispose();
            }
        }
    }
}
