/*
 * The start: a stand-in that plays the compliance client's part, and no more. It loads the
 * collector named by its first argument, prints what the collector tells of itself, hands it
 * the NAME=VALUE arguments that follow, runs executeV2() and prints each returned message.
 * SCM_NDS_TREE and SCM_NDS_AUTH_STATUS come from -D on the java command line, as the client
 * sets them after its NDS login.
 */
package com.ibm.jac;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CollectorClient {

    public static void main(String[] args) throws Exception {
        CollectorV2 collector =
                (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        System.out.println("Release: " + collector.getReleaseNumber());
        System.out.println("Compatible OS: " + Arrays.asList(collector.getCompatibleOS()));
        System.out.println(collector.getDescription());
        System.out.println("Parameters: " + collector.getParameters());

        handInParameters(collector, args, 1);

        Message[] messages = collector.executeV2();
        for (int m = 0; m < messages.length; m++) {
            System.out.println();
            System.out.print(text(messages[m]));
        }
    }

    /** Returns the message's name, then each element of its data vector, a line each. */
    public static String text(Message message) {
        StringBuffer text = new StringBuffer(message.getName()).append("\n");
        Vector data = message.getDataVector();
        for (int i = 0; i < data.size(); i++) {
            Object element = data.elementAt(i);
            text.append(element instanceof Object[] ? Arrays.asList((Object[]) element)
                        : element).append("\n");
        }
        return text.toString();
    }

    /**
     * Hands the collector the NAME=VALUE arguments from first on, each split at the first '='.
     * A name given twice gets two values.
     */
    public static void handInParameters(CollectorV2 collector, String[] args, int first) {
        Hashtable parameters = new Hashtable();
        for (int i = first; i < args.length; i++) {
            int equalSignIndex = args[i].indexOf("=");
            String name = args[i].substring(0, equalSignIndex);
            if (!parameters.containsKey(name)) {
                parameters.put(name, new Vector());
            }
            ((Vector) parameters.get(name)).addElement(args[i].substring(equalSignIndex + 1));
        }
        for (Enumeration names = parameters.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            collector.setParameterValues(name, (Vector) parameters.get(name));
        }
    }
}
