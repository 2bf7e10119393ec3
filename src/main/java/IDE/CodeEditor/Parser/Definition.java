/*
 * Records one named definition found in the parsed code: its type string, its interned name, and a
 * document Position taken from the element's start, which follows that spot as the text is edited.
 * Ordering compares type, name and current offset joined into one string, while equality and
 * hashing use the name alone.
 */
package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeLeafElement;

import javax.swing.text.Position;

public class Definition implements Comparable
{
    private final String type;
    private final String name;
    private final Position begin;

    public Definition(String tp, String nm, CodeLeafElement el)
    {
	type = tp;
	name = nm.intern();
	begin = el.getBeginPosition();
    }

    public int compareTo(Object o2)
    {
	if (o2 instanceof Definition)
	{
	    Definition def2 = (Definition)o2;
	    // Type comes first in the joined string, so definitions group by type, then by name, then
	    // by offset text.
	    return getCompareName().compareTo(def2.getCompareName());
	}
	return -1;
    }
	
    private String getCompareName()
    {
	return new StringBuffer().append(type).append(name).append(Integer.toString(begin.getOffset())).toString();
    }
		
    public String getType()
    { return type; }

    public String getName()
    { return name; }

    public int getBeginPosition()
    { return begin.getOffset(); }

    public boolean isOfType(String[] lst)
    {
	for (int i = 0; i < lst.length; i++)
	    if (lst[i].compareTo(type) == 0)
		return true;
	return false;
    }

    public boolean equals(Object o)
    {
	if (o instanceof Definition)
	    return ((Definition)o).name.compareTo(name) == 0;
	return false;
    }

    public int hashCode()
    { return name.hashCode(); }
}
/*End Class*/
