// Stand-in for the statistics agent (com.client.statistics), an outside reporting service: it
// keeps whether its log is on; nothing is reported from here.
package com.client.statistics;

public class ClientStatAgent {

    private static boolean logDebug;

    public static void setLogDebug(boolean debug) {
        logDebug = debug;
    }
}
