/*
 * Holds the push-message permission name as a constant for this package.
 */
package se.emilsjolander.stickylistheaders;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="so.shanku.essential.permission.JPUSH_MESSAGE";
    }
}
