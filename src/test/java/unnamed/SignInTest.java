package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * Signing in on a fresh store with an account the data server already holds.
 */
public class SignInTest {

    @Test
    public void signingInOnAFreshStoreLandsOnTheMainMenuWithTheAccount() throws Exception {
        MidletSupport.start();
        Properties account = new Properties();
        account.setProperty("number", "447700900123");
        account.setProperty("password", "pw123");
        account.setProperty("key", "0123456789abcdef");
        account.setProperty("points", "50");
        try (FileOutputStream out = new FileOutputStream(new File(MidletSupport.serverData, "accounts/1001.properties"))) {
            account.store(out, null);
        }
        LoginScreen login = MidletSupport.waitFor(LoginScreen.class);
        MidletSupport.select(login, "Sign in");
        AccountScreen form = MidletSupport.waitFor(AccountScreen.class);
        List<SearchField> fields = MidletSupport.fields(form.body);
        assertEquals(3, fields.size());
        MidletSupport.type(form, fields.get(0), "44");
        MidletSupport.type(form, fields.get(1), "7700900123");
        MidletSupport.type(form, fields.get(2), "pw123");
        MidletSupport.command("Login");
        MidletSupport.waitFor(MainMenu.class);
        assertEquals(1001, SaveData.getInstance().getPleexIdStore().getId());
        assertEquals("0123456789abcdef", SaveData.getInstance().getPleexIdStore().getNotes());
    }
}
