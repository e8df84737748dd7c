// Stand-in for outside code (Soldevo assertion library) that no package registry serves.
package com.soldevo.assertion;

/**
 * Argument checks.
 */
public final class Assertions {

    private Assertions() {
    }

    /**
     * @throws AssertionError naming the object when it is null.
     */
    public static void assertNotNull(Object object, String name) {
        if (object == null) {
            throw new AssertionError(name + " must not be null"); //$NON-NLS-1$
        }
    }
}
