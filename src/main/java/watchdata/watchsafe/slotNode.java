/*
 * Wraps one P11Slot as a child node of the slot tree that slotListNode builds. The node text is
 * the token label when the slot reports a token present, otherwise the slot description, and
 * finalize passes on to the wrapped slot so slotListNode can release each child before rebuilding.
 */
package watchdata.watchsafe;

import java.util.Vector;

import watchdata.pkcs.pkcs11.P11Slot;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class slotNode extends ObjectNode {
  protected P11Slot m_ps=null;
  protected Vector m_vector = new Vector();


  public slotNode(P11Slot ps) {
    super(
        ((ps.isPresent()) ?
          Function.CharArraryToString(ps.getP11Token().getTokenInfo().label)
          : Function.CharArraryToString(ps.getSlotInfo().slotDescription)),
        ObjectName.SLOT_ITEM );
    m_ps=ps;

  }

  private String getLable( P11Slot ps )
  {
        String lable="UNKNOW";

        if( ps.isPresent() )
            lable = Function.CharArraryToString(ps.getP11Token().getTokenInfo().label);
        else
            lable = Function.CharArraryToString(ps.getSlotInfo().slotDescription);
        return lable;
  }

  public P11Slot getP11Slot() {
    return m_ps;
  }

  public void finalize() {
      if (m_ps!=null)
        m_ps.finalize();

  }

}
