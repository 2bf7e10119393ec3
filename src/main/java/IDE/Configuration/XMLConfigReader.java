/*
 * Parses a small XML-like configuration format from a Reader into XMLConfigClass trees by
 * recursive descent with one character of lookahead. readTag and the character helpers split the
 * input into tokens. readXMLConfigObject sends each begin tag to readClass, readMethod, readField,
 * readObject or readArgument, and hands end tags back as Tag values so each reader can check its
 * own closing tag. Element text is typed first by readElementContent and then by the int, long,
 * double, boolean and string cascade in readField and readArgument. A syntax mismatch makes the
 * current level return null, and that null travels up to the caller.
 */
package IDE.Configuration;

import IDE.Messaging.MessageHandler;

import java.io.IOException;
import java.io.Reader;

public class XMLConfigReader {
  private Reader reader;
  // -2 means no character is currently buffered
  private int peekvalue;

  public XMLConfigReader(Reader reader) {
    this.reader=reader;
    this.peekvalue=-2;
  }

  /**
   * Reads one top-level element; anything other than a complete class element, including a null
   * from malformed input, gives null.
   */
  public XMLConfigClass readXMLConfigClass() {
    Object o=readXMLConfigObject();
    if(o instanceof XMLConfigClass) {
      return (XMLConfigClass)o;
    } else {
      return null;
    }
  }

  /**
   * Gives a built config or a boxed argument value for a begin tag, the Tag itself for an end tag,
   * and null for end of input, a malformed tag or an unknown element type; that null ends the
   * enclosing readers' loops.
   */
  private Object readXMLConfigObject() {
    Tag tag=readTag();
    if(tag==null) {
      return null;
    }

    if(tag.endtag) {
      return tag;
    }

    if("class".compareTo(tag.type)==0) {
      return readClass(tag);
    } else if("method".compareTo(tag.type)==0) {
      return readMethod(tag);
    } else if("field".compareTo(tag.type)==0) {
      return readField(tag);
    } else if("object".compareTo(tag.type)==0) {
      return readObject(tag);
    } else if("argument".compareTo(tag.type)==0) {
      return readArgument(tag);
    }
    return null;
  }

  /**
   * Collects method and field children until the first other result; it succeeds only if that
   * result is the </class> end tag, so an unknown child or a wrong closing tag discards the whole
   * class.
   */
  public AbstractXMLConfig readClass(Tag tag) {
    XMLConfigClass config=new XMLConfigClass(tag.name);
    Object object=readXMLConfigObject();
    while(object instanceof XMLConfigMethod || object instanceof XMLConfigField) {
      if(object instanceof XMLConfigMethod) {
        config.addMethod((XMLConfigMethod)object);
      } else if(object instanceof XMLConfigField) {
        config.addField((XMLConfigField)object);
      }
      object=readXMLConfigObject();
    }
    if(object!=null) {
      if(object instanceof Tag) {
        if(((Tag)object).endtag) {
          if(((Tag)object).type.compareTo("class")==0) {
            return config;
          }
        }
      }
    }
    return null;
  }

  /**
   * Takes object elements and the boxed values of argument elements in document order, e.g.
   * <argument>1</argument><argument>"a"</argument> adds int 1 then String a; the sequence must end
   * with </method>.
   */
  public AbstractXMLConfig readMethod(Tag tag) {
    XMLConfigMethod config=new XMLConfigMethod(tag.name);
    Object object=readXMLConfigObject();
    while(object instanceof XMLConfigObject || object instanceof Integer || object instanceof Long || object instanceof Double || object instanceof Boolean || object instanceof String || object instanceof Character) {
      if(object instanceof XMLConfigObject) {
        config.addArgument((XMLConfigObject)object);
      } else if(object instanceof Integer) {
        config.addArgument(((Integer)object).intValue());
      } else if(object instanceof Long) {
        config.addArgument(((Long)object).longValue());
      } else if(object instanceof Double) {
        config.addArgument(((Double)object).doubleValue());
      } else if(object instanceof Boolean) {
        config.addArgument(((Boolean)object).booleanValue());
      } else if(object instanceof Character) {
        config.addArgument(((Character)object).charValue());
      } else if(object instanceof String) {
        config.addArgument((String)object);
      }
      object=readXMLConfigObject();
    }
    if(object==null) {
      return null;
    } else {
      if(object instanceof Tag) {
        if(((Tag)object).endtag) {
          if(((Tag)object).type.compareTo("method")==0) {
            return config;
          }
        }
      }
    }
    return null;
  }

