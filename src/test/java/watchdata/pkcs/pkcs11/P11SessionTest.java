/*
 * Tests login, logout, PIN change, PIN initialisation and token initialisation through P11Session
 * and P11Token on a freshly reset SoftHSM token, using the fixture's SO and user PINs. login and
 * setPin return the PKCS#11 return code, 0 on success, while initpin and initToken return a
 * boolean. whoLogin reports -1 when nobody is logged in, 1 for the user and 0 for the SO.
 * initToken closes the token's session and opens a new one, whether it succeeds or fails after
 * C_InitToken.
 */
package watchdata.pkcs.pkcs11;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import watchdata.pkcs.pkcs11.wrapper.Function;

public class P11SessionTest {
    private static final long CKR_PIN_INCORRECT = 0xA0L;
    private P11Module module;
    private P11Token token;
    private P11Session session;

    @Before
    public void setUp() throws Exception {
        SoftHsmToken.reset();
        module = new P11Module(SoftHsmToken.LIB);
        token = module.getSlotList().getSlotArrary()[0].getP11Token();
        session = token.getP11Session();
    }

    @After
    public void tearDown() {
        module.finalize();
    }

    @Test
    public void loginWithRightAndWrongPin() {
        // -1 means nobody is logged in yet.
        assertEquals(-1L, token.whoLogin());
        assertEquals(CKR_PIN_INCORRECT, session.login(true, "00000000".toCharArray()));
        // A wrong PIN leaves the user logged out.
        assertFalse(token.isUserLogin());
        assertEquals(0L, session.login(true, SoftHsmToken.USER_PIN.toCharArray()));
        assertTrue(token.isUserLogin());
        assertEquals(1L, token.whoLogin());
        // Logout comes first because PKCS#11 allows only one user type logged in at a time.
        assertTrue(session.logout());
        assertEquals(0L, session.login(false, SoftHsmToken.SO_PIN.toCharArray()));
        assertTrue(token.isSoLogin());
        assertEquals(0L, token.whoLogin());
    }

    @Test
    public void pinChange() {
        // With a wrong old PIN nothing changes, as the success with the right PIN just after
        // shows.
        assertEquals(CKR_PIN_INCORRECT, session.setPin("00000000".toCharArray(), "11112222".toCharArray()));
        assertEquals(0L, session.setPin(SoftHsmToken.USER_PIN.toCharArray(), "11112222".toCharArray()));
        // Once changed, the old PIN is refused and only the new one logs in.
        assertEquals(CKR_PIN_INCORRECT, session.login(true, SoftHsmToken.USER_PIN.toCharArray()));
        assertEquals(0L, session.login(true, "11112222".toCharArray()));
    }

    @Test
    public void initPin() {
        // C_InitPIN needs the SO
        assertFalse(session.initpin("55556666".toCharArray()));
        assertEquals(0L, session.login(false, SoftHsmToken.SO_PIN.toCharArray()));
        // The same call succeeds once the SO is logged in, and the new PIN then works for the
        // user.
        assertTrue(session.initpin("55556666".toCharArray()));
        session.logout();
        assertEquals(0L, session.login(true, "55556666".toCharArray()));
    }

    @Test
    public void initToken() throws Exception {
        // A wrong SO PIN makes initToken return false.
        assertFalse(token.initToken("00000000".toCharArray(), null, null, "Bad"));
        // a failed initialisation leaves the token with a working session
        assertEquals(0L, token.getP11Session().login(false, SoftHsmToken.SO_PIN.toCharArray()));
        token.getP11Session().logout();

        assertTrue(token.initToken(SoftHsmToken.SO_PIN.toCharArray(), null, null, "NewLabel"));
        long slotID = token.getP11Slot().getSlotID();
        // The new label is read through the module instance directly, from the slot's own token
        // info.
        assertEquals("NewLabel", Function.CharArraryToString(module.getP11Instance().C_GetTokenInfo(slotID).label));
        P11Session s = token.getP11Session();
        assertNotSame(session, s);
        // Success gives the token a new session object; the old one's handle is -1, so it is
        // closed.
        assertEquals(-1L, session.getSessionHandle());
        // no new SO PIN given: it stays the one given, and no built-in one works
        assertEquals(CKR_PIN_INCORRECT, s.login(false, "12345678".toCharArray()));
        assertEquals(0L, s.login(false, SoftHsmToken.SO_PIN.toCharArray()));
        s.logout();

        // a new SO PIN the token refuses (too short) fails after C_InitToken: the token keeps a working session
        assertFalse(token.initToken(SoftHsmToken.SO_PIN.toCharArray(), null, "1".toCharArray(), "Short"));
        assertEquals(0L, token.getP11Session().login(false, SoftHsmToken.SO_PIN.toCharArray()));
        token.getP11Session().logout();

        // With both PINs given, the user and the SO each log in with the new ones.
        assertTrue(token.initToken(SoftHsmToken.SO_PIN.toCharArray(), "userpin1".toCharArray(), "sopin123".toCharArray(), "Both"));
        assertEquals(0L, token.getP11Session().login(true, "userpin1".toCharArray()));
        token.getP11Session().logout();
        assertEquals(0L, token.getP11Session().login(false, "sopin123".toCharArray()));
    }
}
