/*
 * Holds a sequence of up to ten keystrokes, each a key code paired with a modifier mask, kept in
 * two parallel arrays where a slot with both values zero counts as empty. Sequences are built by
 * the constructors and addKey, compared slot by slot through equals, compareTo and isPartOf, and
 * shown as text through toString and toStringShort. size and isPartOf stop at the first empty
 * slot, while toString skips empty slots and goes on.
 */
package IDE.Configuration;

import java.awt.event.KeyEvent;

public class KeySequence implements Comparable {
    /**
     * Slot i of keycode and slot i of keymodifiers together form keystroke i; both arrays always
     * have length 10.
     */
    private int[] keycode;
    private int[] keymodifiers;
    
    /**
     * Index of the slot addKey fills next; once it reaches 10 no more keys are taken.
     */
    private int next=0;
    
    public KeySequence() {
        this.keycode = new int[10];
        keymodifiers = new int[10];
    }
    
    /**
     * Fills slot 0 directly, so a later addKey goes into slot 1.
     */
    public KeySequence(int kc, int km) {
        this.keycode = new int[10];
        keymodifiers = new int[10];
        keycode[0] = kc;
        keymodifiers[0] = km;
        next = 1;
    }
    
    /**
     * Copies {keycode, modifiers} pairs from km, at most ten of them; next stays 0, so a following
     * addKey writes into slot 0.
     */
    public KeySequence(int[][] km) {
        this.keycode = new int[10];
        keymodifiers = new int[10];
        for (int i=0;i<10 && i<km.length;i++) {
            this.keycode[i] = km[i][0];
            keymodifiers[i] = km[i][1];
        }
    }

    /**
     * Returns a fresh 10-by-2 array, empty slots included, in the same {keycode, modifiers} layout
     * the array constructor reads.
     */
    protected int[][] getKeys() {
        int[][] k = new int[10][2];
        for (int i = 0; i < 10; i++) {
            k[i][0] = this.keycode[i];
            k[i][1] = this.keymodifiers[i];
        }
        return k;
    }

    public boolean equals(Object obj) {
        int i;
        if (obj instanceof KeySequence) {
            KeySequence ks = (KeySequence)obj;
            for (i = 0; i < 10; i++) {
                if (ks.keycode[i] == keycode[i]
                    && ks.keymodifiers[i] == keymodifiers[i])
                    ;
                else
                    return false;
            }
            return true;
        }
        return false;
    }


    /**
     * Keys past the tenth are dropped without notice.
     */
    public void addKey(int kc, int km) {
        if (next < 10) {
            keycode[next] = kc;
            keymodifiers[next] = km;
            next++;
        }
    }
    
    /**
     * Counts slots up to the first empty one, so a gap hides later keys: slots (65,0), (0,0),
     * (66,0) give size 1.
     */
    public int size() {
        int size = 0;
        while (size < 10 && (keymodifiers[size] != 0
               || keycode[size] != 0))
           size++;
        return size;    
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 10; i++)
            if (keycode[i] != 0
                    || keymodifiers[i] != 0) {
                sb.append("<");
                if (keymodifiers[i] != 0)
                    sb.append(KeyEvent.getKeyModifiersText(keymodifiers[i]) + "-");
                sb.append(KeyEvent.getKeyText(keycode[i]));
                sb.append(">");
            }

        return sb.toString();
    }

   /**
    * Joins the keys from slot pos onward with no angle brackets between keystrokes, skipping zero
    * parts; pos 10 or more gives an empty string and a negative pos throws
    * ArrayIndexOutOfBoundsException.
    */
   public String toStringShort(int pos) {
      StringBuffer sb = new StringBuffer();
      for (int i=pos;i<10;i++) {
         if (keymodifiers[i] != 0)
               sb.append(KeyEvent.getKeyModifiersText(keymodifiers[i]) + "-");
         if (keycode[i] != 0)
                sb.append(KeyEvent.getKeyText(keycode[i]));
      }
      return sb.toString();
   }
   
   /**
    * True when this sequence is a prefix of keySeq: every slot before this sequence's first empty
    * slot must match, so an empty sequence is part of any sequence.
    */
   public boolean isPartOf(KeySequence keySeq) {
      for (int i=0;i<10;i++)
         if (keymodifiers[i] != 0 || keycode[i] != 0) {
            if (keymodifiers[i] != keySeq.keymodifiers[i] ||
                keycode[i] != keySeq.keycode[i])
               return false;
         } else
            break;
      return true;
   }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object arg0) {
        // Orders slot by slot, comparing modifiers before key codes: slot 0 holding (code 66, mods
        // 0) is less than (code 65, mods 1) because its modifier is smaller.
        if (arg0 instanceof KeySequence) {
            KeySequence obj = (KeySequence)arg0;
            for (int i=0;i<10;i++) {
                //first compare keymodifiers
                if (keymodifiers[i] < obj.keymodifiers[i])
                    return -1; //less than
                else if (keymodifiers[i] == obj.keymodifiers[i])
                    //then compare keycode
                    if (keycode[i] < obj.keycode[i])
                        return -1; //less than
                    else if (keycode[i] > obj.keycode[i])
                        return 1; //greater than
                    else ;//equal
                else 
                    return 1;
            }
            return 0; //equal
        } else
            //not a keysequence: default as less than
            return -1;
    }
}
