/*
 * Checks a NetWare directory tree and reports, for organizations, organizational units and
 * profiles under a chosen context, whether their login scripts show a required business use notice
 * and contain LASTLOGINTIME and TERM commands; it also checks whether the FTP welcome text shows
 * the notice. executeV2 validates the parameters, opens a JNDI directory context and runs one
 * subtree search per object class. getBusUseNoticeElements turns each search result into a row by
 * passing every login script stream to processBusUseNoticeText. That method gathers the text the
 * script would show into a shared buffer and sets the command flags, and searchBusUseNoticeText
 * then looks for the notice in that buffer.
 */
package nw.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;
import com.novell.service.nds.NdsStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * The four output tables are addressed by position: index 0 is organizations, 1 is organizational
 * units, 2 is profiles and 3 is the FTP welcome text. TABLENAME, TABLE_DEFINITION and the
 * outputData array in executeV2 must keep that same order, because executeV2 writes rows to
 * outputData[0] through outputData[3] by index.
 */
public class BusUseNoticeV1 extends CollectorV2 {

    /** Collector release number. */
    private final static int RELEASE = 1;

    /** Collector longer description. */
    private static final String DESCRIPTION =
    "Description: Locates the Last Login Time and Business Use Notice Text "
            + "in the login script for organizations, organizational units, and "
            + "user profiles in the specified context. Also looks for the "
            + "Business Use Notice text in the FTP welcome text.\n"
            + "Default Parameter: FTP_CONF_FILE\n"
            + "Default Value: sys:/etc/ftpserv.cfg";

    /** Operating systems this collector may run on. */
    private static final String[] COMPATIBLE_OS = {"NetWare"};

    /** Get access to user-configurable collector parameters. */
    private static final String[] PARAMETERS = {"CONTEXT_NAME",
                                                "BUS_USE_TEXT",
                                                "FTP_CONF_FILE"};

    /**
     * Used when FTP_CONF_FILE is absent or has only blank values. The path is handed to
     * java.io.File unchanged.
     */
    private static final String DEFAULT_FTP_CONFIG_FILE =
                                                              "sys:/etc/ftpserv.cfg";

    /**
     * Compared case-insensitively against the start of each trimmed configuration line, so any
     * line that begins with these letters is taken as the banner setting, whatever follows them
     * before the equals sign.
     */
    private static final String WELCOME_BANNER = "WELCOME_BANNER";

    /**
     * Not final and shared by all instances because it is static. executeV2 overwrites it from the
     * SCM_NDS_TREE system property on every run, uses it as the JNDI provider URL, and puts it
     * into the warnings logged when a search finds nothing.
     */
    private static String PROP_NDS_TREE;

    /** Organization class. */
    private static final String FILTER_EXPR_ORG = "Object Class=Organization";

    /** Organizational Unit class. */
    private static final String FILTER_EXPR_ORG_UNITS =
                                     "Object Class=Organizational Unit";

    /** Profile class. */
    private static final String FILTER_EXPR_PROFILES = "Object Class=Profile";

    /** NDS Attribute names. */
    private static final String ATTR_LOGIN_SCRIPT = "Login Script";

    /**
     * The script command words below are matched as case-insensitive prefixes of a trimmed line.
     * processBusUseNoticeText tests them in this order: WRITE, INCLUDE, DISPLAY, FDISPLAY,
     * LASTLOGINTIME, TERM, EXIT.
     */
    private static final String WRITE_COMMAND = "WRITE";

    private static final String INCLUDE_COMMAND = "INCLUDE";

    private static final String DISPLAY_COMMAND = "DISPLAY";

    /**
     * A line starting with FDISPLAY does not start with DISPLAY, so the earlier DISPLAY test never
     * takes it. The two commands are handled the same way.
     */
    private static final String FDISPLAY_COMMAND = "FDISPLAY";

    private static final String LAST_LOGIN_TIME_COMMAND = "LASTLOGINTIME";

    /**
     * Tested before EXIT. A TERM with an accepted form sets the TERM_EXISTS flag and ends reading,
     * while EXIT only ends reading.
     */
    private static final String TERM_COMMAND = "TERM";

    private static final String EXIT_COMMAND = "EXIT";

    /** Table information. */
    private static final String[] TABLENAME = {"NW_ORG_BUS_NOTICE_V1",
                                               "NW_ORG_UNIT_BUS_NOTICE_V1",
                                               "NW_PROF_BUS_NOTICE_V1",
                                               "NW_FTP_BUS_NOTICE_V1"};

    /** The columns of the table. */
    private static final CollectorTable.Column[][] TABLE_DEFINITION =
    { {
        new CollectorTable.Column("DN", Types.VARCHAR, 1024),
        new CollectorTable.Column("BUS_USE_NOTICE_EXISTS", Types.SMALLINT, 0),
        new CollectorTable.Column("LAST_LOGIN_TIME_EXISTS",
                Types.SMALLINT, 0),
        new CollectorTable.Column("TERM_EXISTS", Types.SMALLINT, 0)
        },
        { new CollectorTable.Column("DN", Types.VARCHAR, 1024),
        new CollectorTable.Column("BUS_USE_NOTICE_EXISTS", Types.SMALLINT, 0),
        new CollectorTable.Column("LAST_LOGIN_TIME_EXISTS",
                Types.SMALLINT, 0),
        new CollectorTable.Column("TERM_EXISTS", Types.SMALLINT, 0)
        },
        { new CollectorTable.Column("DN", Types.VARCHAR, 1024),
        new CollectorTable.Column("BUS_USE_NOTICE_EXISTS", Types.SMALLINT, 0),
        new CollectorTable.Column("LAST_LOGIN_TIME_EXISTS",
                Types.SMALLINT, 0)
        },
        { new CollectorTable.Column("WELCOME_TEXT_FILE"
                                    , Types.VARCHAR, 512),
        new CollectorTable.Column("BUS_USE_NOTICE_EXISTS", Types.SMALLINT, 0)
        }
    };

