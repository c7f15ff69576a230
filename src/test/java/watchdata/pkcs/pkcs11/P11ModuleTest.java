/*
 * Tests P11Module against the SoftHSM library. Before each test the token store is reset to one
 * initialised token and a fresh module is loaded; after each test the module is finalized. The
 * tests check module, slot and token information, the mechanism list, and failures to load or to
 * initialise the library. They also check that releasing slots, sessions or an old
 * PKCS11Implementation after their module is gone leaves a newer module working. Several tests
 * finalize the module themselves, so a repeated finalize from tearDown must do nothing harmful.
 */
package watchdata.pkcs.pkcs11;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import watchdata.pkcs.pkcs11.wrapper.Function;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Implementation;

public class P11ModuleTest {
    private P11Module module;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the module loads, so the module's C_Initialize sees the freshly
        // written token.
        SoftHsmToken.reset();
        module = new P11Module(SoftHsmToken.LIB);
    }

    @After
    public void tearDown() {
        // Tests that replace module leave the newest one in the field, so this call releases that
        // one.
        module.finalize();
    }

    @Test
    public void moduleAndSlotInformation() throws Exception {
        assertEquals("SoftHSM", Function.CharArraryToString(module.getModuleInfo().manufacturerID));
        assertTrue(module.getModuleInfo().cryptokiVersion.toString().matches("2\\.\\d+"));
        P11Slot[] slots = module.getSlotList().getSlotArrary();
        // the initialised token and SoftHSM's spare, uninitialised one
        assertEquals(2, slots.length);
        assertTrue(slots[0].isPresent() && slots[1].isPresent());
        P11Token token = slots[0].getP11Token();
        // getP11Token hands back the same cached object on repeated calls, not a new token.
        assertSame(token, slots[0].getP11Token());
        assertEquals(SoftHsmToken.LABEL, Function.CharArraryToString(token.getTokenInfo().label));
        assertTrue(Function.CharArraryToString(slots[0].getSlotInfo().slotDescription).length() > 0);
        // The spare slot is present but has no initialised token, so getP11Token yields null.
        assertNull(slots[1].getP11Token());

        // released while the module lives (a dropped slotNode's finalizer) the session stays;
        // after the module it is closed, and a second release does nothing
        slots[0].finalize();
        // While the module lives, the slot's release leaves the token's session open; -1 is the
        // handle of a closed session.
        assertTrue(token.getP11Session().getSessionHandle() != -1L);
        module.finalize();
        slots[0].finalize();
        assertEquals(-1L, token.getP11Session().getSessionHandle());
        // A release after the session is already closed must not throw.
        slots[0].finalize();
    }

    @Test
    public void mechanismList() throws Exception {
        P11Token token = module.getSlotList().getSlotArrary()[0].getP11Token();
        P11Mechanism[] list = token.getMechanismList();
        boolean rsa = false;
        for (int i = 0; i < list.length; i++)
            rsa |= list[i].getMechanismCode() == 1L; // CKM_RSA_PKCS
        assertTrue(rsa);
        // A mechanism the token lists gets its info object.
        assertNotNull(token.getMechanismInfo(new P11Mechanism(1L)));
        try {
            // A code the module does not know makes getMechanismInfo throw PKCS11Exception instead
            // of returning null.
            token.getMechanismInfo(new P11Mechanism(0x7FFFFFFEL));
            fail();
        } catch (PKCS11Exception e) {
            assertEquals(0x70L, e.getErrorCode()); // CKR_MECHANISM_INVALID
        }
    }

    @Test(expected = IOException.class)
    public void libraryThatCannotBeLoaded() throws Exception {
        // A path with no library comes out of the constructor as IOException.
        new P11Module("/nonexistent/libnone.so");
    }

    /** C_Initialize fails when SoftHSM finds no token store: no module stands, and one loads once it can. */
    @Test
    public void initialisationThatFailsThrows() throws Exception {
        // The setUp module is finalized first, so the next constructor runs C_Initialize afresh
        // and meets the missing store.
        module.finalize();
        File store = SoftHsmToken.tokens(), off = new File(store.getPath() + ".off");
        // The assertion makes sure the store is really hidden; otherwise the expected failure
        // would not be tested.
        assertTrue(store.renameTo(off));
        try {
            new P11Module(SoftHsmToken.LIB);
            fail();
        } catch (IOException e) {
        } finally {
            // Restored in finally, so the reload below and later tests find the store even if the
            // constructor did not fail.
            off.renameTo(store);
        }
        module = new P11Module(SoftHsmToken.LIB);
        // The failed attempt leaves nothing that blocks a later load: both slots show again.
        assertEquals(2, module.getSlotList().getSlotArrary().length);
    }

    @Test
    public void finalizedInstanceLeavesNewerModuleAlone() throws Exception {
        // The old implementation and a slot whose token was opened are kept, to be released after
        // a newer module exists.
        PKCS11Implementation old = module.getP11Instance();
        P11Slot oldSlot = module.getSlotList().getSlotArrary()[0];
        oldSlot.getP11Token();
        module.finalize();
        // Finalizing the same module twice must not throw.
        module.finalize();

        module = new P11Module(SoftHsmToken.LIB);
        P11Session session = module.getSlotList().getSlotArrary()[0].getP11Token().getP11Session();
        // what the JVM finalizer does with the garbage of the old module
        oldSlot.finalize();
        // The old instance was already finalized with its module; these further releases must not
        // throw either.
        old.finalize();
        old.C_Finalize(null);
        try {
            // Calls through the old instance fail as not initialised, yet the lines below show the
            // new module unaffected.
            old.C_GetSlotList(false);
            fail();
        } catch (PKCS11Exception e) {
            assertEquals(0x190L, e.getErrorCode()); // CKR_CRYPTOKI_NOT_INITIALIZED
        }
        // The new session still generates random bytes and accepts the user PIN, so none of the
        // old releases closed it or finalized the library under it.
        module.getP11Instance().C_GenerateRandom(session.getSessionHandle(), new byte[4]);
        assertEquals(0L, session.login(true, SoftHsmToken.USER_PIN.toCharArray()));
    }
}
