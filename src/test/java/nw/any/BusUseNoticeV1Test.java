/*
 * These tests run BusUseNoticeV1 against a directory tree on disk and compare the text of the
 * messages it returns. Each NDS object is a folder under tree, nested as O=Acme/OU=Sales, holding
 * an "Object Class" file and, optionally, a "Login Script" file. setUp points SCM_NDS_TREE at a
 * fresh tree and clears SCM_NDS_AUTH_STATUS, and run() then hands NAME=VALUE parameters in exactly
 * as CollectorClient.main does. A successful run yields four table messages (organization, unit,
 * profile, FTP), while a bad parameter or failed login yields one error message.
 */
package nw.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorClient;
import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the collector as the client does, on trees written in the NDS stand-in's layout.
 */
public class BusUseNoticeV1Test {

    /**
     * JUnit gives each test a new root folder and deletes it afterwards, so objects written by one
     * test never show up in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File tree;

    /** A folder whose path holds ':' and '/', as INCLUDE and DISPLAY paths must. */
    private File sys;

    @Before
    public void setUp() throws IOException {
        // Root of the object tree; object() builds every object folder under it.
        tree = tmp.newFolder("tree");
        sys = tmp.newFolder("sys:");
        // System properties are JVM-wide, so each test resets them here, and tearDown clears them
        // so they do not leak into later test classes.
        System.setProperty("SCM_NDS_TREE", tree.getPath());
        // With no auth status set, runs proceed; only reportsLoginAndDirectoryErrors sets FAILURE
        // to get HCVHC0105E.
        System.clearProperty("SCM_NDS_AUTH_STATUS");
    }

    @After
    public void tearDown() {
        System.clearProperty("SCM_NDS_TREE");
        System.clearProperty("SCM_NDS_AUTH_STATUS");
    }

    /**
     * Checks what the client prints before a run; getParameters must list the names in this order,
     * since the comparison is against a List.
     */
    @Test
    public void describesItself() {
        BusUseNoticeV1 collector = new BusUseNoticeV1();
        assertEquals(1, collector.getReleaseNumber());
        assertEquals(Arrays.asList(new String[] {"NetWare"}),
                     Arrays.asList(collector.getCompatibleOS()));
        assertTrue(collector.getDescription().startsWith("Description: Locates the Last Login"));
        assertEquals(Arrays.asList(new String[] {"CONTEXT_NAME", "BUS_USE_TEXT", "FTP_CONF_FILE"}),
                     collector.getParameters());
    }

    @Test
    public void reportsEachClassAndTheFtpWelcomeText() throws IOException {
        // This script writes the full notice and also has bare LASTLOGINTIME and TERM lines, which
        // gives the row 1, 1, 1.
        object("O=Acme", "Organization", "WRITE \"Authorized use only\"\nLASTLOGINTIME\nTERM\n");
        object("O=Acme/OU=Sales", "Organizational Unit", "WRITE \"Restricted use\"\n");
        // A null script writes no Login Script file, so the object still gets a row, with every
        // flag 0.
        object("O=Acme/OU=Plain", "Organizational Unit", null);
        // Profiles get no TERM column; "Welcome" matches neither notice, so the row is 0, 1.
        object("O=Acme/CN=Staff", "Profile", "WRITE \"Welcome\"\nLASTLOGINTIME\n");
        // The line break and three spaces between "use" and "only" still match "Authorized use
        // only", so whitespace runs compare as one space.
        File welcome = write(new File(tmp.getRoot(), "welcome.txt"), "Authorized use\n   only\n");
        // The key is lower-case here and has spaces around '=', while the next test uses
        // WELCOME_BANNER; both are found.
        File config = write(new File(tmp.getRoot(), "ftpserv.cfg"),
                            "PORT=21\nwelcome_banner = " + welcome + "\n");

        Message[] messages = run("BUS_USE_TEXT=Authorized use only",
                                 "BUS_USE_TEXT=Restricted use", "FTP_CONF_FILE=" + config);

        assertEquals(4, messages.length);
        assertEquals("NW_ORG_BUS_NOTICE_V1\n"
                     + "[DN, BUS_USE_NOTICE_EXISTS, LAST_LOGIN_TIME_EXISTS, TERM_EXISTS]\n"
                     + "[O=Acme, 1, 1, 1]\n", CollectorClient.text(messages[0]));
        // DNs are leaf first and dot separated: folder O=Acme/OU=Sales is reported as
        // OU=Sales.O=Acme, and Plain sorts before Sales.
        assertEquals("NW_ORG_UNIT_BUS_NOTICE_V1\n"
                     + "[DN, BUS_USE_NOTICE_EXISTS, LAST_LOGIN_TIME_EXISTS, TERM_EXISTS]\n"
                     + "[OU=Plain.O=Acme, 0, 0, 0]\n"
                     + "[OU=Sales.O=Acme, 1, 0, 0]\n", CollectorClient.text(messages[1]));
        assertEquals("NW_PROF_BUS_NOTICE_V1\n"
                     + "[DN, BUS_USE_NOTICE_EXISTS, LAST_LOGIN_TIME_EXISTS]\n"
                     + "[CN=Staff.O=Acme, 0, 1]\n", CollectorClient.text(messages[2]));
        assertEquals("NW_FTP_BUS_NOTICE_V1\n"
                     + "[WELCOME_TEXT_FILE, BUS_USE_NOTICE_EXISTS]\n"
                     + "[" + welcome + ", 1]\n", CollectorClient.text(messages[3]));
    }

