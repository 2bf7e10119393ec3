package IDE.Configuration;

import java.io.Writer;

/**
 * Base of the helper classes that write the configuration in XML and replay it.
 */
public abstract class AbstractXMLConfig {
    /** Set by any element that fails to configure; reset by whoever reads a file. */
    public static boolean errorDuringConfig = false;

    protected AbstractXMLConfig() {
    }

    public abstract void serialize(Writer writer);
}
