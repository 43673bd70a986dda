/*
 * Extends the EmvCallback stub with a per-instance log tag set to this class's fully qualified
 * name.
 */
package bribevan;

public class BaseWithTag extends EmvCallback.Stub {

    public final String TAG = BaseWithTag.class.getName();
}
