/*
 * Records one static field name with a value that is a boxed primitive, a String, or an
 * XMLConfigObject describing an object to build. serialize writes the value inside a <field>
 * element, and configure looks the field up by name on a given class and stores the value with
 * reflection. A nested XMLConfigObject is built only when configure runs, so each call creates a
 * new instance.
 */
package IDE.Configuration;

import IDE.Messaging.MessageHandler;
import IDE.Utilities.Util;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;

/**
 * Helper class for serialization of static field
 */
public class XMLConfigField extends AbstractXMLConfig {
    /** The field's name */
    String name;
    /** The field's value */
    Object value=null;

    public XMLConfigField(String name) {
        super();
        this.name = name;
    }

    public XMLConfigField(String name,int value) {
        super();
        this.name = name;
        this.value = new Integer(value);
    }

    public XMLConfigField(String name,long value) {
        super();
        this.name = name;
        this.value = new Long(value);
    }
    public XMLConfigField(String name,char value) {
        super();
        this.name = name;
        this.value = new Character(value);
    }

	public XMLConfigField(String name,double value) {
        super();
        this.name = name;
        this.value = new Double(value);
    }

	public XMLConfigField(String name,boolean value) {
        super();
        this.name = name;
        this.value = new Boolean(value);
    }

    public XMLConfigField(String name,String value) {
        super();
        this.name = name;
        this.value = value;
    }

    public XMLConfigField(String name,XMLConfigObject obj) {
        super();
        this.name = name;
        this.value = obj;
    }

	public void setValue(int value) {
		this.value = new Integer(value);
	}

    public void setValue(long value) {
        this.value = new Long(value);
    }
    public void setValue(char value) {
        this.value = new Character(value);
    }
    
    public void setValue(double value) {
        this.value = new Double(value);
    }
	
    public void setValue(boolean value) {
        this.value = new Boolean(value);
    }
    
    public void setValue(String value) {
        this.value = value;
    }		
    
    public void setValue(XMLConfigObject obj) {
        this.value = obj;
    }
    
    public void serialize(Writer writer) {
        try {
            writer.write("<field :name=\"" + Util.normalize(name) + "\">");
            // Numbers and booleans are written as their toString text, strings in double quotes
            // after Util.normalize, and a char as its numeric code in single quotes, so 'A'
            // becomes '65'.
            if (value instanceof Integer)
                writer.write(((Integer)value).toString());
            else if (value instanceof Long)
                writer.write(((Long)value).toString());
            else if (value instanceof Double)
                writer.write(((Double)value).toString());
            else if (value instanceof Boolean)
                writer.write(((Boolean)value).toString());
            else if (value instanceof String)
                writer.write("\"" + Util.normalize((String)value) + "\"");
            else if (value instanceof Character)
                writer.write("'" + ((int)((Character)value).charValue()) + "'");
            else if (value instanceof XMLConfigObject) {
                writer.write("\n");
                ((XMLConfigObject)value).serialize(writer);
                writer.write("\n");
            }
            writer.write("</field>");
        }
        catch(IOException e) {
            MessageHandler.report("Error writing XMLConfigField",e);
        }
    }
    public void configure(Class cls) {
    	try {
            // getField finds only public fields, inherited ones included.
            Field field=cls.getField(name);
            // A null target object means the value goes into a static field.
            if (value instanceof Integer)
                field.setInt(null,((Integer)value).intValue());
            else if (value instanceof Long)
                field.setLong(null,((Long)value).longValue());
            else if (value instanceof Double)
                field.setDouble(null,((Double)value).doubleValue());
            else if (value instanceof String)
                field.set(null,value);
            else if (value instanceof Character)
                field.setChar(null,((Character)value).charValue());
            else if (value instanceof Boolean)
                field.setBoolean(null,((Boolean)value).booleanValue());
            else if (value instanceof XMLConfigObject) {
                // When createObject fails it returns null, and that null is what is stored.
                field.set(null,((XMLConfigObject)value).createObject());
            }
    	}
        catch(NoSuchFieldException e) {
            // Only a missing field sets the error flag and is reported; a value whose type does
            // not fit the field, or a field that cannot be written, is dropped without any report.
            errorDuringConfig = true;
            MessageHandler.report("Undefined field value during load configuration ", e);
        }
		//ignored
        catch(SecurityException e) {
        }
        catch(IllegalArgumentException e) {
        }
        catch(IllegalAccessException e) {
        }
    }
}
