package com.garbebex.java.swing.i18n.tool;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Holds the current language bundle res/lang and tells the listeners when it changes.
 */
public class ResourceManager
{
	private static final String BUNDLE_NAME = "res/lang";

	private static ResourceManager instance = null;

	// Without fallback a locale with no bundle of its own gets the base (English) bundle, never
	// the bundle of the JVM's default locale.
	private static final ResourceBundle.Control control =
		ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	private ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.ROOT, control);

	private Vector<LanguageChangeListener> listeners = new Vector<LanguageChangeListener>();

	private ResourceManager()
	{
	}

	public static synchronized ResourceManager getInstance()
	{
		if (instance == null)
		{
			instance = new ResourceManager();
		}
		return instance;
	}

	public String getString(String key)
	{
		return bundle.getString(key);
	}

	public void addListener(LanguageChangeListener l)
	{
		listeners.add(l);
	}

	public void removeListener(LanguageChangeListener l)
	{
		listeners.remove(l);
	}

	/**
	 * Loads the bundle for the locale and calls every listener. A listener that throws (a window
	 * part already torn down) does not stop the others.
	 */
	public void changeLang(Locale locale)
	{
		bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale, control);
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++)
		{
			try
			{
				((LanguageChangeListener) ls[i]).updateResource();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
