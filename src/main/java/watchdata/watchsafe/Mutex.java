package watchdata.watchsafe;

/**
 * A plain lock that one holder owns at a time. It is not re-entrant: a second acquire waits even
 * in the holding thread. Any thread may release it, and releasing a free mutex leaves it free.
 */
public class Mutex
{
	private boolean m_bLocked = false;

	public synchronized void acquire() throws InterruptedException
	{
		while (m_bLocked)
		{
			wait();
		}
		m_bLocked = true;
	}

	public synchronized void release()
	{
		m_bLocked = false;
		notify();
	}
}
