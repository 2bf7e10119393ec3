/*
 * Records one static method call by name with an ordered list of arguments, each a boxed
 * primitive, a String or an XMLConfigObject. serialize writes the call as a <method> element with
 * one <argument> per value, and configure turns the list into an Object array, building any nested
 * objects, then finds and invokes a matching method on the given class. The method's return value
 * is discarded.
 */
package IDE.Configuration;

import IDE.Messaging.MessageHandler;
import IDE.Utilities.Util;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Helper class for serialize of static method calls
 */
public class XMLConfigMethod extends AbstractXMLConfig {
    private String name;
    //values can be int,long,double,boolean,char,String or XMLConfigObject
    private Vector arguments = new Vector();

    public XMLConfigMethod(String name) {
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
            writer.write("<method :name=\"" + Util.normalize(name) + "\">");
            int count = arguments.size();
            for (int i = 0; i < count; i++) {
                writer.write("\n");
                //write the value
                writer.write("<argument>");
                // A nested object is written directly inside its <argument> with no newlines
                // around it; a char is written as its numeric code in single quotes.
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
            writer.write("</method>");
        } catch(IOException e) {
            MessageHandler.report("Error writing XMLConfigMethod",e);
        }
    }
    
    /**
     * Call the static method on the given class with the stored arguments
     */
    public void configure(Class cls) {
        int count = arguments.size();
        Object[] args = new Object[count];
        Object obj;
        // Boxed values pass through unchanged, since Method.invoke unboxes them for primitive
        // parameters; each XMLConfigObject is built here, and a failed build leaves null in its
        // slot.
        for (int i=0;i<count;i++) {
            obj = arguments.elementAt(i);
            if (obj instanceof Integer)
                args[i] = obj;
            else if (obj instanceof Long)
                args[i] = obj;
            else if (obj instanceof Double)
                args[i] = obj;
            else if (obj instanceof Boolean)
                args[i] = obj;
            else if (obj instanceof String)
                args[i] = obj;
            else if (obj instanceof Character)
                args[i] = obj;
            else if (obj instanceof XMLConfigObject)
                args[i] = ((XMLConfigObject)obj).createObject();
            
        }
        callMethod(cls,name,args);
    }

    /**
     * Tries each method declared in cls itself, not inherited ones, whose name and parameter count
     * match, in the order getDeclaredMethods returns them, and returns on the first invoke that
     * does not throw.
     */
    private Object callMethod(Class cls, String name, Object[] args) {
        Object result=null;
        Method[] methods=cls.getDeclaredMethods();
        Exception ex = null;
        for (int i=0;i<methods.length;i++) {
            try {
                // Parameter types are not checked, so with overloads set(String) and set(int) and
                // an Integer argument, a try on set(String) throws IllegalArgumentException, is
                // caught, and the loop moves on to set(int).
                if (methods[i].getName().compareTo(name) == 0 &&
                    methods[i].getParameterTypes().length==args.length)
                    result=methods[i].invoke(null,args);
                else continue;
                return result;
            }
            catch(Exception e) {
                // Keeps only the latest failure for the report; it stays null when no method had
                // the right name and count.
                ex = e;
                //ignored
            }
        }
        //report no matching method could be called
        errorDuringConfig = true;
        MessageHandler.report("Fail to call static method="+name+" of class="+cls.getName()+" during load configuration", ex);
        return result;
    }
}
