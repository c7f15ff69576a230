package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import watchdata.pkcs.pkcs11.wrapper.CK_SLOT_INFO;
import watchdata.pkcs.pkcs11.wrapper.Function;

/**
 * Read-only two-column table with one row per slot-info field, in a fixed order of 5 rows. It
 * re-labels itself when the language changes.
 */
public class slotInfoTable extends JTable implements LanguageChangeListener {
	/**
	 * Bundle keys of the row names, in the order the constructor adds the rows.
	 */
	private static final String[] ROW_KEYS = { "field.slotdesc", "field.manufacturerid",
			"field.flags", "field.hv", "field.fv" };

	private ResourceManager rm = ResourceManager.getInstance();
	private DefaultTableModel mTableModel;

	/**
	 * Called when the language changes. It sets the localized header titles and rewrites column 0
	 * of every row.
	 */
	public void updateResource() {
		this.getColumnModel().getColumn(0).setHeaderValue(rm.getString("field.type"));
		this.getColumnModel().getColumn(1).setHeaderValue(rm.getString("field.value"));
		this.getTableHeader().repaint();

		for (int j = 0; j < ROW_KEYS.length; j++) {
			this.mTableModel.setValueAt(rm.getString(ROW_KEYS[j]), j, 0);
		}
	}

	/**
	 * strType and strValue become the model's column names. Rows are added in the order of
	 * ROW_KEYS.
	 */
	public slotInfoTable(CK_SLOT_INFO slotinfo, String strType, String strValue) {
		super(new DefaultTableModel(null, new String[] { strType, strValue }));
		this.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		rm.addListener(this);
		mTableModel = (DefaultTableModel)super.getModel();

		String[] values = {
				Function.CharArraryToString(slotinfo.slotDescription),
				Function.CharArraryToString(slotinfo.manufacturerID),
				"0x" + Long.toHexString(slotinfo.flags),
				slotinfo.hardwareVersion.toString(),
				slotinfo.firmwareVersion.toString() };
		for (int j = 0; j < ROW_KEYS.length; j++) {
			Vector mV = new Vector();
			mV.add(rm.getString(ROW_KEYS[j]));
			mV.add(values[j]);
			mTableModel.addRow(mV);
		}
	}

	/**
	 * No cell can be edited. updateResource writes through the model instead.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
