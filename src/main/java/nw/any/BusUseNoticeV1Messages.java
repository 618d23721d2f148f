/*
 * Supplies message texts by key through Java's ListResourceBundle, which gets its key-to-text
 * table from getContents. Callers look texts up with the public key constants, and the FTP
 * warning's {0} is a MessageFormat-style slot for the configuration file name.
 */
package nw.any;

import java.util.ListResourceBundle;

public class BusUseNoticeV1Messages extends ListResourceBundle {
    private static final String COPYRIGHT =
        "Acme Confidential OCO Source Materials 5724-F82 (C) Copyright Acme Ltd. 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

    /**
     * Holds this class's fully qualified name, the form ResourceBundle.getBundle takes as a base
     * name.
     */
    public static final String CLASS_NAME = "nw.any.BusUseNoticeV1Messages";

    // Message keys used by code
    public static final String description = "description";
    public static final String HCVNW0021W = "HCVNW0021W";
    public static final String HCVNW0022W = "HCVNW0022W";

    /**
     * Returns the static table itself, not a copy.
     */
    public Object[][] getContents() {
        return contents_;
    }

    /**
     * Each row pairs a key with its text, and each warning text starts with its own key.
     */
    private static final Object[][] contents_ = {
        { description, "Description: Locates the Last Login Time and Business Use Notice " +
        		"Text in the login script for organizations, organizational units, and " +
        		"user profiles in the specified context. Also looks for the Business Use " +
        		"Notice text in the FTP welcome text.\n" +
        		"Default Parameter: FTP_CONF_FILE\n" +
        		"Default Value: sys:/etc/ftpserv.cfg" },

        { HCVNW0021W, "HCVNW0021W An error occurred when attempting to read the " +
                "output from the stream." },
        { HCVNW0022W, "HCVNW0022W No welcome text file was specified in the FTP " +
                "configuration file {0}." }
    };
}
