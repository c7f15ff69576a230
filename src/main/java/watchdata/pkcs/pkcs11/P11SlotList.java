/*
 * Holds the slot IDs reported by a P11Module and one P11Slot per ID, in two arrays of equal length
 * and matching order. The constructor and UpDateData both query every slot. UpDateData and Release
 * finalize the current P11Slot objects, but Release leaves both arrays in place.
 */
package watchdata.pkcs.pkcs11;

import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;

public class P11SlotList
{
	long[] slotIDs;
	
	P11Slot ps[];
	
	public void Release()
	{
		if (ps!=null)
		{
			for (int i=0;i<slotIDs.length;i++)
			{
				ps[i].finalize();
			}
		}
	}
	public P11SlotList(P11Module p11module) throws PKCS11Exception
	{
   	
		try {
			// false lists all slots, with or without a token. A failure is thrown on.
			slotIDs = p11module.getP11Instance().C_GetSlotList(P11Module.SlotRequirement.ALL_SLOTS);
			ps = new P11Slot[slotIDs.length];
			for (int i=0; i<slotIDs.length; i++) 
			{
				ps[i]=new P11Slot(p11module,slotIDs[i]);
			}
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	public void UpDateData(P11Module p11module) throws PKCS11Exception
	{
		try
		{
			if (ps!=null)
			{
				for (int i=0;i<slotIDs.length;i++)
				{
					ps[i].finalize();
				}
			}
			// Re-queries, so slots added or removed since the last query are picked up.
			slotIDs=p11module.getP11Instance().C_GetSlotList(P11Module.SlotRequirement.ALL_SLOTS);
			ps=new P11Slot[slotIDs.length];
			for (int i=0;i<slotIDs.length;i++)
			{
				ps[i]=new P11Slot(p11module,slotIDs[i]);
			}
       		
		} catch (PKCS11Exception e) {
			// The old slots are finalized already: the caller is told.
			e.printStackTrace();
			throw e;
		}
	}
	
	public long getSlotCount()
	{
		return slotIDs.length;
	}
	
	/**
	 * Returns the internal array itself, indexed like the slot IDs.
	 */
	public P11Slot[] getSlotArrary()
	{
		return ps;
	}
	
}
