/*
 * Each getter maps a fixed key to its text, looking it up through the shared ResourceManager on
 * every call rather than caching it, so a text follows whichever bundle is current when the call
 * is made. Some keys are shared: getDlgNewPin and getDlgUserNewPin both read label.newpin, and
 * getDlgConfirmPin and getDlgUserConfirmPin both read label.confirmpin.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.ResourceManager;

/**
 * Texts from the current language bundle, read when a window part is built.
 */
public class SystemLocale
{
	private static String get(String key)
	{
		return ResourceManager.getInstance().getString(key);
	}

	public static String getMenuModule()
	{
		return get("menu.module");
	}

	public static String getMenuSOLogin()
	{
		return get("menu.sologin");
	}

	public static String getMenuUserLogin()
	{
		return get("menu.usrlogin");
	}

	public static String getMenuInitToken()
	{
		return get("menu.formattoken");
	}

	public static String getDlgInputPin()
	{
		return get("label.inputpin");
	}

	public static String getDlgPinLength()
	{
		return get("label.pinlength");
	}

	public static String getDlgPinRange()
	{
		return get("label.pinrange");
	}

	public static String getDlgLabel()
	{
		return get("label.inputlabel");
	}

	public static String getDlgOldPin()
	{
		return get("label.oldpin");
	}

	public static String getDlgNewPin()
	{
		return get("label.newpin");
	}

	public static String getDlgConfirmPin()
	{
		return get("label.confirmpin");
	}

	/**
	 * Unlike the label getters around it, this one and getDlgUserPin read title keys.
	 */
	public static String getDlgSOPin()
	{
		return get("title.setsopin");
	}

	public static String getDlgUserPin()
	{
		return get("title.setuserpin");
	}

	public static String getDlgUserNewPin()
	{
		return get("label.newpin");
	}

	public static String getDlgUserConfirmPin()
	{
		return get("label.confirmpin");
	}
}
