/*
 * Shows one X.509 certificate as a read-only, two-column table of localized field names and their
 * values. addX509Cert fills the table once, either from a JCA certificate or from a PKCS#11
 * certificate object whose value bytes are re-parsed with CertificateFactory. Both paths append
 * the same ten rows in a fixed order, and updateResource relies on that order to relabel the first
 * column after a language change. A mouse adapter routes clicks to this_mouseClicked. It sends
 * either the selected value or an attribute breakdown of the issuer or subject into the WatchSAFE
 * details pane, using the BouncyCastle structure built while the table was filled.
 */
package watchdata.watchsafe;

import com.garbebex.java.swing.i18n.tool.LanguageChangeListener;
import com.garbebex.java.swing.i18n.tool.ResourceManager;

import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;

import watchdata.pkcs.pkcs11.Objects.X509PublicKeyCertificate;
import watchdata.pkcs.pkcs11.wrapper.Function;

public class X509Table extends JTable implements LanguageChangeListener
{
	X509PublicKeyCertificate m_x509cert = null; 
	private X509Certificate m_x509certex = null;// cert binary data 
	WatchSAFE m_watchSafe = null;
	/**
	 * Parsed during addX509Cert and read again in this_mouseClicked to list the issuer and subject
	 * attributes.
	 */
	X509CertificateStructure m_certStructure = null;
	/**
	 * Assigned in addX509Cert, so updateResource needs a table that was built with a certificate.
	 */
	private DefaultTableModel mTableModel;
	private ResourceManager rm = ResourceManager.getInstance();

	/**
	 * Rebuilds the column model so the headers pick up the current language, then rewrites column
	 * 0 by row index. Case j must match the order in which addX509Cert adds rows, for example row
	 * 3 is the issuer. A row index of 10 or more would get an empty label.
	 */
	public void updateResource()
	{

		TableColumn firstColumn = getTableHeader().getColumnModel().getColumn(0);
		TableColumn secondColumn= getTableHeader().getColumnModel().getColumn(1);
		getTableHeader().getColumnModel().removeColumn( firstColumn );
		getTableHeader().getColumnModel().removeColumn( secondColumn );
		// The new columns map to model indices 0 and 1, so the row data in the model is kept.
		TableColumn TypeColumn = new TableColumn( 0 );
		TableColumn ValueColumn = new TableColumn( 1 );
		
		TypeColumn.setHeaderValue(rm.getString("field.type"));		
		ValueColumn.setHeaderValue(rm.getString("field.value"));
		
		TableColumnModel columnModel = new DefaultTableColumnModel();
		columnModel.addColumn(TypeColumn);
		columnModel.addColumn(ValueColumn);
		setColumnModel(columnModel);
		
		int nRow = mTableModel.getRowCount();
		for (int j=0; j< nRow ; j ++ )
		{
			String strType = new String("");
			switch(j)
			{
			case 0: strType = rm.getString("field.version"); break;
			case 1: strType = rm.getString("field.sn"); break;
			case 2: strType = rm.getString("field.signalgname"); break;
			case 3: strType = rm.getString("field.issuer"); break;
			case 4: strType = rm.getString("field.subject"); break;
			case 5: strType = rm.getString("field.notbefore"); break;
			case 6: strType = rm.getString("field.notafter"); break;
			case 7: strType = rm.getString("field.hashalgname"); break;
			case 8: strType = rm.getString("field.fingerprint"); break;
			case 9: strType = rm.getString("field.pubencoded"); break;
			}
			mTableModel.setValueAt(strType, j, 0);
		}
	}	

	public X509Table(X509Certificate x509cert,WatchSAFE watchSafe,String strType,String strValue )
	{
		super(new DefaultTableModel( null, new String[]{strType,strValue}));
		// Registers the table with the resource manager so that updateResource runs when the
		// language changes.
		rm.addListener(this);
		setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		addX509Cert(x509cert);
		// The widths below apply with auto-resize off, so column 1 stays 500 pixels wide and the
		// table can scroll sideways instead of squeezing to fit.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF );		
		getColumnModel().getColumn(0).setPreferredWidth(200);
		getColumnModel().getColumn(1).setPreferredWidth(500);
		// Fields are assigned before jbInit, so jbInit sees m_watchSafe and can remove the token
		// table header.
		m_x509certex = x509cert;
		m_watchSafe = watchSafe;
		
		try 
		{
			jbInit();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}		
	}

