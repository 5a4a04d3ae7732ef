/*
 * Checks that Phone.start shows HelloScreen first and that Application reports version 1.0.0.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartupTest {
    @Test
    public void firstRunStartsWithNamingTheHoo() throws Exception {
        Phone.start();
        assertTrue("first screen: " + Phone.firstScreen, Phone.firstScreen instanceof HelloScreen);
        assertEquals("1.0.0", Application.getVersion());
    }
}