    @Test
    public void readsLoginScriptsAsALoginShowsThem() throws IOException {
        String notice = "WRITE \"Authorized use only\"\n";
        write(new File(sys, "notice.txt"), "Authorized use only\n");
        write(new File(sys, "include.txt"), "WRITE \"Authorized use\"\nLASTLOGINTIME\nTERM\n");
        object("O=Acme", "Organization", null);
        unit("Display", "DISPLAY " + sys + "/notice.txt\n");
        unit("Escaped", "WRITE \"Note: \\\"Authorized\\nuse only \\\" applies\"\n");
        unit("Exit", "EXIT\n" + notice + "TERM\n");
        unit("Fdisplay", "FDISPLAY " + sys + "/notice.txt\n");
        // TERM in an included file ends only that file.
        unit("Include", "INCLUDE " + sys + "/include.txt\nWRITE \"only\"\n");
        // A trailing ';' joins the next WRITE's text with no break, so "Authorized us" and "e
        // only" read as the notice.
        unit("Join", "WRITE \"Authorized us\";\nWRITE \"e only\"\n");
        // Only a bare LASTLOGINTIME counts; with text after it the flag stays 0.
        unit("LastLoginText", "LASTLOGINTIME now\n");
        unit("Term", "TERM\n" + notice);
        // TERM 999 does not stop the script, so the WRITE after it is still read and the notice is
        // found.
        unit("Term999", "TERM 999\n" + notice + "TERM 5\n");
        // Reading the same file several times still yields one row, 1, 1, 1.
        unit("Twice", "INCLUDE " + sys + "/include.txt\nDISPLAY " + sys + "/notice.txt\nFDISPLAY "
                      + sys + "/notice.txt\nDISPLAY " + sys + "/notice.txt\n");
        // A stray unescaped quote inside a string keeps both lines from counting as the notice.
        unit("Unescaped", "WRITE \"Authorized use only \" here\"\n"
                          + "WRITE \"\"Authorized use only\"\n");
        // "Restricted user" does not match "Restricted use", because the match must end at a
        // word's end.
        unit("WordEnd", "WRITE \"Restricted user\"\n");
        // The lower-case command still runs, and "Restricted use" is found inside "Unrestricted
        // use" despite the different case, the word start and the extra spaces.
        unit("WordStart", "write \"Unrestricted   use\"\n");

        // Counts this process's open descriptors through the Linux /proc file system, so the
        // assertion after the run can spot a file left open.
        int openFiles = new File("/proc/self/fd").list().length;
        Message[] messages = run("CONTEXT_NAME=O=Acme", "BUS_USE_TEXT=Authorized use only",
                                 "BUS_USE_TEXT=Restricted use");

        // Each file that a script reads is closed again.
        assertEquals(openFiles, new File("/proc/self/fd").list().length);
        // With CONTEXT_NAME=O=Acme the DNs are relative to that context, e.g. OU=Display rather
        // than OU=Display.O=Acme.
        assertEquals("NW_ORG_UNIT_BUS_NOTICE_V1\n"
                     + "[DN, BUS_USE_NOTICE_EXISTS, LAST_LOGIN_TIME_EXISTS, TERM_EXISTS]\n"
                     + "[OU=Display, 1, 0, 0]\n"
                     + "[OU=Escaped, 1, 0, 0]\n"
                     + "[OU=Exit, 0, 0, 0]\n"
                     + "[OU=Fdisplay, 1, 0, 0]\n"
                     + "[OU=Include, 1, 1, 1]\n"
                     + "[OU=Join, 1, 0, 0]\n"
                     + "[OU=LastLoginText, 0, 0, 0]\n"
                     + "[OU=Term, 0, 0, 1]\n"
                     + "[OU=Term999, 1, 0, 1]\n"
                     + "[OU=Twice, 1, 1, 1]\n"
                     + "[OU=Unescaped, 0, 0, 0]\n"
                     + "[OU=WordEnd, 0, 0, 0]\n"
                     + "[OU=WordStart, 1, 0, 0]\n", CollectorClient.text(messages[1]));
    }

