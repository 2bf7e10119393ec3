/*
 * Describes an object to build from a class name and an ordered list of constructor arguments,
 * each a boxed primitive, a String or another XMLConfigObject, so objects can nest. serialize
 * writes it as an <object> element with one <argument> per value, nesting child objects inline.
 * createObject builds a new instance on each call by loading the class, building nested arguments
 * depth first and trying the constructors. XMLConfigField and XMLConfigMethod call createObject
 * for their object values.
 */
package IDE.Configuration;

import IDE.Messaging.MessageHandler;
import IDE.Utilities.Util;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * Helper object class for serialize of static field of values that are objects
 */
public class XMLConfigObject extends AbstractXMLConfig {
    /** The name of the class */
    private String name;
    /** The arguments for constructor */
    //values can be int,long,double,boolean,char,String or XMLConfigObject
    private Vector arguments = new Vector();

    public XMLConfigObject(String name) {
        super();
        this.name = name;
    }

    public void addArgument(int arg) {
        arguments.addElement(new Integer(arg));
    }

    public void addArgument(long arg) {
        arguments.addElement(new Long(arg));
    }

    public void addArgument(double arg) {
        arguments.addElement(new Double(arg));
    }
    
    public void addArgument(boolean arg) {
        arguments.addElement(new Boolean(arg));
    }
	    
    public void addArgument(char arg) {
        arguments.addElement(new Character(arg));
    }

    public void addArgument(String arg) {
        arguments.addElement(arg);
    }
    
    public void addArgument(XMLConfigObject arg) {
        arguments.addElement(arg);
    }
    public void serialize(Writer writer) {
        try {
            //write the header
            writer.write("<object :name=\"" + Util.normalize(name) + "\">");
            // For java.awt.Dimension with arguments 640 and 480 the output is the opening tag,
            // then <argument>640</argument> and <argument>480</argument>, each after a newline,
            // then </object>.
            int count = arguments.size();
            for (int i = 0; i < count; i++) {
                writer.write("\n");
                //write the value
                writer.write("<argument>");
                if (arguments.elementAt(i) instanceof Integer)
                    writer.write(((Integer)arguments.elementAt(i)).toString());
                else if (arguments.elementAt(i) instanceof Long)
                    writer.write(((Long)arguments.elementAt(i)).toString());
                else if (arguments.elementAt(i) instanceof Double)
                    writer.write(((Double)arguments.elementAt(i)).toString());
                else if (arguments.elementAt(i) instanceof Boolean)
                    writer.write(((Boolean)arguments.elementAt(i)).toString());
                else if (arguments.elementAt(i) instanceof String)
                    writer.write("\"" + Util.normalize((String)arguments.elementAt(i)) + "\"");
                else if (arguments.elementAt(i) instanceof Character)
                    writer.write("'" + ((int)((Character)arguments.elementAt(i)).charValue()) + "'");
                else if (arguments.elementAt(i) instanceof XMLConfigObject)
                    ((XMLConfigObject)arguments.elementAt(i)).serialize(writer);
                writer.write("</argument>");
            }
            writer.write("</object>");
        } catch(IOException e) {
            MessageHandler.report("Error writing XMLConfigObject",e);
        }
    }
    /**
     * Create an instance of the named class using the stored constructor arguments
     */
    public Object createObject() {
        // Stays null when the class cannot be loaded or no constructor accepts the arguments, so
        // callers receive null in both cases.
        Object result = null;
        try {
            int count = arguments.size();
            Class cls = Class.forName(name);
            Object obj;
            Object[] args = new Object[count];
            // Nested objects are built before the outer constructor runs; a nested failure leaves
            // null in its slot, which a primitive parameter then rejects.
            for (int i=0;i<count;i++) {
                obj = arguments.elementAt(i);
                if (obj instanceof Integer)
                    args[i] = obj;
                else if (obj instanceof Long)
                    args[i] = obj;
                else if (obj instanceof Character)
                    args[i] = obj;
                else if (obj instanceof Double)
                    args[i] = obj;
                else if (obj instanceof Boolean)
                    args[i] = obj;
                else if (obj instanceof String)
                    args[i] = obj;
                else if (obj instanceof XMLConfigObject)
                    args[i] = ((XMLConfigObject)obj).createObject();
            }
            result = callConstructor(cls,args);
        } catch(ClassNotFoundException e) {
            errorDuringConfig = true;
            MessageHandler.report("Class not found for object creation during load configuration "+name,e);
        }
        return result;
    }
    
    /**
     * getDeclaredConstructors lists constructors of every visibility; each one whose parameter
     * count equals the argument count is tried in turn, and one that cannot be accessed or rejects
     * the arguments throws and is skipped.
     */
    private Object callConstructor(Class cls, Object[] args) {
        Object result=null;
        Constructor[] constructors=cls.getDeclaredConstructors();
        for (int i=0;i<constructors.length;i++) {
            try {
                // For java.awt.Dimension with Integer 640 and 480, only Dimension(int, int) has
                // two parameters, and newInstance unboxes the Integers to build a 640 by 480
                // Dimension.
                if (constructors[i].getParameterTypes().length == args.length)
                    result=constructors[i].newInstance(args);
                else continue;
                return result;
            }
            catch(Exception e) {
                //ignored
            }
        }
        //report no matching constructor could be called
        errorDuringConfig = true;
        // This failure goes through MessageHandler.warn without an exception, as each failed try's
        // exception was discarded in the loop.
        MessageHandler.warn("Failed to create object of class "+cls.getName()+" during load configuration");
        return null;
    }

}
