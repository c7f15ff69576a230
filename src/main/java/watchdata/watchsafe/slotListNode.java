package watchdata.watchsafe;

import watchdata.pkcs.pkcs11.P11Module;
import watchdata.pkcs.pkcs11.P11Slot;
import watchdata.pkcs.pkcs11.P11SlotList;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class slotListNode extends ObjectNode {
  protected slotNode[] sn = null;
  protected P11Module m_p11module = null;
  private long m_lOrgSoltCount = 0;

    public void UpdateData( P11Module p11module )
    {
        // Compares by reference, so passing the same module object again does nothing. Slots are
        // rebuilt only when the module changes and the slot count also differs.
        if( m_p11module != p11module )
        {
            m_p11module = p11module;
            P11SlotList sl = p11module.getSlotList();
            P11Slot[] ps = sl.getSlotArrary();
            if(m_lOrgSoltCount != sl.getSlotCount() )
            {
                m_lOrgSoltCount = sl.getSlotCount() ;

                // Releases the slots held by the current child nodes and removes them before new
                // ones are added, leaving out the slots the constructor leaves out.
                finalize();
                removeAllChildren();
                sn = new slotNode[ps.length];
                for (int i = 0; i < sl.getSlotCount(); i++) {
                    if ((ps[i].getP11Token() == null ) || (ps[i].getP11Token().getTokenInfo() ==null))
                       continue;
                    slotNode sn = this.sn[i] = new slotNode(ps[i]);

                    add(sn);
                }
            }
        }
    }
  public slotListNode(P11Module p11module) {
    super(Function.CharArraryToString(p11module.getModuleInfo().manufacturerID), ObjectName.SLOT_LIST);

    P11SlotList sl = p11module.getSlotList();
    P11Slot[] ps = sl.getSlotArrary();
    sn = new slotNode[ps.length];

    for( int i = 0; i < sl.getSlotCount(); i++ )
    {
        // Slots without a token or token info get no node here, and no place among the nodes.
        if ((ps[i].getP11Token() == null ) || (ps[i].getP11Token().getTokenInfo() ==null))
           continue;
        slotNode sn = this.sn[i] = new slotNode(ps[i]);

        add( sn );
    }

    m_p11module=p11module;
  }


  public P11Module getP11Module()
  {
    return m_p11module;
  }

  public void  finalize(){
    if(sn != null){
      for(int i=0;i<sn.length;i++){
        if(sn[i] != null)
        sn[i].finalize();
      }
    }
  }
}
