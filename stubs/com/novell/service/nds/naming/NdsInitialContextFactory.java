/*
 * Stand-in for the NDS JNDI provider and the NDS tree behind it, neither of which can be had
 * here: written from what BusUseNoticeV1 uses, not from the provider itself. The tree is a
 * folder on disk, named by Context.PROVIDER_URL. Each object is a sub-folder named by its typed
 * name part (O=Acme, OU=Sales, CN=Staff), nested as the objects are; in it, a file per attribute
 * named by the attribute: "Object Class" (one class name a line) and, where the object has one,
 * "Login Script".
 */
package com.novell.service.nds.naming;

import com.novell.service.nds.NdsStream;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.spi.InitialContextFactory;

/**
 * Creates the context on the tree that Context.PROVIDER_URL names.
 */
public class NdsInitialContextFactory implements InitialContextFactory {

    private static final String ATTR_LOGIN_SCRIPT = "Login Script";

    public Context getInitialContext(Hashtable env) throws NamingException {
        File root = new File((String) env.get(Context.PROVIDER_URL));
        if (!root.isDirectory()) {
            throw new CommunicationException("The tree " + root + " can't be reached.");
        }
        return new TreeContext(root);
    }

    /**
     * A context on the tree's folder. Names are NDS typed names, leaf first, parts separated by
     * dots: OU=Sales.O=Acme is the folder O=Acme/OU=Sales; the empty name is the root.
     */
    static class TreeContext extends InitialDirContext {

        private File root;

        TreeContext(File root) throws NamingException {
            super(true);
            this.root = root;
        }

        /** Checks that the named object exists and returns its folder. */
        public Object lookup(String name) throws NamingException {
            return folder(name);
        }

        /**
         * Returns the named object and every object below it whose attribute file holds the
         * value of the filter "Attribute=Value", compared ignoring case.
         */
        public NamingEnumeration search(String name, String filter, SearchControls cons)
                throws NamingException {
            int equalSignIndex = filter.indexOf("=");
            Vector results = new Vector();
            collect(folder(name), "", filter.substring(0, equalSignIndex),
                    filter.substring(equalSignIndex + 1), results);
            return new Results(results.iterator());
        }

        private File folder(String name) throws NamingException {
            File folder = root;
            if (name.length() == 0) {
                return folder;
            }
            String[] parts = name.split("\\.", -1);
            for (int i = parts.length - 1; i >= 0; i--) {
                int equalSignIndex = parts[i].indexOf("=");
                if (equalSignIndex < 1 || equalSignIndex == parts[i].length() - 1) {
                    throw new InvalidNameException(name);
                }
                folder = new File(folder, parts[i]);
            }
            if (!folder.isDirectory()) {
                throw new NameNotFoundException(name);
            }
            return folder;
        }

        /** Adds the object in folder, then those below it, named relative to the searched one. */
        private void collect(File folder, String relativeName, String attribute, String value,
                             Vector results) throws NamingException {
            try {
                File attributeFile = new File(folder, attribute);
                if (attributeFile.isFile()) {
                    Iterator lines = Files.readAllLines(attributeFile.toPath()).iterator();
                    while (lines.hasNext()) {
                        if (((String) lines.next()).trim().equalsIgnoreCase(value)) {
                            BasicAttributes attributes = new BasicAttributes(true);
                            File script = new File(folder, ATTR_LOGIN_SCRIPT);
                            if (script.isFile()) {
                                attributes.put(ATTR_LOGIN_SCRIPT,
                                               new NdsStream(Files.readAllBytes(script.toPath())));
                            }
                            results.addElement(new SearchResult(relativeName, null, attributes));
                            break;
                        }
                    }
                }
            } catch (IOException ioe) {
                NamingException ne = new NamingException(folder.toString());
                ne.setRootCause(ioe);
                throw ne;
            }
            File[] children = folder.listFiles();
            Arrays.sort(children);
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    collect(children[i], relativeName.length() == 0 ? children[i].getName()
                            : children[i].getName() + "." + relativeName,
                            attribute, value, results);
                }
            }
        }
    }

    /** The search results, in the order they were found. */
    static class Results implements NamingEnumeration {

        private Iterator results;

        Results(Iterator results) {
            this.results = results;
        }

        public boolean hasMore() {
            return results.hasNext();
        }

        public Object next() {
            return results.next();
        }

        public boolean hasMoreElements() {
            return hasMore();
        }

        public Object nextElement() {
            return next();
        }

        public void close() {
        }
    }
}
