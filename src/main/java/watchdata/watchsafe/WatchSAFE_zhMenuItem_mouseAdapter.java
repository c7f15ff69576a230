/*
 * Forwards mouse presses on a menu item to the zhMenuItem_mousePressed handler of the WatchSAFE
 * instance given at construction.
 */
package watchdata.watchsafe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WatchSAFE_zhMenuItem_mouseAdapter extends MouseAdapter 
{
	  WatchSAFE adaptee;

	  WatchSAFE_zhMenuItem_mouseAdapter(WatchSAFE adaptee) 
	  {
	      this.adaptee = adaptee;
	  }
	  
	  public void mousePressed(MouseEvent e)
	  {
		  adaptee.zhMenuItem_mousePressed(e);
	  }
}
