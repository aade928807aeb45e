// The start: runs the uni-app runtime stand-in (UniAppHost) under Robolectric on the calls file
// that -Dcalls names, one JS call or screen answer a line ("#" starts a comment).
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UniAppRuntime {
    @Test
    public void run() throws Exception {
        UniAppHost host = new UniAppHost();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                host.run(line);
            }
        }
    }
}
