package com.garbebex.java.swing.i18n.tool;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class ResourceManagerTest {
    private final ResourceManager rm = ResourceManager.getInstance();
    private final Locale jvmDefault = Locale.getDefault();

    @After
    public void english() {
        Locale.setDefault(jvmDefault);
        rm.changeLang(Locale.US);
    }

    /** A locale without a bundle gets English, even when the JVM runs in a bundled locale. */
    @Test
    public void unknownLocaleServesEnglish() {
        Locale.setDefault(new Locale("pt", "BR"));
        rm.changeLang(Locale.GERMANY);
        assertEquals("Cancel", rm.getString("btn.cancel"));
        rm.changeLang(new Locale("pt", "PT"));
        assertEquals("Cancelar", rm.getString("btn.cancel"));
    }

    /** A listener that throws (a part already torn down) does not keep the next from its update. */
    @Test
    public void throwingListenerDoesNotStopOthers() {
        final boolean[] broken = {true};
        final String[] seen = new String[1];
        rm.addListener(new LanguageChangeListener() {
            public void updateResource() {
                if (broken[0]) {
                    broken[0] = false;
                    throw new NullPointerException("header gone");
                }
            }
        });
        rm.addListener(new LanguageChangeListener() {
            public void updateResource() {
                seen[0] = rm.getString("btn.cancel");
            }
        });
        rm.changeLang(new Locale("zh", "CN"));
        assertEquals("取消", seen[0]);
    }
}