    @Test
    public void reportsAMissingWelcomeTextAndNoRowForAMissingConfiguration() throws IOException {
        File noBanner = write(new File(tmp.getRoot(), "nobanner.cfg"), "PORT=21\n");
        File missingWelcome = write(new File(tmp.getRoot(), "missing.cfg"),
                                    "WELCOME_BANNER=" + tmp.getRoot() + "/none.txt\n");
        String header = "NW_FTP_BUS_NOTICE_V1\n[WELCOME_TEXT_FILE, BUS_USE_NOTICE_EXISTS]\n";

        // A configuration without a welcome banner key, or whose banner file does not exist, gives
        // a row with a null file name and 0.
        assertEquals(header + "[null, 0]\n", ftpTable(noBanner.getPath()));
        assertEquals(header + "[null, 0]\n", ftpTable(missingWelcome.getPath()));
        // A configuration file that does not exist gives the header and no row.
        assertEquals(header, ftpTable(tmp.getRoot() + "/none.cfg"));
    }

    @Test
    public void returnsOnlyTheErrorForABadParameter() throws IOException {
        assertOnly("HCVHC0010E", "Parameter CONTEXT_NAME cannot have more than one value.",
                   run("CONTEXT_NAME=O=Acme", "CONTEXT_NAME=O=Other", "BUS_USE_TEXT=x"));
        // A value of only spaces counts as absent, so BUS_USE_TEXT is reported as missing.
        assertOnly("HCVHC0008E", "Required parameter BUS_USE_TEXT is missing.",
                   run("CONTEXT_NAME=O=Acme", "BUS_USE_TEXT= "));
        assertOnly("HCVHC0010E", "Parameter FTP_CONF_FILE cannot have more than one value.",
                   run("BUS_USE_TEXT=x", "FTP_CONF_FILE=a.cfg", "FTP_CONF_FILE=b.cfg"));

        // Blank values beside a good one are dropped and the run goes on.
        object("O=Acme", "Organization", "WRITE \"x\"\n");
        // Blank values are dropped, leaving one value each; O=Acme is the context itself, so its
        // relative DN is empty, and the missing b.cfg still gives four messages.
        Message[] messages = run("CONTEXT_NAME=", "CONTEXT_NAME= ", "CONTEXT_NAME=O=Acme",
                                 "BUS_USE_TEXT=",
                                 "BUS_USE_TEXT=x", "FTP_CONF_FILE=", "FTP_CONF_FILE=b.cfg");
        assertEquals(4, messages.length);
        assertEquals("NW_ORG_BUS_NOTICE_V1\n"
                     + "[DN, BUS_USE_NOTICE_EXISTS, LAST_LOGIN_TIME_EXISTS, TERM_EXISTS]\n"
                     + "[, 1, 0, 0]\n", CollectorClient.text(messages[0]));
    }