  public AbstractXMLConfig readField(Tag tag) {
    XMLConfigField config=new XMLConfigField(tag.name);
    // A nested element that is not an object, e.g. a method, falls through to the null branch.
    Object o=readElementContent();
    // Cascade: "42" becomes int, "3000000000" overflows int and becomes long, "1.5" becomes
    // double, then true/false, else a string with its first and last characters stripped, so
    // "\"true\"" stays the String true. Surrounding whitespace makes int and long parsing fail,
    // but Double.parseDouble trims it, so "\n42\n" becomes 42.0.
    if(o instanceof String) {
      try {
        int value=Integer.parseInt((String)o);
        config.setValue(value);
      } catch(NumberFormatException e) {
        try {
          long value=Long.parseLong((String)o);
          config.setValue(value);
        } catch(NumberFormatException ee) {
          try {
            double value=Double.parseDouble((String)o);
            config.setValue(value);
          } catch(NumberFormatException eee) {
            if("true".compareTo((String)o)==0) {
              config.setValue(true);
            } else if("false".compareTo((String)o)==0) {
              config.setValue(false);
            } else {
              config.setValue(stripString((String)o));
            }
          }
        }
      }
    } else if(o instanceof Character) {
      config.setValue(((Character)o).charValue());
    } else if(o instanceof XMLConfigObject) {
      config.setValue((XMLConfigObject)o);
    } else {
      return null;
    }
    // The closing </field> must follow the single value directly; any further content makes the
    // field fail.
    o=readXMLConfigObject();
    if(o instanceof Tag) {
      if(((Tag)o).endtag) {
        if(((Tag)o).type.compareTo("field")==0) {
          return config;
        }
      }
    }
    return null;
  }

  /**
   * Same argument rules as readMethod, closed by </object>; nested objects recurse back here
   * through readXMLConfigObject.
   */
  public AbstractXMLConfig readObject(Tag tag) {
    XMLConfigObject config=new XMLConfigObject(tag.name);
    Object object=readXMLConfigObject();
    while(object instanceof XMLConfigObject || object instanceof Integer || object instanceof Long || object instanceof Double || object instanceof Boolean || object instanceof String || object instanceof Character) {
      if(object instanceof XMLConfigObject) {
        config.addArgument((XMLConfigObject)object);
      } else if(object instanceof Integer) {
        config.addArgument(((Integer)object).intValue());
      } else if(object instanceof Long) {
        config.addArgument(((Long)object).longValue());
      } else if(object instanceof Double) {
        config.addArgument(((Double)object).doubleValue());
      } else if(object instanceof Boolean) {
        config.addArgument(((Boolean)object).booleanValue());
      } else if(object instanceof Character) {
        config.addArgument(((Character)object).charValue());
      } else if(object instanceof String) {
        config.addArgument((String)object);
      }
      object=readXMLConfigObject();
    }
    if(object==null) {
      return null;
    } else {
      if(object instanceof Tag) {
        if(((Tag)object).endtag) {
          if(((Tag)object).type.compareTo("object")==0) {
            return config;
          }
        }
      }
    }
    return null;
  }

  /**
   * Reads one value and requires </argument> before converting it. The boxed results are unwrapped
   * by readMethod and readObject. Content other than text, a character or an object gives null.
   */
  public Object readArgument(Tag tag) {
    Object object=readElementContent();
    Object end=readXMLConfigObject();
    if(end instanceof Tag) {
      if(((Tag)end).endtag) {
        if(((Tag)end).type.compareTo("argument")==0) {
          if(object instanceof String) {
            try {
              return new Integer(Integer.parseInt((String)object));
            } catch(NumberFormatException e) {
              try {
                return new Long(Long.parseLong((String)object));
              } catch(NumberFormatException ee) {
                try {
                  return new Double(Double.parseDouble((String)object));
                } catch(NumberFormatException eee) {
                  if("true".compareTo((String)object)==0) {
                    return new Boolean(true);
                  } else if("false".compareTo((String)object)==0) {
                    return new Boolean(false);
                  }
                  // Unquoted text also loses its first and last characters, e.g. abc becomes b.
                  return stripString((String)object);
                }
              }
            }
          } else if(object instanceof Character) {
            return object;
          } else if(object instanceof XMLConfigObject) {
            return object;
          } else {
            return null;
          }
        }
      }
    }
    return null;
  }

  /**
   * Drops the first and last characters, which are the quotes that readElementContent keeps; a
   * string shorter than two is returned unchanged.
   */
  private String stripString(String in) {
    if(in.length()<2) {
      return in;
    } else {
      return in.substring(1, in.length()-1);
    }
  }

  /**
   * Skips leading whitespace by peeking; the first other character picks the form, and it stays
   * buffered so the '<' case can hand it to readTag.
   */
  private Object readElementContent() {
    StringBuffer sb=new StringBuffer();
    int c=-1;
    // Whitespace goes into sb because the raw-text branch returns it as part of the value.
    while((c=peek())!=-1 && isWhiteSpace(c) && c!='<') {
      sb.append((char)c);
      next();
    }
    if(c=='<') {
      return readXMLConfigObject();
    } else if(c=='\'') {
      sb=new StringBuffer();
      // Consumes the opening quote that peek left in the buffer.
      next();
      while((c=next())!=-1 && c!='\'') {
        sb.append((char)c);
      }
      try {
        return new Character((char)Integer.parseInt(sb.toString()));
      }
      catch(NumberFormatException e) {
        MessageHandler.report("Error parsing character " + e.getMessage(),e);
      }
      return new Character('\0');
    } else if(c=='"') {
      sb=new StringBuffer();
      sb.append('"');
      next();
      while((c=peek())!=-1 && c!='"') {
        if(c=='\\') {
          next();
          c=peek();
          sb.append((char)c);
          next();
        } else {
          sb.append((char)c);
          next();
        }
      }
      sb.append('"');
      next();
      return sb.toString();
    } else {
      // Raw text up to the next '<', which stays buffered for the closing tag.
      while((c=peek())!=-1 && c!='<') {
        sb.append((char)c);
        next();
      }
      return sb.toString();
    }
  }

