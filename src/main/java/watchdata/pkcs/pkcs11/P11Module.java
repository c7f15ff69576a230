/*
 * Opens a PKCS#11 library by name, initializes it, reads its module info and builds its slot list,
 * all inside the constructor. The native instance is shared with the slot list and other wrappers
 * through getP11Instance. finalize shuts the library down and clears the instance, after which
 * getP11Instance returns null.
 */
package watchdata.pkcs.pkcs11;

import java.io.IOException;

import watchdata.pkcs.pkcs11.wrapper.CK_INFO;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Implementation;

public class P11Module {
    /**
     * Values for the tokenPresent flag of C_GetSlotList; TOKEN_PRESENT restricts the list to slots
     * that hold a token.
     */
    public interface SlotRequirement {
        public boolean ALL_SLOTS = false;
        public boolean TOKEN_PRESENT = true;
    }

    protected PKCS11Implementation m_P11Instance = null;
    protected CK_INFO m_info;
    protected P11SlotList m_p11slotlist = null;

    public P11Module(String pkcs11ModuleName) throws IOException {
        if (pkcs11ModuleName == null || pkcs11ModuleName.length() == 0)
            throw new NullPointerException(
                    "Argument \"pkcs11 Module Name\" must not be null.");
        // Must be assigned before load, which reaches the library only through this field.
        m_P11Instance = new PKCS11Implementation(pkcs11ModuleName);
        load();
    }

    /**
     * A failure is printed, the library finalized and an IOException thrown, so no module stands
     * without its info or slot list.
     */
    private void load() throws IOException {
        try {
            m_P11Instance.C_Initialize(null);
            m_info = m_P11Instance.C_GetInfo();
            // Runs last because P11SlotList queries slots through getP11Instance, and PKCS#11
            // needs C_Initialize to have succeeded before that.
            m_p11slotlist = new P11SlotList(this);
        } catch (PKCS11Exception e) {
            e.printStackTrace();
            finalize();
            throw new IOException(e);
        } catch (Exception e) {
            e.printStackTrace();
            finalize();
            throw new IOException(e);
        } catch (Throwable ex) {
            ex.printStackTrace();
            finalize();
            throw new IOException(ex);
        }
    }

    @Override
    public void finalize()
    {
        // A second call finds the instance null and does nothing.
        if (m_P11Instance != null)
        {
            try {
                m_P11Instance.finalize();
            } catch (PKCS11Exception e) {
                e.printStackTrace();
            }
        }
        m_P11Instance = null;
    }

    public PKCS11Implementation getP11Instance() {
        return m_P11Instance;
    }

    public CK_INFO getModuleInfo() {
        return m_info;
    }

    public P11SlotList getSlotList() {
        return m_p11slotlist;
    }
}
