/*
 * Definition key made of type and name. Ordering, equality and hashing all use the concatenated
 * string from getCompareName, so sorted and hashed collections agree.
 */
package IDE.Explorer;

public class DefinitionInfo implements Comparable {
  public final String type;
  public final String name;

  public DefinitionInfo(String type, String name) {
    this.type=type;
    // intern returns the canonical String instance; a null name throws here.
    this.name=name.intern();
  }

  public int compareTo(Object o) {
    if(o instanceof DefinitionInfo) {
      DefinitionInfo i=(DefinitionInfo)o;
      return getCompareName().compareTo(i.getCompareName());
    } else {
      return -1;
    }
  }

  public String getCompareName() {
    return (new StringBuffer()).append(type).append(name).toString();
  }

  /**
   * True when any entry equals type; an empty array gives false.
   */
  public boolean isOfType(String[] types) {
    for(int i=0;i<types.length;i++) {
      if(types[i].compareTo(type)==0) {
        return true;
      }
    }
    return false;
  }

  public boolean equals(Object o) {
    if(o instanceof DefinitionInfo) {
      return ((DefinitionInfo)o).getCompareName().compareTo(getCompareName())==0;
    } else {
      return false;
    }
  }

  public int hashCode() {
    return getCompareName().hashCode();
  }
}