  /**
   * The character after '<' is peeked, not consumed, so the first readWord in readBeginTag gets it
   * back through nextNonWhite.
   */
  private Tag readTag() {
    int c=nextNonWhite();
    if(c=='<') {
      c=peekNonWhite();
      if(c=='/') {
        return readEndTag();
      } else {
        return readBeginTag();
      }
    }
    return null;
  }

  /**
   * next() discards the buffered '/'. Whitespace may come before the word but not before '>', so
   * "</ class>" parses and "</class >" fails.
   */
  private Tag readEndTag() {
    StringBuffer sb=new StringBuffer();
    next();
    int c=readWord(sb);
    if(c=='>') {
      Tag t=new Tag();
      t.type=sb.toString();
      t.endtag=true;
      return t;
    }
    return null;
  }

  /**
   * Accepts <type> or <type :name="value">; whitespace is required between type and ':', so
   * <class:name="A"> fails because readWord stops at ':', which is neither whitespace nor '>'.
   */
  private Tag readBeginTag() {
    StringBuffer type=new StringBuffer();
    StringBuffer var=new StringBuffer();
    StringBuffer name=new StringBuffer();
    int c=readWord(type);
    if(isWhiteSpace(c)) {
      c=nextNonWhite();
      if(c==':') {
        c=readWord(var);
        if("name".compareTo(var.toString())==0) {
          if(isWhiteSpace(c)) {
            c=nextNonWhite();
          }
          if(c=='=') {
            c=readString(name);
            if(isWhiteSpace(c)) {
              c=nextNonWhite();
            }
            if(c=='>') {
              Tag t=new Tag();
              t.type=type.toString();
              t.name=name.toString();
              t.endtag=false;
              return t;
            }
          }
        }
      }
    } else if(c=='>') {
      Tag t=new Tag();
      t.type=type.toString();
      t.name="";
      t.endtag=false;
      return t;
    }
    return null;
  }

  /**
   * Reads a double-quoted value with backslash escapes into sb and returns the character after the
   * closing quote, which callers check for '>'; a missing opening quote returns -1.
   */
  private int readString(StringBuffer sb) {
    int c=nextNonWhite();
    if(c=='\"') {
      while((c=next())!=-1 && c!='\"') {
        if(c=='\\') {
          c=next();
          if(c!=-1) {
            sb.append((char)c);
          }
        } else {
          sb.append((char)c);
        }
      }
      if(c=='\"') {
        return next();
      }
      return c;
    } else {
      return -1;
    }
  }

  /**
   * A buffered character is returned without skipping, so callers rely on it already being
   * non-white. I/O errors become -1 and look like end of input.
   */
  private int nextNonWhite() {
    try {
      if(peekvalue==-2) {
        int c;
        while((c=reader.read())!=-1 && isWhiteSpace(c)) {
        }
        return c;
      } else {
        int c=peekvalue;
        peekvalue=-2;
        return c;
      }
    } catch(IOException e) {
      return -1;
    }
  }

  /**
   * The terminating character is consumed and returned, which is why callers test the return value
   * instead of peeking.
   */
  private int readWord(StringBuffer sb) {
    int c=nextNonWhite();
    while(c!=-1 && !isWhiteSpace(c) && c!='<' && c!='>' && c!=':' && c!='"' && c!='=') {
      sb.append((char)c);
      c=next();
    }
    return c;
  }

  /**
   * Like nextNonWhite, but leaves the found character buffered.
   */
  private int peekNonWhite() {
    try {
      if(peekvalue==-2) {
        int c;
        while((c=reader.read())!=-1 && isWhiteSpace(c)) {
        }
        peekvalue=c;
        return c;
      } else {
        return peekvalue;
      }
    } catch(IOException e) {
      return -1;
    }
  }

  private int next() {
    try {
      if(peekvalue==-2) {
        return reader.read();
      } else {
        int c=peekvalue;
        peekvalue=-2;
        return c;
      }
    } catch(IOException e) {
      return -1;
    }
  }

  /**
   * Fills the single buffer slot; the next call to next or nextNonWhite returns that same
   * character.
   */
  private int peek() {
    try {
      if(peekvalue==-2) {
        return peekvalue=reader.read();
      } else {
        return peekvalue;
      }
    } catch(IOException e) {
      return -1;
    }
  }

  /**
   * Only these four characters count as whitespace; any other control character is treated as
   * text.
   */
  private boolean isWhiteSpace(int i) {
    return i==' ' || i=='\n' || i=='\t' || i=='\r';
  }

  /**
   * name is "" for a begin tag without a name and stays null for end tags.
   */
  private class Tag {
    private String type;
    private String name;
    private boolean endtag;

    private Tag() {
      endtag=false;
    }
  }
}