    @Test
    public void reportsLoginAndDirectoryErrors() throws IOException {
        object("O=Acme", "Organization", null);

        // A FAILURE status makes the run return only the authentication error, before any
        // parameter is checked.
        System.setProperty("SCM_NDS_AUTH_STATUS", "FAILURE");
        assertOnly("HCVHC0105E",
                   "The Tivoli Security Compliance Manager client failed to authenticate with NDS.",
                   run());
        System.clearProperty("SCM_NDS_AUTH_STATUS");

        assertOnly("HCVHC0102E", "The OU=None.O=Acme value specified by the CONTEXT_NAME parameter"
                   + " was not found in the NDS naming system.",
                   run("CONTEXT_NAME=OU=None.O=Acme", "BUS_USE_TEXT=x"));
        // A name part without '=' breaks the naming convention, which gives HCVHC0101E rather than
        // the not-found HCVHC0102E.
        assertOnly("HCVHC0101E", "The Acme value specified by the CONTEXT_NAME parameter does not"
                   + " conform to the NDS naming conventions.",
                   run("CONTEXT_NAME=Acme", "BUS_USE_TEXT=x"));

        // An object class missing from the context, or from the whole tree, is only a warning.
        String err = errorsOf("CONTEXT_NAME=O=Acme", "BUS_USE_TEXT=x");
        assertTrue(err, err.contains("HCVHC0104W No object of type Organizational Unit was found"
                                     + " when the context O=Acme of the tree " + tree
                                     + " was searched."));
        err = errorsOf("BUS_USE_TEXT=x");
        assertTrue(err, err.contains("HCVHC0103W No object of type Profile was found when the"
                                     + " entire tree " + tree + " was searched."));

        // A tree folder that does not exist makes the context factory throw
        // CommunicationException, which is reported by its class name.
        System.setProperty("SCM_NDS_TREE", tmp.getRoot() + "/none");
        assertOnly("HCVHC0100E", "The nw.any.BusUseNoticeV1 collector encountered a naming"
                   + " exception in the executeV2() method. The following exception was not"
                   + " handled: javax.naming.CommunicationException.", run("BUS_USE_TEXT=x"));

        // With no tree property at all, the run fails with a NullPointerException, caught as a
        // general exception.
        System.clearProperty("SCM_NDS_TREE");
        assertOnly("HCVHC0000E", "The nw.any.BusUseNoticeV1 collector encountered an exception in"
                   + " the executeV2() method. The following exception was not handled:"
                   + " java.lang.NullPointerException", run("BUS_USE_TEXT=x"));
    }

    /** Runs the collector with NAME=VALUE parameters, handed in as the start hands them. */
    private Message[] run(String... parameters) {
        // A new collector each time, so parameter values never carry over between runs.
        BusUseNoticeV1 collector = new BusUseNoticeV1();
        // Starts at index 0 because these arguments have no leading class name, unlike main's.
        CollectorClient.handInParameters(collector, parameters, 0);
        return collector.executeV2();
    }

    /** Runs the collector and returns what it wrote to standard error. */
    private String errorsOf(String... parameters) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes everything printed reach the buffer before it is read.
        System.setErr(new PrintStream(out, true));
        try {
            run(parameters);
        } finally {
            // Restored in finally, so a run that throws still leaves standard error as it was.
            System.setErr(err);
        }
        return out.toString();
    }

    /** Runs the collector on the FTP configuration file and returns its FTP table. */
    private String ftpTable(String ftpConfFile) {
        // BUS_USE_TEXT is required to get past the parameter checks; index 3 is the FTP table.
        return CollectorClient.text(run("BUS_USE_TEXT=x", "FTP_CONF_FILE=" + ftpConfFile)[3]);
    }

    private static void assertOnly(String id, String errorText, Message[] messages) {
        assertEquals(1, messages.length);
        assertEquals(id + "\n" + errorText + "\n", CollectorClient.text(messages[0]));
    }

    private void object(String path, String objectClass, String script) throws IOException {
        // A '/' in path nests folders, so the object sits below its parents.
        File folder = new File(tree, path);
        write(new File(folder, "Object Class"), objectClass + "\n");
        if (script != null) {
            write(new File(folder, "Login Script"), script);
        }
    }

    private void unit(String name, String script) throws IOException {
        object("O=Acme/OU=" + name, "Organizational Unit", script);
    }

    private static File write(File file, String text) throws IOException {
        // Creates any missing parent folders, which lets object() write into a folder that does
        // not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }
}