    /** Retrieve collector class name for use with messages. */
    private final String COLLECTOR_NAME = getClass().getName();

    /** Message catalog. */
    private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";

    /** Some commonly used messages are stored in this message catalog. */
    private static final String COMMON_MESSAGE_CATALOG =
    "com.ibm.jac.msg.CollectorMessages";

    /** Method name for use with messages. */
    private static final String EXECUTE_METHOD_NAME = "executeV2()";

    /** Other constants. */
    private static final short TRUE = 1;

    /**
     * TRUE and FALSE are the values stored in the SMALLINT flag columns. They are wrapped in Short
     * objects when placed in rows.
     */
    private static final short FALSE = 0;

    /** Debug variable. */
    private static final boolean DEBUG = false;

    /**
     * Returns an Array of Strings representing the platforms on which the
     * collector can run.
     */
    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    /** Returns an integer greater than 0 representing the collector's release. */
    public int getReleaseNumber() {
        return RELEASE;
    }

    /**
     * Returns a String containing a collector description.
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns a Vector of Strings representing the parameters for this
     * collector.
     */
    public Vector getParameters() {
        // A new Vector is built on each call, so a caller can modify the result without changing
        // PARAMETERS.
        Vector v = new Vector();
        v.addAll(Arrays.asList(PARAMETERS));
        return v;
    }

    /** Returns the table names that are used to carry data. */
    public CollectorTable[] getTables() {
        // All tables are created first. Each is then filled from the TABLE_DEFINITION row at the
        // same index, so the first two tables get four columns, the profile table three and the
        // FTP table two.
        CollectorTable[] colTab = new CollectorTable[TABLENAME.length];
        for (int i = 0; i < TABLENAME.length; i++) {
            colTab[i] = new CollectorTable(TABLENAME[i]);
        }
        for (int t = 0; t < TABLENAME.length; t++) {
            for (int i = 0; i < TABLE_DEFINITION[t].length; i++) {
                colTab[t].addColumn(TABLE_DEFINITION[t][i]);
            }
        }
        return colTab;
    }

