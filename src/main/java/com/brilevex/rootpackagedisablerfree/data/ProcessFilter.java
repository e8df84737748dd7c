/*
 * Decides by exact name comparison whether a process is left out of listings. The two excluded
 * names are constants, and the class keeps no other state.
 */
package com.brilevex.rootpackagedisablerfree.data;

/**
 * Keeps this app's own process and the core system process out of every list.
 */
public final class ProcessFilter {

    private static final String OWN_PROCESS = "com.brilevex.rootpackagedisablerfree";
    private static final String SYSTEM_PROCESS = "system";

    private ProcessFilter() {
    }

    /**
     * @return true when the process must not be listed. A null name is not filtered.
     */
    public static boolean isFiltered(String processName) {
        return OWN_PROCESS.equals(processName) || SYSTEM_PROCESS.equals(processName);
    }
}
