package launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AccountStoreTest {

    @BeforeEach
    void fresh() throws Exception {
        // Each test starts from an empty data folder, so there is no settings file yet.
        Harness.freshData();
        Files.createDirectories(Harness.DATA);
    }

    @Test
    void savingPutsTheAccountFirstOnceAndRemovingDropsItsEntry() {
        AccountStore.saveAccount("alpha", "pw1");
        AccountStore.saveAccount("beta", "pw2");
        // Saving a name that is already there moves it to the front and replaces its password. It
        // never adds a second entry.
        AccountStore.saveAccount("alpha", "pw3");
        assertEquals(List.of("alpha", "beta"), AccountStore.getUserList());
        assertEquals("pw3", AccountStore.getPassword("alpha"));
        assertTrue(AccountRules.isRemovable("beta"));

        AccountStore.removeAccount("beta");
        assertEquals(List.of("alpha"), AccountStore.getUserList());
        assertNull(AccountStore.loadSettings().getProperty("password.beta"));
        assertFalse(AccountRules.isRemovable("beta"));
        // The new-player entry can never be removed.
        assertFalse(AccountRules.isRemovable("Новый Игрок"));
        AccountStore.removeAccount("alpha");
        // Removing the last account drops the user.list key altogether.
        assertNull(AccountStore.loadSettings().getProperty("user.list"));
    }

    @Test
    void theSavedOrderIsKeptWithoutTheNewPlayerEntry() {
        AccountStore.saveAccount("alpha", "pw1");
        AccountStore.saveAccount("beta", "pw2");
        // The new-player entry is filtered out of the list before saving.
        AccountStore.saveUserList(new LinkedList<>(List.of("alpha", "beta", "Новый Игрок")));
        assertEquals(List.of("alpha", "beta"), AccountStore.getUserList());
    }

    @Test
    void aDamagedEntryReadsAsNoPassword() throws Exception {
        // Values that cannot be read back, and accounts with no value at all, give an empty
        // password instead of an error.
        Files.writeString(AppConfig.settingsPath, "user.list=alpha,beta\npassword.alpha=%%%\npassword.beta=AAAAAAAAAAAAAAAAAAAAAA==\n");
        assertEquals("", AccountStore.getPassword("alpha"));
        assertEquals("", AccountStore.getPassword("beta"));
        assertEquals("", AccountStore.getPassword("gamma"));
    }

    @Test
    void eachInstallationHasItsOwnKeyAndTakesOverTheEntriesOfAnOlderLauncher() throws Exception {
        AccountStore.saveAccount("alpha", "pw34");
        String first = AccountStore.loadSettings().getProperty("password.alpha");
        // Wiping the folder again gives a new installation with a new key.
        fresh();
        // the entry as an older launcher saved it
        Files.writeString(AppConfig.settingsPath, "user.list=alpha\npassword.alpha=5ZEA63kykaeq/QL7xkM6bw==\n");
        // The older entry is read and then saved again under this installation's key. The stored
        // text therefore changes, and it also differs from the first installation's.
        assertEquals("pw34", AccountStore.getPassword("alpha"));
        String moved = AccountStore.loadSettings().getProperty("password.alpha");
        assertNotEquals("5ZEA63kykaeq/QL7xkM6bw==", moved);
        assertNotEquals(first, moved);
    }
}
