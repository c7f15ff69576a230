package com.garbebex.java.swing.i18n.tool;

/**
 * Implemented by every window part whose texts come from the bundle; ResourceManager calls it
 * after each language change.
 */
public interface LanguageChangeListener
{
	void updateResource();
}
