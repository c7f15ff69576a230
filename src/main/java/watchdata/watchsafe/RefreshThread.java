package watchdata.watchsafe;

import javax.swing.SwingUtilities;

import watchdata.pkcs.pkcs11.P11Module;

/**
 * Daemon thread that watches the loaded module for tokens coming and going. Every two seconds it
 * counts the slots with a token while holding the window's mutex; when the count differs from the
 * one the last openModule kept, it has the window reload the module on the event thread.
 */
public class RefreshThread extends Thread
{
	private WatchSAFE m_WatchSAFE = null;

	public RefreshThread(WatchSAFE ws)
	{
		m_WatchSAFE = ws;
		setDaemon(true);
	}

	public void run()
	{
		while (true)
		{
			try
			{
				sleep(2000);
			}
			catch (InterruptedException e)
			{
				return;
			}

			boolean bChanged = false;
			Mutex mutex = m_WatchSAFE.GetMutex();
			try
			{
				mutex.acquire();
			}
			catch (InterruptedException e)
			{
				return;
			}
			try
			{
				// m_lSoltCount is written by openModule under the same mutex.
				P11Module p11module = m_WatchSAFE.m_p11module;
				if (p11module != null)
				{
					long lSlots = p11module.getP11Instance().C_GetSlotList(P11Module.SlotRequirement.TOKEN_PRESENT).length;
					bChanged = (lSlots != m_WatchSAFE.m_lSoltCount);
				}
			}
			catch (Exception ex)
			{
				// e.g. a module that was just closed; the next round looks again
				ex.printStackTrace();
			}
			finally
			{
				mutex.release();
			}

			if (bChanged)
			{
				// openModule takes the mutex itself, so this runs only after it was released.
				try
				{
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run()
						{
							m_WatchSAFE.SetNeedRefresh(true);
							m_WatchSAFE.openModule(null);
						}
					});
				}
				catch (InterruptedException e)
				{
					return;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}
}
