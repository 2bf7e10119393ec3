/*
 * Growable array of code elements with an explicit size. Single adds grow the capacity by a fixed
 * byte increment, bulk inserts by the added count, and removals shift the tail down and null the
 * freed slots. Bad ranges and insert indexes are ignored without throwing, while the plain
 * accessors index the array directly.
 */
package IDE.CodeEditor;

public final class CodeElementVector {
    private CodeElement[] elements;
    private int size;
    private byte increment;

    public CodeElementVector() {
        // Starts with room for one element and grows one slot at a time.
        this(1,(byte)1);
    }

    public CodeElementVector(int capacity,byte increment) {
        elements = new CodeElement[capacity];
        this.increment = increment;
        size = 0;
    }

    public CodeElement codeElementAt(int i) {
        return elements[i];
    }

    public CodeElement firstCodeElement() {
        return elements[0];
    }

    public CodeElement lastCodeElement() {
        return elements[size - 1];
    }

    /**
     * When full, copies into an array longer by increment; with increment 1, each add beyond
     * capacity copies the whole array.
     */
    public void addCodeElement(CodeElement element) {
        if (size < elements.length) {
            elements[size] = element;
            size++;
        } else {
            CodeElement[] newelements = new CodeElement[elements.length + increment];
            System.arraycopy(elements,0,newelements,0,elements.length);
            newelements[size] = element;
            size++;
            elements = newelements;
        }

    }

    /**
     * Inserts all of newelements at index i and shifts the tail right. The in-place branch needs
     * strictly more room than the combined size; otherwise a new array of old capacity plus the
     * added count is built from the head, the new run and the tail.
     */
    public void insertAll(int i,CodeElementVector newelements) {
        if (size + newelements.size < elements.length) {
            System.arraycopy(elements,i,elements,i + newelements.size, size - i);
            System.arraycopy(newelements.elements,0,elements,i,newelements.size);
            size += newelements.size;
        } else {
            CodeElement[] tempelements = new CodeElement[elements.length + newelements.size];
            System.arraycopy(elements,0,tempelements,0,i);
            System.arraycopy(newelements.elements,0,tempelements,i,newelements.size);
            System.arraycopy(elements,i,tempelements,i + newelements.size(), size - i);
            size += newelements.size;
            elements = tempelements;
        }
    }

    /**
     * An index equal to size appends; an index outside 0..size does nothing.
     */
    public void insertLeafAt(CodeElement element,int i) {
        if (i == size) {
            addCodeElement(element);
        } else if (i >= 0 && i < size) {
            if (size < elements.length) {
                System.arraycopy(elements,i,elements,i+1,size - i);
                elements[i] = element;
                size++;
            } else {
                CodeElement[] newelements = new CodeElement[elements.length + increment];
                System.arraycopy(elements,0,newelements,0,i);
                newelements[i] = element;
                System.arraycopy(elements,i,newelements,i + 1, size - i);
                elements = newelements;
                size++;
            }
        }
    }

    /**
     * Removes indexes b up to but not including e. E.g. size 5, b=1, e=3 moves elements 3 and 4 to
     * 1 and 2, nulls slots 3 and 4 and leaves size 3.
     */
    public void removeRangeElements(int b,int e) {
        if (b >= 0 && b < e && e <= size) {
            if (e < size) System.arraycopy(elements,e,elements,b, size - e);
            for (int i = size - (e - b);i<size;i++) {
                elements[i] = null;
            }
            size -= (e - b);
        }

    }

    /**
     * A capacity of 0 is allowed; the next add then grows the array by increment.
     */
    public void clear(int capacity) {
        size = 0;
        elements = new CodeElement[capacity];
    }

    public void clear() {
        elements = new CodeElement[1];
        size = 0;
    }

    public int size() {
        return size;
    }

    /**
     * Shallow copy whose capacity equals size; the clone shares the element objects.
     */
    public CodeElementVector makeClone() {
        CodeElementVector clone = new CodeElementVector(size,increment);
        System.arraycopy(elements,0,clone.elements,0,size);
        clone.size = size;
        return clone;
    }

    public int indexOf(CodeElement element,int start) {
        for (int i=start;i<size;i++) {
            if (elements[i] == element) return i;
        }
        return -1;
    }

    public CodeElementIterator makeIterator() {
        return new CodeElementIteratorImp();
    }

    /**
     * Reads the live array and size, so changes to the vector show up during iteration; next and
     * peek give null past the end.
     */
    private class CodeElementIteratorImp implements CodeElementIterator {
        private int index = 0;

        public int getPosition() {
            return index;
        }

        public void setPosition(int index) {
            this.index = index;
        }

        public CodeElement next() {
            if (index < size) {
                CodeElement next = elements[index];
                index++;
                return next;
            }
            return null;
        }

        public CodeElement peek() {
            if (index < size) return elements[index];
            return null;
        }

        public int getNextCount() {
            return size - index;
        }
    }
}
