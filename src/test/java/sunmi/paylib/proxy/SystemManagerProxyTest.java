/*
 * Checks that SystemManagerProxy.getLogcatPath reads the path from message.data, which holds a
 * JSON string nested in the reply, and passes an empty string when data is absent.
 */
package sunmi.paylib.proxy;

import static org.junit.Assert.assertEquals;

import com.sunmi.tmsmaster.aidl.networkmanager.IUnifiedCallback;
import com.sunmi.tmsmaster.aidl.systemmanager.ISystemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemManagerProxyTest {

    @Test
    public void logcatPathIsTakenFromTheNestedReply() throws Exception {
        assertEquals("/sdcard/log.zip",
                logcatPath("{\"message\":{\"data\":\"{\\\"path\\\":\\\"/sdcard/log.zip\\\"}\"}}"));
        assertEquals("", logcatPath("{\"message\":{}}"));
    }

    /** What the caller's callback receives when the service replies with the given text. */
    private static String logcatPath(String reply) throws Exception {
        // A dynamic proxy service that answers any call by handing the fixed reply to the callback
        // in its first argument.
        ISystemManager service = (ISystemManager) Proxy.newProxyInstance(ISystemManager.class.getClassLoader(),
                new Class<?>[]{ISystemManager.class}, (p, m, args) -> {
                    ((IUnifiedCallback) args[0]).onCall(reply);
                    return null;
                });
        List<String> got = new ArrayList<>();
        new SystemManagerProxy(service).getLogcatPath(new IUnifiedCallback.Stub() {
            @Override
            public void onCall(String response) {
                got.add(response);
            }
        });
        // The callback must fire exactly once per request.
        assertEquals(1, got.size());
        return got.get(0);
    }
}
