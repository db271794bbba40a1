/*
 * Declares the push-message permission string as a constant under the app package.
 */
package so.shanku.essential;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="so.shanku.essential.permission.JPUSH_MESSAGE";
    }
}
