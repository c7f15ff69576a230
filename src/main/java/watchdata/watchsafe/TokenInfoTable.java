/*
 * Shows one token's information as a read-only, two-column table of localized field names and
 * values. The constructor fills thirteen rows in a fixed order from a CK_TOKEN_INFO.
 * updateResource is called through the ResourceManager listener on a language change. It rebuilds
 * the headers and rewrites only column 0, using the same row order, so the two lists must stay in
 * step. UpdateLabel later rewrites the value cell of the label row. RemoveColumnHeader takes the
 * first two columns out of the header's column model once.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import watchdata.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class TokenInfoTable extends JTable implements LanguageChangeListener {
	private ResourceManager rm = ResourceManager.getInstance();
	private DefaultTableModel mTableModel;
	/**
	 * Set to true by RemoveColumnHeader so that a second call does nothing.
	 */
	private boolean m_bIsNeedHeader = false;
	public void RemoveColumnHeader(){
		if (!m_bIsNeedHeader)
			{
			  // Both columns are fetched before either is removed, because removing index 0 first
			  // would shift the second column down to index 0.
			  TableColumn c1 = this.getTableHeader().getColumnModel().getColumn(0);
			  TableColumn c2 = this.getTableHeader().getColumnModel().getColumn(1);
			  if(c1!=null) {this.getTableHeader().getColumnModel().removeColumn(c1);}
			  if(c2!=null) {this.getTableHeader().getColumnModel().removeColumn(c2);}			  			 
			  m_bIsNeedHeader =true;
			}
		}
	
	public void UpdateLabel(String strLabel){
		// Row 0 is the label row that the constructor adds first, and column 1 holds its value.
		this.mTableModel.setValueAt(strLabel, 0, 1);
		this.mTableModel.fireTableCellUpdated(0, 1);
	}

	public void updateResource() {
		// The old columns are dropped and a fresh DefaultTableColumnModel with model indices 0 and
		// 1 is installed, so the headers take the current language's text.
		TableColumn c1 = this.getTableHeader().getColumnModel().getColumn(0);
		TableColumn c2 = this.getTableHeader().getColumnModel().getColumn(1);
		this.getTableHeader().getColumnModel().removeColumn(c1);
		this.getTableHeader().getColumnModel().removeColumn(c2);

		TableColumn TypeColumn = new TableColumn(0);
		TableColumn ValueColumn = new TableColumn(1);
		TypeColumn.setHeaderValue(rm.getString("field.type"));
		ValueColumn.setHeaderValue(rm.getString("field.value"));

		TableColumnModel columnModel = new DefaultTableColumnModel();
		columnModel.addColumn(TypeColumn);
		columnModel.addColumn(ValueColumn);
		setColumnModel(columnModel);

		// Rows are relabelled by index, matching the constructor's add order; for example, row 5
		// gets field.sessioncount. A row past 12 would get an empty type. Column 1 values,
		// including the literal Not support text, are left as they are.
		int nRow = mTableModel.getRowCount();
		for (int j = 0 ; j < nRow; j ++) {
			String strType = "";
			switch (j) {
				case 0:
					strType = rm.getString("field.label");
					break;
					
				case 1:
					strType = rm.getString("field.manufacturerid");
					break;
			
				case 2:
					strType = rm.getString("field.sn");
					break;
					
				case 3:
					strType = rm.getString("field.fv");
					break;
				case 4:
					strType = rm.getString("field.hv");
					break;
					
				case 5:
					strType = rm.getString("field.sessioncount");
					break;
					
				case 6:
					strType = rm.getString("field.maxsessioncount");
					break;
					
				case 7:
					strType = rm.getString("field.maxpinlen");
					break;

				case 8:
					strType = rm.getString("field.minpinlen");
					break;
					
				case 9:
					strType = rm.getString("field.totalprimem");
					break;

				case 10:
					strType = rm.getString("field.freeprimem");
					break;
					
				case 11:
					strType = rm.getString("field.totalpubmem");
					break;
					
				case 12:
					strType = rm.getString("field.freepubmem");
					break;
			}
			this.mTableModel.setValueAt(strType, j, 0);
		}
	}
	
	public TokenInfoTable(CK_TOKEN_INFO tokeninfo,String strType, String strValue) {
		// strType and strValue only name the model's columns at first, and updateResource later
		// replaces those headers with resource text.
		super(new DefaultTableModel(null, new String[] { strType, strValue }));
		this.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		rm.addListener(this);
		mTableModel = (DefaultTableModel)super.getModel();
	
		Vector mV = new Vector();
		mV.add(rm.getString("field.label"));
		mV.add(Function.CharArraryToString(tokeninfo.label));
		mTableModel.addRow(mV);
	
		mV = new Vector();
		mV.add(rm.getString("field.manufacturerid"));
		mV.add(Function.CharArraryToString(tokeninfo.manufacturerID));
		mTableModel.addRow(mV);

		mV = new Vector();
		mV.add(rm.getString("field.sn"));
		mV.add(Function.CharArraryToString(tokeninfo.serialNumber));
		mTableModel.addRow(mV);

		mV = new Vector();
		mV.add(rm.getString("field.fv"));
		mV.add(tokeninfo.firmwareVersion.toString());
		mTableModel.addRow(mV);
	
		mV = new Vector();
		mV.add(rm.getString("field.hv"));
		mV.add(tokeninfo.hardwareVersion.toString());
		mTableModel.addRow(mV);
	
		mV = new Vector();
		mV.add(rm.getString("field.sessioncount"));
		mV.add(String.valueOf(tokeninfo.ulSessionCount));
		mTableModel.addRow(mV);
	
		mV = new Vector();
		mV.add(rm.getString("field.maxsessioncount"));
		mV.add(String.valueOf(tokeninfo.ulMaxRwSessionCount));
		mTableModel.addRow(mV);
	
		mV = new Vector();
		mV.add(rm.getString("field.maxpinlen"));
		mV.add(String.valueOf(tokeninfo.ulMaxPinLen));
		mTableModel.addRow(mV);
	
		mV = new Vector();
		mV.add(rm.getString("field.minpinlen"));
		mV.add(String.valueOf(tokeninfo.ulMinPinLen));
		mTableModel.addRow(mV);
	
		mV = new Vector();
		mV.add(rm.getString("field.totalprimem"));
		mV.add(String.valueOf(tokeninfo.ulTotalPrivateMemory));
		mTableModel.addRow(mV);
	
		mV = new Vector();
		mV.add(rm.getString("field.freeprimem"));
		// A free-memory value whose decimal text is 4294967295 is shown as Not support, a fixed
		// English string that updateResource does not translate.
		if(String.valueOf(tokeninfo.ulFreePrivateMemory).equals("4294967295"))
			mV.add("Not support");
		else
			mV.add(String.valueOf(tokeninfo.ulFreePrivateMemory));
		mTableModel.addRow(mV);
	
		mV = new Vector();
		mV.add(rm.getString("field.totalpubmem"));
		mV.add(String.valueOf(tokeninfo.ulTotalPublicMemory));
		mTableModel.addRow(mV);
	
		mV = new Vector();
		mV.add(rm.getString("field.freepubmem"));
		// Same check as for free private memory.
		if(String.valueOf(tokeninfo.ulFreePublicMemory).equals("4294967295"))
			mV.add("Not support");
		else
			mV.add(String.valueOf(tokeninfo.ulFreePublicMemory));
		mTableModel.addRow(mV);
	}
	
	/**
	 * Every cell is read-only, so neither the names nor the values can be edited in the table.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
