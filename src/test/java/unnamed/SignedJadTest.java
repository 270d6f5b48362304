package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A JAD that carries the signed account attributes: the maker's key is not in the sources, so the
 * check refuses them and the start goes no further than the corrupted-data alert, whose OK ends it.
 */
public class SignedJadTest {

    @Test
    public void signedAttributesThatDoNotVerifyGiveTheCorruptedDataAlert() throws Exception {
        MidletSupport.start("partnerId: 3\npleexId: 1001\nphoneNumber: 447700900123\ncountry: 44\n"
                + "pleexos: 100\nsecret: 0123456789abcdef\npass: pw123\ncrypto: 0a0102030405060708090a0b0c\n");
        AlertScreen alert = MidletSupport.waitFor(AlertScreen.class);
        assertTrue(MidletSupport.text(alert.body).contains("The initialization data is corrupted"));
        // The start stopped before the session: the account from the JAD was not taken.
        assertEquals(-1, SaveData.getInstance().getPleexIdStore().getId());
        // The phone may pause it there, with no message receiver started, and start it again.
        MIDletBridge.getMIDletAccess(App.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(App.midlet).startApp();
        MidletSupport.waitFor(AlertScreen.class);
        // OK ends the MIDlet, as the message asks to register again.
        MidletSupport.command("OK");
        assertTrue(MidletSupport.ended());
    }
}