	public X509Table(X509PublicKeyCertificate x509cert,WatchSAFE watchSafe,String strType,String strValue )
	{
		super(new DefaultTableModel( null, new String[]{strType,strValue}));
		rm.addListener(this);
		setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		addX509Cert(x509cert);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF );		
		getColumnModel().getColumn(0).setPreferredWidth(200);
		getColumnModel().getColumn(1).setPreferredWidth(500);
		m_x509cert = x509cert;
		m_watchSafe = watchSafe;
		
		try 
		{
			jbInit();
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Every cell is read-only, whatever the row or column.
	 */
	public boolean isCellEditable(int row, int column)
	{
	       return false;
	}
	
	 /**
	  * Re-parses the certificate's DER encoding into a fresh X509Certificate. If that fails, it
	  * returns without adding rows. Otherwise it appends seven rows: version, serial, signature
	  * algorithm, issuer, subject and both validity dates. A second block adds the hash algorithm,
	  * the SHA-1 fingerprint and the public key. If that second block throws, the table keeps the
	  * rows added before the failure.
	  */
	 protected void addX509Cert(X509Certificate x509cert)
	 {
		 Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 X509Certificate x509 = null;
		 mTableModel = (DefaultTableModel)super.getModel();

			try
			{
				byte[] encodedCertificate = x509cert.getEncoded();
				CertificateFactory x509CertificateFactory = CertificateFactory.getInstance("X.509");
				x509 = (X509Certificate)x509CertificateFactory.generateCertificate(new ByteArrayInputStream(encodedCertificate));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

			if(x509 == null)
			{
				return;
			}
			
			Vector mV = new Vector();
			mV.add(rm.getString("field.version"));
			// getVersion returns 3 for a v3 certificate, so the cell shows "v3".
			mV.add("v"+String.valueOf(x509.getVersion()));
			mTableModel.addRow(mV);

			mV = new Vector();
			mV.add(rm.getString("field.sn"));
			// BigInteger.toByteArray is two's complement, so a serial of 255 yields the two bytes
			// 00 FF before hex conversion.
			mV.add(Function.ByteArraryToHEX(x509.getSerialNumber().toByteArray()));
			mTableModel.addRow(mV);


			mV = new Vector();
			mV.add(rm.getString("field.signalgname"));
			mV.add(x509.getSigAlgName());
			mTableModel.addRow(mV);

			mV = new Vector();
			mV.add(rm.getString("field.issuer"));
			mV.add(x509.getIssuerDN().toString());
			mTableModel.addRow(mV);

			mV = new Vector();
			mV.add(rm.getString("field.subject"));
			mV.add(x509.getSubjectDN().toString());
			mTableModel.addRow(mV);

			mV = new Vector();
			mV.add(rm.getString("field.notbefore"));
			mV.add(format.format(x509.getNotBefore()));
			mTableModel.addRow(mV);


			mV = new Vector();
			mV.add(rm.getString("field.notafter"));
			mV.add(format.format(x509.getNotAfter()));
			mTableModel.addRow(mV);
			try
			{
		        ByteArrayInputStream bin = new ByteArrayInputStream(x509.getEncoded());

		        ASN1InputStream      dIn = new ASN1InputStream(bin);

		        ASN1Sequence seq = (ASN1Sequence)dIn.readObject();

		        // Kept in a field so that later clicks on the issuer or subject rows can break the
		        // names into attributes.
		        m_certStructure = new X509CertificateStructure(seq) ;

		        MessageDigest md = MessageDigest.getInstance("SHA-1");
		        md.update(x509.getEncoded());

				mV = new Vector();
				mV.add(rm.getString("field.hashalgname"));
				mV.add("SHA-1");
				mTableModel.addRow(mV);

				mV = new Vector();
				mV.add(rm.getString("field.fingerprint"));
				// The fingerprint is the SHA-1 digest of the complete DER-encoded certificate, not
				// of the public key alone.
				mV.add(Function.ByteArraryToHEX(md.digest()));
				mTableModel.addRow(mV);

				mV = new Vector();
				mV.add(rm.getString("field.pubencoded"));
				// Shows the DER encoding of the key object parsed from the subject public key
				// info, not the whole SubjectPublicKeyInfo.
				mV.add(Function.ByteArraryToHEX(m_certStructure.getSubjectPublicKeyInfo().getPublicKey().getEncoded()));
				mTableModel.addRow(mV);

			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
	 }
	
	/**
	 * Same rows and same order as the JCA overload, but the certificate bytes come from the
	 * PKCS#11 object's value attribute.
	 */
	protected void addX509Cert(X509PublicKeyCertificate x509cert)
	 {
		 Format format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 X509Certificate x509 = null;
		 mTableModel = (DefaultTableModel)super.getModel();

			try
			{
				byte[] encodedCertificate = x509cert.getValue().getByteArrayValue() ;
				CertificateFactory x509CertificateFactory = CertificateFactory.getInstance("X.509");
				x509 = (X509Certificate)x509CertificateFactory.generateCertificate(new ByteArrayInputStream(encodedCertificate));
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

			if(x509 == null)
			{
				return;
			}
			
			Vector mV = new Vector();
			mV.add(rm.getString("field.version"));
			mV.add("v"+String.valueOf(x509.getVersion()));
			mTableModel.addRow(mV);

			mV = new Vector();
			mV.add(rm.getString("field.sn"));
			mV.add(Function.ByteArraryToHEX(x509.getSerialNumber().toByteArray()));
			mTableModel.addRow(mV);


			mV = new Vector();
			mV.add(rm.getString("field.signalgname"));
			mV.add(x509.getSigAlgName());
			mTableModel.addRow(mV);

			mV = new Vector();
			mV.add(rm.getString("field.issuer"));
			mV.add(x509.getIssuerDN().toString());
			mTableModel.addRow(mV);

			mV = new Vector();
			mV.add(rm.getString("field.subject"));
			mV.add(x509.getSubjectDN().toString());
			mTableModel.addRow(mV);

			mV = new Vector();
			mV.add(rm.getString("field.notbefore"));
			mV.add(format.format(x509.getNotBefore()));
			mTableModel.addRow(mV);


			mV = new Vector();
			mV.add(rm.getString("field.notafter"));
			mV.add(format.format(x509.getNotAfter()));
			mTableModel.addRow(mV);
			try
			{
		        ByteArrayInputStream bin = new ByteArrayInputStream(x509.getEncoded());

		        ASN1InputStream      dIn = new ASN1InputStream(bin);

		        ASN1Sequence seq = (ASN1Sequence)dIn.readObject();

		        m_certStructure = new X509CertificateStructure(seq) ;

		        MessageDigest md = MessageDigest.getInstance("SHA-1");
		        md.update(x509.getEncoded());

				mV = new Vector();
				mV.add(rm.getString("field.hashalgname"));
				mV.add("SHA-1");
				mTableModel.addRow(mV);

				mV = new Vector();
				mV.add(rm.getString("field.fingerprint"));
				mV.add(Function.ByteArraryToHEX(md.digest()));
				mTableModel.addRow(mV);

				mV = new Vector();
				mV.add(rm.getString("field.pubencoded"));
				mV.add(Function.ByteArraryToHEX(m_certStructure.getSubjectPublicKeyInfo().getPublicKey().getEncoded()));
				mTableModel.addRow(mV);

			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
	 }

  /**
   * Without a WatchSAFE reference, jbInit only adds the mouse listener, and no rows or model field
   * are set.
   */
  public X509Table()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Installs the click handler. When a main window is known, it also asks the main tree's token
   * info table to remove its column header.
   */
  private void jbInit() throws Exception
  {
    addMouseListener(new X509Table_this_mouseAdapter(this));
    if(m_watchSafe!=null)
    {
    	if(m_watchSafe.m_mainTree.GetTokeInfoTable()!=null)
    	{
    		m_watchSafe.m_mainTree.GetTokeInfoTable().RemoveColumnHeader();
    	}
    }	 
  }
  
  /**
   * Builds one line for each of CN, OU, O, L, ST, C and E: the label, then all matching values
   * separated by spaces. For example, two OU values A and B give "OU = A B", and an attribute with
   * no values still prints its bare label.
   */
  private JTextArea getJText(X509Name xn)
  {
	  JTextArea ta = new JTextArea();
	  ta.setEditable(false);
	  Vector values = xn.getValues(X509Name.CN);
	  String tmp="CN =";
	  for(int i=0; i<values.size(); i++)
	  {
		  tmp+=" "+values.get(i).toString();
	  }
	  // Round-trips through the platform default charset, encoding to bytes and decoding back with
	  // the same charset.
	  ta.append(new String(tmp.getBytes(java.nio.charset.Charset.defaultCharset())));
	  ta.append("\n");
	  
	  values = xn.getValues(X509Name.OU);
	  tmp="OU =";
	  for(int i=0; i<values.size(); i++)
	  {
		  tmp+=" "+values.get(i).toString();
	  }
	  ta.append(new String(tmp.getBytes(java.nio.charset.Charset.defaultCharset())));
	  ta.append("\n");
	  
	  values = xn.getValues(X509Name.O);
	  tmp="O  =";
	  for(int i=0; i<values.size(); i++)
	  {
		  tmp+=" "+values.get(i).toString();
	  }
	  ta.append(new String(tmp.getBytes(java.nio.charset.Charset.defaultCharset())));
	  ta.append("\n");
	  
	  values = xn.getValues(X509Name.L);
	  tmp="L  =";
	  for(int i=0; i<values.size(); i++)
	  {
		  tmp+=" "+values.get(i).toString();
	  }
	  ta.append(new String(tmp.getBytes(java.nio.charset.Charset.defaultCharset())));
	  ta.append("\n");
	  
	  values = xn.getValues(X509Name.ST);
	  tmp="ST =";
	  for(int i=0; i<values.size(); i++)
	  {
		  tmp+=" "+values.get(i).toString();
	  }
	  ta.append(new String(tmp.getBytes(java.nio.charset.Charset.defaultCharset())));
	  ta.append("\n");
	  
	  values = xn.getValues(X509Name.C);
	  tmp="C  =";
	  for(int i=0; i<values.size(); i++)
	  {
		  tmp+=" "+values.get(i).toString();
	  }
	  ta.append(new String(tmp.getBytes(java.nio.charset.Charset.defaultCharset())));
	  ta.append("\n");
	  
	  values = xn.getValues(X509Name.E);
	  tmp="E  =";
	  for(int i=0; i<values.size(); i++)
	  {
		  tmp+=" "+values.get(i).toString();
	  }
	  ta.append(new String(tmp.getBytes(java.nio.charset.Charset.defaultCharset())));
	  ta.append("\n");
	  return ta;
  }

  /**
   * rowAtPoint returns -1 for a click below the last row, which clears the details pane instead of
   * showing a value.
   */
  void this_mouseClicked(MouseEvent e)
  {
     int row = rowAtPoint(e.getPoint());

     if(row >= 0)
      {
          // load certificate detail
        JTextArea ta = null;
        // Matches on the localized label in column 0, so the comparison only works while
        // updateResource keeps the labels in the current language.
        String value = getModel().getValueAt(row, 0).toString();
        if(value.equals(rm.getString("field.issuer")))
        {
        	ta = getJText(m_certStructure.getIssuer());
        }
        else if(value.equals(rm.getString("field.subject")))
        {
        	ta = getJText(m_certStructure.getSubject());
        }
        else
        {
          ta = new JTextArea();
          ta.append(getModel().getValueAt(row, 1).toString());
        }

          ta.setLineWrap(true);
          ta.setEditable(false);
          if(this.m_watchSafe!=null)
          {
        	  this.m_watchSafe.setDetailsPane(ta);
          }        

     }
     else if(this.m_watchSafe!=null)
     {
    		m_watchSafe.RemoveDetailsPane();
     }
  }
}