    /**
     * Searches the organizations, organizational units and profiles of the
     * given context for the business use notice, LASTLOGINTIME and TERM
     * commands in their login scripts, and checks the FTP welcome text for
     * the business use notice.
     */
    public Message[] executeV2() {

        InitialDirContext ctx = null;
        NamingEnumeration ne = null;
        Vector[] colVect;
        Vector contexts;
        Vector busUseText;
        Vector ftpConfigFileV;
        int size;

        Message[] outputData;

        boolean contextSpecified = false;
        String context = null;
        String ftpConfigFile;

        // Every entry call is paired with the exit call in the finally block. The early returns
        // inside the try also call exit themselves before returning.
        entry(this, EXECUTE_METHOD_NAME);

        try {
            // Get the value of the system property SCM_NDS_TREE set by the
            // collector invocator to determine the tree on which to
            // collect data.
            PROP_NDS_TREE = System.getProperty("SCM_NDS_TREE");

            //  If the authentication to NDS failed, then do not bother displaying
            //  data
            String invokerProp = System.getProperty("SCM_NDS_AUTH_STATUS");
            // Calling equalsIgnoreCase on the literal tolerates a null property. A missing status
            // therefore proceeds as if authentication had succeeded.
            if ("FAILURE".equalsIgnoreCase(invokerProp)) {
                exit(this, EXECUTE_METHOD_NAME);
                // Every error path replaces the whole result with a one-element array holding only
                // the error message. No partial table data is returned alongside an error.
                outputData = new Message[1];
                outputData[0] = errorMessage("HCVHC0105E",
                                             COMMON_MESSAGE_CATALOG,
                                             "The Tivoli Security Compliance Manager client failed to "
                                             + "authenticate with NDS.");
                return outputData;
            }

            // Create a array of output messages, one for each table.
            outputData = new Message[TABLENAME.length];

            // Vector for each table which holds all the column names.
            colVect = new Vector[TABLENAME.length];

            // An array holding onto the table information.
            CollectorTable[] tab = getTables();

            // Put the table and column names into their respective output
            // data messages.
            for (int t = 0; t < TABLENAME.length; t++) {
                // Each table message starts with a header row of column names taken from
                // getTables. Data rows appended later follow it in the data vector and must use
                // the same column order.
                outputData[t] = new Message(TABLENAME[t]);
                colVect[t] = tab[t].getColumns();
                String[] cns = new String[colVect[t].size()];

                for (int j = 0; j < colVect[t].size(); j++) {
                    cns[j] =
                    ((CollectorTable.Column) colVect[t].elementAt(j)).getName();
                }

                // Add the column names to the messages object
                outputData[t].getDataVector().addElement(cns);
            }

            //For each table, get the corresponding row values.

            // Get the input parameter values
            contexts = getParameterValues("CONTEXT_NAME");
            // Null and blank entries are dropped before counting, so a parameter given only as
            // whitespace counts as not given.
            removeEmptyStrings(contexts);
            // At most one context is accepted. With none, the search base is the empty name, which
            // the later warnings describe as searching the entire tree.
            if (contexts.size() > 1) {
                exit(this, EXECUTE_METHOD_NAME);
                outputData = new Message[1];
                outputData[0] = errorMessage("HCVHC0010E",
                                             COMMON_MESSAGE_CATALOG,
                                             "Parameter {0} cannot have more than one value.",
                                             new Object[]
                                             {PARAMETERS[0]});
                return outputData;
            } else if (contexts.size() == 1) {
                context = (String) contexts.firstElement();
                // contextSpecified only decides which of the two warning texts is logged when a
                // class search finds nothing.
                contextSpecified = true;
            } else {
                context = "";
                }

            busUseText = getParameterValues("BUS_USE_TEXT");
            removeEmptyStrings(busUseText);
            // BUS_USE_TEXT is the one required parameter. Several values are allowed, and a script
            // counts as showing the notice if it contains any one of them.
            if (busUseText.isEmpty()) {
                exit(this, EXECUTE_METHOD_NAME);
                outputData = new Message[1];
                outputData[0] = errorMessage("HCVHC0008E",
                                             COMMON_MESSAGE_CATALOG,
                                             "Required parameter {0} is missing."
                                             , new Object[]
                                             {PARAMETERS[1]});
                return outputData;
            }

            ftpConfigFileV = getParameterValues("FTP_CONF_FILE");
            ftpConfigFile = null;

            removeEmptyStrings(ftpConfigFileV);
            // Like CONTEXT_NAME, the FTP configuration path accepts at most one non-blank value.
            // With none, the default path is used.
            if (ftpConfigFileV.size() > 1) {
                exit(this, EXECUTE_METHOD_NAME);
                outputData = new Message[1];
                outputData[0] = errorMessage("HCVHC0010E",
                                             COMMON_MESSAGE_CATALOG,
                                             "Parameter {0} cannot have more than one value.",
                                             new Object[]
                                             {PARAMETERS[2]});
                return outputData;
            } else if (ftpConfigFileV.size() == 1) {
                ftpConfigFile = (String) ftpConfigFileV.firstElement();
            } else {
                ftpConfigFile = DEFAULT_FTP_CONFIG_FILE;
                }

            // jndi properties
            Hashtable env = new Hashtable();

            // The name of the environment property for the environment
            // property whose value is the fully qualified class name of the
            // factory class that will create an initial context. This property
            // is used when you use the InitialContext() constructor.
            env.put(Context.INITIAL_CONTEXT_FACTORY,
                    "com.novell.service.nds.naming.NdsInitialContextFactory");

            // If SCM_NDS_TREE is unset, Hashtable.put receives a null value and throws
            // NullPointerException. That exception reaches the generic Exception handler below.
            env.put(Context.PROVIDER_URL, PROP_NDS_TREE);

            SearchControls searchCtls = null;

            // Construct an initial directory context, using the default
            // selected environment properties.
            ctx = new InitialDirContext(env);

            // Set the search controls
            searchCtls = new SearchControls();
            // Subtree scope makes each search cover the base object and everything below it, so
            // objects nested at any depth are reported.
            searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            // Lookup the given context to verify its existence.
            ctx.lookup(context);

            //
            // Organization object.
            //
            // From the given context continue the search for objects
            // of the specified class
            ne = ctx.search(context, FILTER_EXPR_ORG, searchCtls);

            // The lookup just before the searches makes a malformed or unknown context fail with
            // InvalidNameException or NameNotFoundException; the handlers below report those
            // against CONTEXT_NAME. Each result becomes a row of name plus three flags. An empty
            // result adds no row and only logs a warning, so the table then holds just its header
            // row.
            ArrayList vec = getBusUseNoticeElements(ne, busUseText);
            size = vec.size();

            if (size > 0) {
                for (int t = 0; t < size; t++) {
                    Object[] tableRow = (Object[]) vec.get(t);
                    outputData[0].getDataVector().addElement(tableRow);
                }
            } else {
                if (contextSpecified == true) {
                    logMessage("HCVHC0104W", COMMON_MESSAGE_CATALOG,
                               "No object of type {0} was found when the context"
                               + " {1} of the tree {2} was searched." , new Object[]
                               {"Organization", context, PROP_NDS_TREE});
                } else {
                    logMessage("HCVHC0103W", COMMON_MESSAGE_CATALOG,
                               "No object of type {0} was found when the entire"
                               + " tree {1} was searched." , new Object[]
                               {"Organization", PROP_NDS_TREE});
                }
            }

            //
            // Organizational Unit object.
            //
            ne = ctx.search(context, FILTER_EXPR_ORG_UNITS, searchCtls);

            // Organizational units use the same four-column layout as organizations, so their rows
            // are copied unchanged.
            vec = getBusUseNoticeElements(ne, busUseText);
            size = vec.size();

            if (size > 0) {
                for (int t = 0; t < size; t++) {
                    Object[] tableRow = (Object[]) vec.get(t);
                    outputData[1].getDataVector().addElement(tableRow);
                }
            } else {
                if (contextSpecified == true) {
                    logMessage("HCVHC0104W", COMMON_MESSAGE_CATALOG,
                               "No object of type {0} was found when the context"
                               + " {1} of the tree {2} was searched." , new Object[]
                               {"Organizational Unit", context, PROP_NDS_TREE});
                } else {
                    logMessage("HCVHC0103W", COMMON_MESSAGE_CATALOG,
                               "No object of type {0} was found when the entire"
                               + " tree {1} was searched." , new Object[]
                               {"Organizational Unit", PROP_NDS_TREE});
                }
            }

            //
            // Profile object
            //
            ne = ctx.search(context, FILTER_EXPR_PROFILES, searchCtls);

            vec = getBusUseNoticeElements(ne, busUseText);
            size = vec.size();

            if (size > 0) {
                for (int t = 0; t < size; t++) {
                    Object[] tableRow = (Object[]) vec.get(t);
                    // The profile table has no TERM_EXISTS column. Only the first three row
                    // elements are copied, and the TERM flag computed for profiles is not
                    // reported.
                    outputData[2].getDataVector().addElement(new Object[]
                                                             {tableRow[0],
                                      tableRow[1], tableRow[2]});
                }
            } else {
                if (contextSpecified == true) {
                    logMessage("HCVHC0104W", COMMON_MESSAGE_CATALOG,
                               "No object of type {0} was found when the context"
                               + " {1} of the tree {2} was searched." , new Object[]
                               {"Profile", context, PROP_NDS_TREE});
                } else {
                    logMessage("HCVHC0103W", COMMON_MESSAGE_CATALOG,
                               "No object of type {0} was found when the entire"
                               + " tree {1} was searched." , new Object[]
                               {"Profile", PROP_NDS_TREE});
                }
            }

            //
            // FTP WELCOME MESSAGE
            //
            File ftpConfigFh = new File(ftpConfigFile);
            // Stays null unless a banner line containing an equals sign is found. Its value later
            // decides which variant of the FTP row is written.
            String WelcomeTextFile = null;

            BufferedReader br = null;
            String line;

            // Checks if the ftpConfigFile exists
            if (!ftpConfigFh.exists()) {
                // When the configuration file does not exist, only a warning is logged and the FTP
                // table keeps just its header row.
                logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG,
                           "File {0} does not exist." , new Object[]
                           {ftpConfigFile});
            } else {
                //Open reader
                try {
                    br = new BufferedReader(new FileReader(ftpConfigFh));
                } catch (IOException ioe) {
                    // If opening fails, br stays null, the reading block below is skipped, and no
                    // FTP row is written.
                    logMessage("HCVHC0022W", COMMON_MESSAGE_CATALOG,
                               "An error occurred opening the file {0}." , new Object[]
                               {ftpConfigFile});
                }

                //Read in each line and looks for the WELCOME BANNER tag
                try {
                    if (br != null) {
                        // The loop does not stop at the first match, so if several banner lines
                        // contain an equals sign, the last one wins.
                        while ((line = br.readLine()) != null) {
                            line = line.trim();

                            // Check if line starts with the WELCOME_BANNER tag
                            if (line.toUpperCase().startsWith(WELCOME_BANNER)) {
                                // Example: the line welcome_banner = sys:/etc/welcome.txt matches
                                // after upper-casing. Its equals sign is at index 15, and the
                                // trimmed remainder sys:/etc/welcome.txt becomes the file to
                                // check. A banner line without an equals sign is ignored.
                                int equalSignIndex = line.indexOf("=");
                                if (equalSignIndex > -1) {
                                    WelcomeTextFile = line.substring(
                                                              equalSignIndex + 1)
                                                                      .trim();
                                }
                            }

                        }

                        // Checks if no WelcomeTextFile was configured
                        if (WelcomeTextFile == null
                                || WelcomeTextFile.length() == 0) {
                            // A configuration without a usable banner still yields one FTP row,
                            // with a null file name and a cleared flag. The table therefore
                            // records the check as not met instead of leaving it empty.
                            Object[] tableRow = new Object[]
                            {
                                null, new Short(FALSE)
                            };
                            outputData[3].getDataVector().addElement(tableRow);

                            logMessage("HCVNW0022W", COLLECTOR_MESSAGE_CATALOG,
                                       "No welcome text file was specified in the FTP configuration file {0}.",
                                       new Object[]
                                       {ftpConfigFile});
                        }
                    }
                } catch (IOException ioe) {
                    logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG,
                               "An error occurred reading the file {0}." , new Object[]
                               {ftpConfigFile});
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException ioe) { }
                }

