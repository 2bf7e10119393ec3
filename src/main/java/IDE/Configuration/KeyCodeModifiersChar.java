/*
 * Key event of a dead key sequence as a value ordered by key code, then modifiers, then character,
 * then AltGraph with false first; equals means compareTo gives 0.
 */
package IDE.Configuration;

/**
 * One key event of a dead key sequence: key code, modifiers, character and AltGraph state.
 */
class KeyCodeModifiersChar implements Comparable {
    int keycode;
    int modifiers;
    char keychar;
    boolean isAltGraph;

    KeyCodeModifiersChar(int keycode,int modifiers,int keychar,boolean isAltGraph) {
        this.keycode = keycode;
        this.modifiers = modifiers;
        this.keychar = (char)keychar;
        this.isAltGraph = isAltGraph;
    }

    public int compareTo(Object o) {
        KeyCodeModifiersChar k = (KeyCodeModifiersChar)o;
        if (keycode != k.keycode) return keycode < k.keycode ? -1 : 1;
        if (modifiers != k.modifiers) return modifiers < k.modifiers ? -1 : 1;
        if (keychar != k.keychar) return keychar < k.keychar ? -1 : 1;
        if (isAltGraph != k.isAltGraph) return isAltGraph ? 1 : -1;
        return 0;
    }

    public boolean equals(Object o) {
        return o instanceof KeyCodeModifiersChar && compareTo(o) == 0;
    }

    /**
     * Mixes all four fields that compareTo compares, so equal values give equal hashes.
     */
    public int hashCode() {
        return ((keycode * 31 + modifiers) * 31 + keychar) * 2 + (isAltGraph ? 1 : 0);
    }
}
