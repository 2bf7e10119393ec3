/*
 * Keeps leaves in slots 0 to size-1 of a backing array that grows when an append or a whole-vector
 * insert finds it full. Removal and clear null the freed slots so dropped leaves are no longer
 * referenced. On an empty vector, firstLeaf and lastLeaf give null.
 */
package IDE.CodeEditor;

/**
 * Growable array of leaves, in the manner of CodeElementVector. leafAt answers null outside
 * 0..size-1, which the parser relies on.
 */
public final class LeafVector {
    private CodeLeafElement[] leafs;
    private int size;
    private byte increment;

    public LeafVector() {
        this(8,(byte)8);
    }

    public LeafVector(int capacity,byte increment) {
        leafs = new CodeLeafElement[capacity];
        this.increment = increment;
        size = 0;
    }

    public CodeLeafElement leafAt(int i) {
        if (i < 0 || i >= size) return null;
        return leafs[i];
    }

    public CodeLeafElement firstLeaf() {
        return leafAt(0);
    }

    public CodeLeafElement lastLeaf() {
        return leafAt(size - 1);
    }

    public void addLeaf(CodeLeafElement leaf) {
        if (size == leafs.length) {
            // Math.max keeps growth at least one slot even for a zero or negative increment; with
            // the defaults, a full 8-slot array grows to 16.
            CodeLeafElement[] newleafs = new CodeLeafElement[leafs.length + Math.max(1,increment)];
            System.arraycopy(leafs,0,newleafs,0,size);
            leafs = newleafs;
        }
        leafs[size] = leaf;
        size++;
    }

    /**
     * Inserts every leaf of newleafs at index i and shifts the tail of this vector right.
     */
    public void insertAll(int i,LeafVector newleafs) {
        if (size + newleafs.size <= leafs.length) {
            // The tail moves right before the new leaves are copied into the gap; arraycopy
            // handles the overlapping copy.
            System.arraycopy(leafs,i,leafs,i + newleafs.size,size - i);
            System.arraycopy(newleafs.leafs,0,leafs,i,newleafs.size);
        } else {
            // Growing by at least newleafs.size always fits, e.g. length 8, size 7 and 3 new
            // leaves give length 16.
            CodeLeafElement[] templeafs = new CodeLeafElement[leafs.length + Math.max(increment,newleafs.size)];
            System.arraycopy(leafs,0,templeafs,0,i);
            System.arraycopy(newleafs.leafs,0,templeafs,i,newleafs.size);
            System.arraycopy(leafs,i,templeafs,i + newleafs.size,size - i);
            leafs = templeafs;
        }
        size += newleafs.size;
    }

    public void removeRangeLeafs(int b,int e) {
        // Empty or out-of-bounds ranges change nothing. Removing [1,3) from 5 leaves moves leaves
        // 3 and 4 to slots 1 and 2, nulls slots 3 and 4, and sets size to 3.
        if (b >= 0 && b < e && e <= size) {
            if (e < size) System.arraycopy(leafs,e,leafs,b,size - e);
            for (int i = size - (e - b);i<size;i++) leafs[i] = null;
            size -= (e - b);
        }
    }

    public void clear() {
        for (int i=0;i<size;i++) leafs[i] = null;
        size = 0;
    }

    public int size() {
        return size;
    }
}
