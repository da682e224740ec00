// Stand-in wiring for the app's backend (not reachable here): a JUnit RunListener that surefire runs before
// any test, outside Robolectric's sandbox, so the backend stub (BackendStub) is listening when tests start.
package stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartStub extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        BackendStub.start();
    }
}
