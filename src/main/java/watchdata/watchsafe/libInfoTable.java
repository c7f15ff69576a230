package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import watchdata.pkcs.pkcs11.wrapper.CK_INFO;
import watchdata.pkcs.pkcs11.wrapper.Function;

/**
 * Read-only two-column table with one row per library-info field, in a fixed order of 5 rows. It
 * re-labels itself when the language changes.
 */
public class libInfoTable extends JTable implements LanguageChangeListener {
	/**
	 * Bundle keys of the row names, in the order of the rows.
	 */
	private static final String[] ROW_KEYS = { "field.cryptokiversion", "field.manufacturerid",
			"field.flags", "field.libdesc", "field.libversion" };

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
	 * strType and strValue become the model's column names. The rows are added with their names
	 * and filled by UpdateData.
	 */
	public libInfoTable(CK_INFO info, String strType, String strValue) {
		super(new DefaultTableModel(null, new String[] { strType, strValue }));
		this.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		rm.addListener(this);
		mTableModel = (DefaultTableModel)super.getModel();

		for (int j = 0; j < ROW_KEYS.length; j++) {
			Vector mV = new Vector();
			mV.add(rm.getString(ROW_KEYS[j]));
			mV.add("");
			mTableModel.addRow(mV);
		}
		UpdateData(info);
	}

	/**
	 * Writes the values of info into column 1, in the order of ROW_KEYS.
	 */
	public void UpdateData(CK_INFO info) {
		mTableModel.setValueAt(info.cryptokiVersion.toString(), 0, 1);
		mTableModel.setValueAt(Function.CharArraryToString(info.manufacturerID), 1, 1);
		mTableModel.setValueAt("0x" + Long.toHexString(info.flags), 2, 1);
		mTableModel.setValueAt(Function.CharArraryToString(info.libraryDescription), 3, 1);
		mTableModel.setValueAt(info.libraryVersion.toString(), 4, 1);
	}

	/**
	 * No cell can be edited. UpdateData and updateResource write through the model instead.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
