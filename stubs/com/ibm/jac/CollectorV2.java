/*
 * Stand-in for the compliance client's collector framework, which no registry serves: written
 * from what BusUseNoticeV1 and the start (CollectorClient) use, not from the client itself.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Base class of the collectors the client runs through executeV2(). The client hands the
 * parameter values in before the run; the collector reads them and builds its messages here.
 */
public abstract class CollectorV2 implements Collector {

    /** Parameter name to the Vector of values the client handed in. */
    private Hashtable parameters = new Hashtable();

    /** Runs the collector and returns one message a table, or a single error message. */
    public abstract Message[] executeV2();

    /**
     * Hands in the values of one parameter, as the client does before the run.
     */
    public void setParameterValues(String name, Vector values) {
        parameters.put(name, values);
    }

    /**
     * Returns a new Vector of the values handed in under name, empty when there are none.
     */
    public Vector getParameterValues(String name) {
        Vector values = (Vector) parameters.get(name);
        return values == null ? new Vector() : new Vector(values);
    }

    public Message errorMessage(String id, String catalog, String defaultText) {
        return errorMessage(id, catalog, defaultText, null);
    }

    /**
     * Returns a message named by id that carries the text of id in catalog, or defaultText
     * when the catalog does not have it, formatted with args.
     */
    public Message errorMessage(String id, String catalog, String defaultText, Object[] args) {
        Message message = new Message(id);
        message.getDataVector().addElement(getText(id, catalog, defaultText, args));
        return message;
    }

    public void logMessage(String id, String catalog, String defaultText) {
        logMessage(id, catalog, defaultText, null);
    }

    /** Writes id and its text, found as errorMessage finds it, on one line to standard error. */
    public void logMessage(String id, String catalog, String defaultText, Object[] args) {
        System.err.println(id + " " + getText(id, catalog, defaultText, args));
    }

    /** Trace hook on entering a method; silent here. */
    public void entry(Object caller, String method) {
    }

    /** Trace hook on leaving a method; silent here. */
    public void exit(Object caller, String method) {
    }

    /** Prints the trace of t to standard error. */
    public void stackTrace(Throwable t, Object caller, String method) {
        System.err.println(caller.getClass().getName() + "." + method + ":");
        t.printStackTrace();
    }

    private String getText(String id, String catalog, String defaultText, Object[] args) {
        String text = defaultText;
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(catalog);
            if (bundle.containsKey(id)) {
                text = bundle.getString(id);
            }
        } catch (MissingResourceException mre) {
            // The catalog is not on the class path; the default text stands.
        }
        return args == null ? text : MessageFormat.format(text, args);
    }

    /**
     * A table that a collector fills. The stand-in keeps only its columns, in order: the client
     * learns the table's name from the messages.
     */
    public static class CollectorTable {

        private Vector columns = new Vector();

        public CollectorTable(String name) {
        }

        public void addColumn(Column column) {
            columns.addElement(column);
        }

        /** Returns the columns, in the order they were added. */
        public Vector getColumns() {
            return columns;
        }

        /**
         * A column: its name, its java.sql.Types type and its length. The stand-in keeps only
         * the name, which is all the collector reads back.
         */
        public static class Column {

            private String name;

            public Column(String name, int sqlType, int length) {
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }
    }
}
