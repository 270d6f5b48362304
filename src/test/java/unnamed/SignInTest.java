package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Signing in on a fresh store with an account the data server already holds.
 */
public class SignInTest {

    @Test
    public void signingInOnAFreshStoreLandsOnTheMainMenuWithTheAccount() throws Exception {
        MidletSupport.start();
        MidletSupport.signIn();
        assertEquals(1001, SaveData.getInstance().getPleexIdStore().getId());
        assertEquals("0123456789abcdef", SaveData.getInstance().getPleexIdStore().getNotes());
    }
}
