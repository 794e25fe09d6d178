/*
 * Holds one custom permission name as a string constant for code to use.
 */
package object.vstc3.client;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "object.vstc3.client.permission.JPUSH_MESSAGE";
    }
}