                // This second step runs only after the configuration reader is closed, and br is
                // reused for the welcome file.
                if (WelcomeTextFile != null
                        && WelcomeTextFile.length() != 0) {
                    File header = new File(WelcomeTextFile);
                    StringBuffer FTPBuffer = new StringBuffer();

                    // Checks if the header file exists
                    if (!header.exists()) {
                        // A banner naming a file that does not exist gives the same row as a
                        // missing banner: a null name and a cleared flag.
                        Object[] tableRow = new Object[]
                        {
                            null, new Short(FALSE)
                        };
                        outputData[3].getDataVector().addElement(tableRow);

                        logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG,
                                   "File {0} does not exist." , new Object[]
                                   {WelcomeTextFile});
                    } else {

                        //Open reader
                        br = null;
                        try {
                            // If the welcome file cannot be opened, br stays null and no FTP row
                            // is added, so the table keeps only its header.
                            br = new BufferedReader(new FileReader(header));
                        } catch (IOException ioe) {
                            logMessage("HCVHC0022W", COMMON_MESSAGE_CATALOG,
                                       "An error occurred opening the file {0}.", new Object[]
                                       {WelcomeTextFile});
                        }

                        //Read in the welcome text
                        try {
                            if (br != null) {
                                while ((line = br.readLine()) != null) {
                                    line = line.trim();
                                    // Each welcome line is trimmed and prefixed with one space, so
                                    // line breaks become single spaces before matching. For
                                    // example, the lines Authorized and use only give " Authorized
                                    // use only".
                                    FTPBuffer.append(" ").append(line);
                                }
                                // Create the row of data
                                Object[] tableRow = new Object[2];
                                tableRow[0] = WelcomeTextFile;
                                // Unlike the other FTP rows, this one records the welcome file
                                // path along with the match result.
                                tableRow[1] = searchBusUseNoticeText(FTPBuffer,
                                                                     busUseText);

                                outputData[3].getDataVector().addElement(
                                                                                 tableRow);
                            }
                        } catch (IOException ioe) {
                            // A read error after the file was opened adds no row for the welcome
                            // file.
                            logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG,
                                       "An error occurred reading the file {0}.", new Object[]
                                       {WelcomeTextFile});
                        } finally {
                            try {
                                if (br != null) {
                                    br.close();
                                }
                            } catch (IOException ioe) { }
                        }

                    }
                }

            }

            // On success, outputData holds all four tables, and any of them may hold only its
            // header row.
            return outputData;
        } catch (InvalidNameException e) {
            // InvalidNameException and NameNotFoundException are subclasses of NamingException.
            // Their handlers must stay ahead of the NamingException handler so the specific
            // CONTEXT_NAME errors are reported.
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            outputData = new Message[1];
            outputData[0] = errorMessage("HCVHC0101E",
                                         COMMON_MESSAGE_CATALOG,
                                         "The {0} value specified by the {1} parameter does not conform "
                                         + "to the NDS naming conventions.",
                                         new Object[]
                                         {context, PARAMETERS[0]});
            return outputData;
        } catch (NameNotFoundException e) {
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            outputData = new Message[1];
            outputData[0] = errorMessage("HCVHC0102E",
                                         COMMON_MESSAGE_CATALOG,
                                         "The {0} value specified by the {1} parameter was not found"
                                         + " in the NDS naming system.", new Object[]
                                         {context, PARAMETERS[0]});
            return outputData;
        } catch (NamingException e) {
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            outputData = new Message[1];
            outputData[0] = errorMessage("HCVHC0100E",
                                         COMMON_MESSAGE_CATALOG,
                                         "The {0} collector encountered a naming exception in the {1} method. "
                                         + "The following exception was not handled: {2}.",
                                         new Object[]
                                         {COLLECTOR_NAME, EXECUTE_METHOD_NAME,
                                          e.getClass().getName()});
            return outputData;
        } catch (Exception e) {
            // Any other exception, including runtime ones, becomes the generic error and discards
            // the table data gathered so far.
            stackTrace(e, this, EXECUTE_METHOD_NAME);
            outputData = new Message[1];
            outputData[0] = errorMessage("HCVHC0000E",
                                         COMMON_MESSAGE_CATALOG,
                                         "The {0} collector encountered an exception in the {1} method."
                                         + " The following exception was not handled: {2}",
                                         new Object[]
                                         {COLLECTOR_NAME, EXECUTE_METHOD_NAME,
                                          e.getClass().getName()});
            return outputData;
        } finally {
            try {
                // Close failures are ignored so they cannot replace the result already being
                // returned.
                if (ne != null) {
                    ne.close();
                }
            } catch (NamingException e) {
            }
            try {
                if (ctx != null) {
                    ctx.close();
                }
            } catch (NamingException e) {
            }
            // exit runs on every path, including the early returns that have already called it
            // once.
            exit(this, EXECUTE_METHOD_NAME);
        }
    }

    /*
     * Returns a list with one row per search result. Each row holds the rdn
     * followed by flags telling whether the login script contains the
     * business use notice text, a LASTLOGINTIME command and a TERM command.
     *
     * @param  searchResult   the results of the NDS search
     * @param  busUseText     the business use notice texts to look for
     * @return ArrayList      contains an Array dim[4] per result
     */
     private ArrayList getBusUseNoticeElements(NamingEnumeration searchResult,
                                              Vector busUseText)
                                     throws NamingException {
        entry(this, "getBusUseNoticeElements()");

        // Rows are collected in search order, and the caller copies them into the matching table
        // message.
        ArrayList vec = new ArrayList();
        String rdn = null;
        Attribute attr = null;
        NdsStream ndsStream = null;
        Object[] tableRow = null;

        NamingEnumeration scriptEnum = null;
        BufferedReader br = null;

        // One buffer is reused for every result. It gathers the shown text of all values of one
        // object's Login Script attribute and is emptied after that object's match, so text never
        // carries over to the next object.
        StringBuffer loginScript = new StringBuffer("");
        SearchResult si = null;

        try {
            while (searchResult.hasMore()) {
                si = (SearchResult) searchResult.next();

                Attributes at = si.getAttributes();
                // Get the rdn
                rdn = si.getName();
                // All three flags start cleared, so an object without a Login Script attribute is
                // still reported, with every flag set to 0.
                tableRow = new Object[4];
                tableRow[0] = rdn;
                tableRow[1] = new Short(FALSE);
                tableRow[2] = new Short(FALSE);
                tableRow[3] = new Short(FALSE);

                // Checks if Login Script exists
                attr = at.get(ATTR_LOGIN_SCRIPT);

                if (attr != null) {
                    // Each attribute value is cast to NdsStream, and its input stream supplies the
                    // script text. Every value is parsed into the same buffer and row, so a flag
                    // set by any one value stays set.
                    scriptEnum = attr.getAll();

                    while (scriptEnum.hasMore()) {
                        ndsStream = (NdsStream) scriptEnum.next();

                        // Search the Login Script for Bus Use Notice Text
                        try {
                            //Open reader
                            br = new BufferedReader(new InputStreamReader(
                                                            ndsStream.
                                                            getInputStream()));

                            // processBusUseNoticeText sets the LASTLOGINTIME and TERM flags
                            // directly in tableRow and appends shown text to loginScript. The
                            // notice match waits until all values have been read.
                            processBusUseNoticeText(br, loginScript, tableRow);
                            br.close();
                        } catch (IOException ioe) {
                            // A read failure on one value is logged, and the remaining values are
                            // still processed.
                            logMessage("HCVNW0021W", COLLECTOR_MESSAGE_CATALOG,
                                       "An error occurred when attempting to read the output from the stream.");
                        }
                    }

                    // The notice flag is decided here, replacing the initial FALSE, and only for
                    // objects that have the attribute.
                    tableRow[1] = searchBusUseNoticeText(loginScript, busUseText);
                    loginScript.delete(0, loginScript.length());
                }

                // Create the row of data and add to vector
                vec.add(tableRow);
            }
        } finally {
            try {
                if (scriptEnum != null) {
                    scriptEnum.close();
                }

                if (br != null) {
                    br.close();
                }
            } catch (NamingException ne) {
            } catch (IOException ioe) {
            }

            exit(this, "getBusUseNoticeElements()");
        }

        return vec;
    }

    /*
     * Remove any empty strings or null values.
     */
    private void removeEmptyStrings(Vector src) {
        entry(this, "removeEmptyStrings()");
        // After a removal the index steps back, so the element that shifted into that slot is also
        // checked. For example, from "", " ", "a" the element at index 0 is removed twice and only
        // "a" remains.
        for (int i = 0; i < src.size(); i++) {
            if (src.elementAt(i) == null
                    || ((String) src.elementAt(i)).trim().equals("")) {
                src.remove(i);
                i--;
            }
        }
        exit(this, "removeEmptyStrings()");
    }

    /*
     * Parses the login script read from br, appending the displayed text to
     * loginScript and setting the LASTLOGINTIME and TERM flags in tableRow.
     *
     * @param  br              reader on the login script
     * @param  loginScript     StringBuffer collecting the displayed text
     * @param  tableRow        the row whose flags are set
     */
    private void processBusUseNoticeText(BufferedReader br, StringBuffer loginScript, Object[] tableRow)
    {
        entry(this, "processBusUseNoticeText()");

        // br2 holds whichever INCLUDE, DISPLAY or FDISPLAY file this call opened last, and the
        // finally block closes it.
        BufferedReader br2 = null;

        String line = null;

        String text = null;

        // beginQuotedLine and addBlankSpace carry over between WRITE lines. After a WRITE whose
        // quoted text is followed by a semicolon, the next WRITE is appended without a separating
        // space.
        boolean beginQuotedLine = false;
        boolean addBlankSpace = false;
        int startQuotePosition = 0;
        int endQuotePosition = 0;
        // Reset for each WRITE. It advances past each escaped quote as the escaping backslash is
        // removed.
        int searchStartIndex = 0;

        if (br != null) {

            try {

                // Read each line from the text file
                scriptreader: while ((line = br.readLine()) != null) {

                    // Lines are trimmed so indented commands are recognized. Blank lines and lines
                    // that match no command word are skipped.
                    line = line.trim();

                    // See if the line begins with WRITE command
                    if (line.toUpperCase().startsWith(WRITE_COMMAND)) {
                        line = line.substring(WRITE_COMMAND.length()).trim();
                        // A space is added unless the previous WRITE ended with accepted quoted
                        // text and a semicolon. Example: WRITE "Authorized"; appends a space and
                        // Authorized and leaves both flags set. A following WRITE "use only" then
                        // skips the space, so the buffer ends with " Authorizeduse only".
                        if ((beginQuotedLine == false) || (addBlankSpace == false)) {
                            loginScript.append(" ");
                        }

                        // The flags are cleared before parsing, so a WRITE whose text is rejected
                        // below leaves nothing to carry over to the next WRITE.
                        addBlankSpace = false;
                        beginQuotedLine = false;
                        searchStartIndex = 0;

                        //Look for quotation marks to determine if the text is
                        //part of the WRITE command, strip out the quotation
                        //marks
                        // Look for backslash n that designates a new line
                        if (line.startsWith("\"") && line.endsWith("\"")) {
                            // Only two shapes are accepted as quoted text: the whole argument
                            // wrapped in quotes, or quoted text followed by a lone semicolon,
                            // which is cut off. Any other WRITE argument adds nothing but the
                            // separating space.
                            startQuotePosition = line.indexOf("\"");
                            endQuotePosition = line.lastIndexOf("\"");
                            beginQuotedLine = true;
                        } else if (line.startsWith("\"") && line.endsWith(";")) {
                            endQuotePosition = line.lastIndexOf("\"");
                            // Example: for "Notice" ; the last quote is at index 7 and the rest
                            // trims to a semicolon, so the line becomes "Notice". When anything
                            // else follows the quote, as in "A" + B;, the flags stay cleared.
                            String afterQuote = line.substring(endQuotePosition + 1).trim();
                            if (afterQuote.equals(";")) {
                                startQuotePosition = line.indexOf("\"");
                                line = line.substring(0, endQuotePosition + 1);
                                beginQuotedLine = true;
                                addBlankSpace = true;
                            }
                        }

                        if (beginQuotedLine == true) {
                            // See if there is only a single quotation mark.
                            if (startQuotePosition == endQuotePosition) {
                                // A lone quote character has equal start and end positions and is
                                // rejected.
                                beginQuotedLine = false;
                            } else {
                                // See if the last quotation mark is escaped
                                // by a backslash
                                if (line.charAt(endQuotePosition - 1) != '\\') {

                                    // The outer quotes are stripped only when the closing quote is
                                    // not preceded by a backslash.
                                    line =
                                        line.substring(startQuotePosition +
                                                       1,
                                                       endQuotePosition);

                                    // Every inner quote must be escaped by a backslash, which is
                                    // removed. An unescaped inner quote rejects the whole WRITE.
                                    // Example: the inner text a, backslash, quote, b becomes a"b.
                                    // The search resumes just after the kept quote and ends when
                                    // no quote remains.
                                    while (true) {
                                        int retVal =
                                            line.indexOf("\"",
                                                         searchStartIndex);
                                        // No index was found, thus all quotation marks
                                        // are escaped.
                                        if (retVal == -1) {
                                            break;
                                        }
                                        // Problem with index being zero
                                        else if (retVal == 0) {
                                            // A quote at index 0 has no character before it to
                                            // test, so it is treated as unescaped.
                                            beginQuotedLine = false;
                                            break;
                                        }
                                        // See if the quotation mark is escaped by a backslash
                                        else if (line.charAt(retVal - 1)
                                                             != '\\') {
                                            beginQuotedLine = false;
                                            break;
                                        }
                                        // Remove the escaping backslash
                                        else {
                                            line = line.substring(0, retVal - 1) + "\""
                                                   + line.substring(retVal + 1);
                                            // Once the backslash is removed, retVal points one
                                            // past the kept quote, so the next search starts after
                                            // it.
                                            searchStartIndex = retVal;
                                        }
                                    }

                                } else {
                                    // A closing quote preceded by a backslash leaves the quoted
                                    // text unterminated on this line, so the text is dropped.
                                    beginQuotedLine = false;
                                }

                            }
                        }

                        //If beginQuotedLine is true then text is part of WRITE
                        //section
                        if (beginQuotedLine == true) {
                            while (true) {
                                // Each literal backslash followed by n is replaced by one space.
                                // For example, Line1, backslash, n, Line2 becomes "Line1 Line2".
                                int retVal = line.indexOf("\\n");
                                if (retVal != -1) {
                                    line = line.substring(0, retVal) + " "
                                           + line.substring(retVal + 2);
                                } else {
                                    break;
                                }
                            }

                            // Only accepted quoted text reaches the buffer; nothing from a
                            // rejected WRITE is added.
                            loginScript.append(line);
                        }

                    }
                    // See if the line begins with INCLUDE command
                    else if (line.toUpperCase().startsWith(INCLUDE_COMMAND)) {

                        line = line.substring(INCLUDE_COMMAND.length()).trim();

                        // See if the next command is not empty and contains an
                        // absolute path.
                        if (!line.equalsIgnoreCase("")
                                    && line.indexOf(":") > -1
                                    && (line.indexOf("\\") > -1
                                        || line.indexOf("/") > -1)) {
                            // Only arguments containing a colon and a slash or backslash are
                            // followed, for example sys:\public\notice.txt. Relative or bare file
                            // names are skipped without a message.
                            File includeFile = new File(line);

                            // Checks if the includeFile exists
                            if (!includeFile.exists()) {
                                logMessage("HCVHC0011W",
                                           COMMON_MESSAGE_CATALOG,
                                           "File {0} does not exist."
                                           , new Object[] {line});
                            } else {
                                try {
                                    br2 =
                                            new BufferedReader(new FileReader(includeFile));

                                    // The included file is parsed recursively into the same buffer
                                    // and row, so its shown text and flags count for the including
                                    // object. A TERM or EXIT inside it ends only the nested parse,
                                    // and this script goes on reading.
                                    processBusUseNoticeText(br2,
                                                            loginScript, tableRow);

                                    // Quote carry-over is cleared, so a semicolon-ended WRITE
                                    // before the INCLUDE does not join the next WRITE in this
                                    // script.
                                    beginQuotedLine = false;
                                    addBlankSpace = false;
                                    br2.close();
                                } catch (Exception ioe) {
                                    logMessage("HCVHC0022W",
                                               COMMON_MESSAGE_CATALOG,
                                               "An error occurred opening the file {0}." , new Object[]
                                               {line});
                                    // Any failure while opening or parsing the included file is
                                    // logged as an open error, and the outer script moves on to
                                    // its next line.
                                    continue scriptreader;
                                }
                            }
                        }

                    } // DISPLAY COMMAND
                    else if (line.toUpperCase().startsWith(DISPLAY_COMMAND)) {

                        // Look for the text file
                        line = line.substring(DISPLAY_COMMAND.length()).trim();

                        // See if the next command is not empty and contains an
                        // absolute path.
                        if (!line.equalsIgnoreCase("")
                                    && line.indexOf(":") > -1
                                    && (line.indexOf("\\") > -1
                                        || line.indexOf("/") > -1)) {
                            // The whole file is appended, each line trimmed and preceded by one
                            // space. Commands inside the file are not interpreted.
                            File displayFile = new File(line);

                            // Checks if the DISPLAYFile exists
                            if (!displayFile.exists()) {
                                logMessage("HCVHC0011W",
                                           COMMON_MESSAGE_CATALOG,
                                           "File {0} does not exist."
                                           , new Object[] {line});
                            } else {
                                try {
                                    br2 =
                                            new BufferedReader(new FileReader(displayFile));
                                } catch (Exception ioe) {
                                    logMessage("HCVHC0022W",
                                               COMMON_MESSAGE_CATALOG,
                                               "An error occurred opening the file {0}." , new Object[]
                                               {line});
                                    // Moves on to the next script line when the file cannot be
                                    // opened.
                                    continue scriptreader;
                                }
                                try {
                                    while ((text = br2.readLine()) != null) {
                                        text = text.trim();
                                        loginScript.append(" ").append(text);
                                        // Shown file text breaks any WRITE carry-over, but only
                                        // when the file has at least one line. The next WRITE then
                                        // starts with a space again.
                                        beginQuotedLine = false;
                                        addBlankSpace = false;
                                    }
                                    br2.close();

                                } catch (IOException ioe) {
                                    logMessage("HCVHC0023W",
                                               COMMON_MESSAGE_CATALOG,
                                               "An error occurred reading the file {0}." , new Object[]
                                               {line});
                                }
                            }
                        }

                    } // FDISPLAY COMMAND
                    else if (line.toUpperCase().startsWith(FDISPLAY_COMMAND)) {

                        // Look for the text file
                        line = line.substring(FDISPLAY_COMMAND.length()).trim();

                        // See if the next command is not empty and contains an
                        // absolute path.
                        if (!line.equalsIgnoreCase("")
                                    && line.indexOf(":") > -1
                                    && (line.indexOf("\\") > -1
                                        || line.indexOf("/") > -1)) {
                            // Handled the same way as DISPLAY: the file's text is appended line by
                            // line and no commands inside it are processed.
                            File displayFile = new File(line);

                            // Checks if the DISPLAYFile exists
                            if (!displayFile.exists()) {
                                logMessage("HCVHC0011W",
                                           COMMON_MESSAGE_CATALOG,
                                           "File {0} does not exist."
                                           , new Object[] {line});
                            } else {
                                try {
                                    br2 =
                                            new BufferedReader(new FileReader(displayFile));
                                } catch (Exception ioe) {
                                    logMessage("HCVHC0022W",
                                               COMMON_MESSAGE_CATALOG,
                                               "An error occurred opening the file {0}." , new Object[]
                                               {line});
                                    continue scriptreader;
                                }
                                try {
                                    while ((text = br2.readLine()) != null) {
                                        text = text.trim();
                                        loginScript.append(" ").append(text);
                                        beginQuotedLine = false;
                                        addBlankSpace = false;
                                    }
                                    br2.close();

                                } catch (IOException ioe) {
                                    logMessage("HCVHC0023W",
                                               COMMON_MESSAGE_CATALOG,
                                               "An error occurred reading the file {0}." , new Object[]
                                               {line});
                                }
                            }
                        }

                    }
                    // LAST_LOGIN_TIME COMMAND
                    else if (line.toUpperCase().startsWith(LAST_LOGIN_TIME_COMMAND)) {
                        line = line.substring(LAST_LOGIN_TIME_COMMAND.length()).trim();

                        // Only a bare LASTLOGINTIME counts; anything after the command word leaves
                        // the flag unchanged.
                        if (line.equalsIgnoreCase("")) {
                            tableRow[2] = new Short(TRUE);
                        }
                    }
                    // TERM or EXIT COMMAND
                    else if (line.toUpperCase().startsWith(TERM_COMMAND)) {
                        // The remainder is not trimmed, so only TERM alone or TERM followed by a
                        // space are considered. For example, TERMINATE leaves INATE and is
                        // ignored.
                        line = line.substring(TERM_COMMAND.length());
                        if (line.equalsIgnoreCase("")) {
                            tableRow[3] = new Short(TRUE);
                            // A bare TERM ends the parse of this script, so later lines, including
                            // any notice text in them, are not read.
                            break scriptreader;
                        } else if (line.startsWith(" ")) {
                            String returnCode = line.trim();
                            int retCode = -1;
                            try {
                                // Example: TERM 5 parses to 5, which lies between 1 and 998, so
                                // the flag is set and reading stops. TERM 0, TERM 999 and TERM X
                                // leave the flag clear, and reading continues.
                                retCode = new Integer(returnCode).intValue();
                                if (retCode > 0 && retCode < 999) {
                                    tableRow[3] = new Short(TRUE);
                                    break scriptreader;
                                }
                            } catch (NumberFormatException nfe) {
                                // proceed, however, do nothing at here
                            }
                        }
                    } else if (line.toUpperCase().startsWith(EXIT_COMMAND)) {
                        line = line.substring(EXIT_COMMAND.length());
                        // EXIT alone or followed by a space stops reading without setting the TERM
                        // flag. Any text after it is not examined.
                        if (line.equalsIgnoreCase("") || line.startsWith(" ")) {
                            break scriptreader;
                        }
                    }

            }
            } catch (IOException ioe) {
                // A read error ends the parse of this script, but the text and flags gathered
                // before it are kept.
                logMessage("HCVNW0021W", COLLECTOR_MESSAGE_CATALOG,
                           "An error occurred when attempting to read the output from the stream.");
            } finally {
                try {
                    if (br2 != null) {
                        // Closes the last extra file opened in this call. The reader passed in is
                        // left for the caller to close.
                        br2.close();
                    }
                } catch (IOException ioe) {
                }

                exit(this, "processBusUseNoticeText()");
            }
        }
    }

    /*
     * Checks whether the loginScript StringBuffer contains one of the
     * busUseText values, ignoring case and repeated blanks.
     *
     * @param  loginScript    holds the Login Script values
     * @param  busUseText     holds the bus use notice text parameter
     * @return Short          If loginScript contains the busUseText
     *                        then return 1 otherwise, return 0
     */
    private Short searchBusUseNoticeText(StringBuffer loginScript, Vector busUseText) {
        entry(this, "searchBusUseNoticeText()");

        // The result starts as 0 and becomes 1 at the first notice found; the remaining notices
        // are not checked.
        Short returnCode = new Short(FALSE);
        int busUseTextSize = busUseText.size();

        int index;
        StringBuffer noticeString;
        String tempString;

        StringBuffer loginScriptString = new StringBuffer();
        // The script text is split on spaces only and rejoined with one space after every token.
        // Runs of spaces collapse, the result ends with a space unless it is empty, and tabs do
        // not act as separators.
        StringTokenizer loginScriptTokens = new StringTokenizer(loginScript.toString(), " ");

        // Each token is parsed
        while (loginScriptTokens.hasMoreTokens()) {
            loginScriptString.append(loginScriptTokens.nextToken()).append(" ");
        }

        for (int i = 0; i < busUseTextSize; i++) {
            // Place the normalized notice text in a StringBuffer
            noticeString = new StringBuffer();
            // Each notice value is cast to String, which holds after removeEmptyStrings has
            // checked the same vector in executeV2.
            tempString = (String) busUseText.get(i);

            while (true) {
                // Literal backslash-n pairs in the parameter become spaces, matching how WRITE
                // text is treated.
                index = tempString.indexOf("\\n");
                if (index != -1) {
                    tempString = tempString.substring(0, index) + " "
                                 + tempString.substring(index + 2);
                } else {
                    break;
                }
            }

            StringTokenizer noticeTokens = new StringTokenizer(tempString, " ");
            // Each token is parsed
            while (noticeTokens.hasMoreTokens()) {
                noticeString.append(noticeTokens.nextToken()).append(" ");
            }

            // Both sides are upper-cased, so the match ignores case. The notice's trailing space
            // requires a break after it in the script, but not before it. With the script
            // normalized to "AUTHORIZED USE ONLY ", the notice authorized, backslash, n, use
            // becomes "AUTHORIZED USE " and matches. The notice use onl becomes "USE ONL " and
            // does not match.
            tempString = noticeString.toString().toUpperCase();

            if (loginScriptString.toString().toUpperCase().indexOf(tempString) > -1) {
                returnCode = new Short(TRUE);
                break;
            }
        }

        exit(this, "searchBusUseNoticeText()");
        return returnCode;
    }

    private void Debug(String message) {
        System.out.println(message);
    }
}
