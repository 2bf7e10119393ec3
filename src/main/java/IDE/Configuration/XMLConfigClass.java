/*
 * Describes one class in the configuration as a list of static field assignments and static method
 * calls, which can be written out as a <class> element or applied to the loaded class. configure
 * sets every field before calling any method, so the methods run after the fields hold their
 * configured values.
 */
package IDE.Configuration;

import IDE.Messaging.MessageHandler;
import IDE.Utilities.Util;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Helper class which serialize and configure <code>clazz</code> object
 */
public class XMLConfigClass extends AbstractXMLConfig {
    private String name;
    private Vector fields = new Vector();
    private Vector methods = new Vector();

    public XMLConfigClass(String clazz) {
        super();
        name = clazz;
    }

    public void addField(XMLConfigField field) {
        fields.add(field);
    }

    public void addMethod(XMLConfigMethod method) {
        methods.add(method);
    }

    /**
     * Writes the opening tag, then each field and then each method on its own line, then the
     * closing tag; an IOException is reported and leaves the output cut off at that point.
     */
    public void serialize(Writer writer) {
        try {
            //write the header
            writer.write("<class :name=\"" + Util.normalize(name) + "\">");
            int count = fields.size();
            for (int i=0; i<count; i++) {
                writer.write("\n");
                ((XMLConfigField)fields.elementAt(i)).serialize(writer);
            }
            count = methods.size();
            for (int i=0; i<count; i++) {
                writer.write("\n");
                ((XMLConfigMethod)methods.elementAt(i)).serialize(writer);
            }
            writer.write("</class>\n");
        }
        catch(IOException e) {
            MessageHandler.report("Error writing XMLConfigClass",e);
        }
    }

    public void configure() {
        try {
            // The name must be one Class.forName can load; if loading fails, no field or method is
            // applied and the error flag is set.
            Class cls = Class.forName(name);
            
            int count = fields.size();
            //call the static fields
            for (int i=0; i<count; i++) {
                ((XMLConfigField)fields.elementAt(i)).configure(cls);
            }
            //call the static methods
            count = methods.size();
            for (int i=0; i<count; i++) {
                ((XMLConfigMethod)methods.elementAt(i)).configure(cls);
            }
            
        }
        catch(ClassNotFoundException e) {
            errorDuringConfig = true;
            MessageHandler.report("Invalid class in configuration file", e);
        }
    }
    
}
