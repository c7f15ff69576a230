package watchdata.pkcs.pkcs11;

import java.util.Arrays;

import watchdata.pkcs.pkcs11.Objects.P11MechanismInfo;
import watchdata.pkcs.pkcs11.wrapper.CK_MECHANISM_INFO;
import watchdata.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Exception;
import watchdata.pkcs.pkcs11.wrapper.PKCS11Implementation;
import watchdata.pkcs.pkcs11.wrapper.TokenException;

public class P11Token {
	public interface TokenInfoLimit{
		public int LABEL_MAX = 32;
	}

	protected CK_TOKEN_INFO m_tokeninfo = null;
	protected P11Slot m_p11slot = null;
	protected P11Session m_session = null;
	
	public P11Token(P11Slot p11slot)
	{
		m_p11slot = p11slot;
		init();
	}
	
	private void init(){
		m_tokeninfo = null;
		m_session = null;
		try {
			// A failure leaves m_session null. The is...Login methods then return false.
			m_session = P11Session.OpenSession(this, true, true, null);
		} catch (PKCS11Exception e) {		
			e.printStackTrace();
		}
	}
	/**
	 * 将工程的字符型标签说明转为PKCS11设备定义的固定长度数组
	 * @param sLabel
	 * @return
	 */
	public static char[] StringToLabel(String sLabel){
		int maxlen = TokenInfoLimit.LABEL_MAX;
		char[] cLabel = new char[maxlen];
		Arrays.fill(cLabel, ' ');
		// Pads with spaces to 32 characters and truncates longer labels. A null label throws
		// NullPointerException.
		int len = (sLabel.length()>maxlen)?maxlen:sLabel.length();
		System.arraycopy(sLabel.toCharArray(), 0, cLabel, 0, len);
		return cLabel;
	}
	/**
	 * 将PKCS11T设备读取出来的标签转取工程应用的字符信息
	 * @param cLabel
	 * @return
	 */
	public static String LabelToString(char[] cLabel){
		
		String sLabel = String.valueOf(cLabel);
		// Removes trailing spaces but keeps leading ones. For example, "  ab  " becomes "  ab". An
		// all-space label gives "".
		sLabel = sLabel.substring(0, sLabel.indexOf(sLabel.trim())+sLabel.trim().length());
		return sLabel;
	}
	/**
	 * 获申请到的Token操作Session
	 * @return
	 */
	public P11Session getP11Session(){
		return m_session;
	}
	/**
	 * 判断是否已经进行过SOpin登录
	 * @return
	 */
	public boolean isSoLogin(){
		if(m_session!=null)
		return m_session.isSoLogin();
		return false;
	}
	/**
	 * 判断是否已经进行过Userpin登录
	 * @return
	 */
	public boolean isUserLogin(){
		if(m_session!=null)
		return m_session.isUserLogin();
		return false;
	}
	/**
	 * 判断当前的是谁已经登录到PKCS11设备
	 * @return
	 */
	public long whoLogin(){
		// Unlike isSoLogin, there is no null check here. A null session throws
		// NullPointerException.
		return m_session.whoLogin();		
	}
	
	/**
	 * 获得当前的P11Module
	 * @return
	 */
	public P11Module getP11Module(){
		return m_p11slot.getP11Module();
	}
	
	public CK_TOKEN_INFO getTokenInfo(){
		// Cached after the first successful read. A failed read leaves it null, so the next call
		// tries again.
		if (m_tokeninfo==null)
		{
			try
			{
				 m_tokeninfo=m_p11slot.getP11Module().getP11Instance().C_GetTokenInfo(m_p11slot.getSlotID());
			}catch (PKCS11Exception e){
				e.printStackTrace();
			}
		}
		return m_tokeninfo;
	}
	public P11Slot getP11Slot(){
		return m_p11slot;
	}
	/**
	 * 初始化Token
	 * @param SOpwd
	 * @param newuserpwd
	 * @param newSOpwd
	 * @param label
	 * @return
	 */
	public boolean  initToken(char[] SOpwd,char[] newuserpwd,char[] newSOpwd,String label){
		boolean rc = false;
		char[] newlabel = StringToLabel(label);
		long slotid = this.getP11Slot().m_slodid;
		P11Session tmpSession = null;
		PKCS11Implementation p11instance = this.getP11Module().getP11Instance();
		if (m_session!=null)
		{
			// The token's own session is closed before C_InitToken and reopened by init()
			// afterwards.
			m_session.CloseSession();
		}
		try{
		 p11instance.C_InitToken(slotid, SOpwd, newlabel);
		 tmpSession = P11Session.OpenSession(this, true, true, null);
		 rc = true;
		}catch (TokenException e) {
		    // init() reopens m_session so the token stays usable after a failed initialization.
		    init();
			e.printStackTrace();
			return rc;
		}
		if (!rc) return rc;
		// Each step returns false at its first nonzero PKCS#11 result, without going on to the
		// next step; the temporary session is closed and the token's own one reopened first.
		long rv = tmpSession.login(false,SOpwd);
		// 0 = CKR_OK
		if (rv!=0L)
		{
			rc = false;
			tmpSession.CloseSession();
			init();
			return rc;
		}
		// The SO PIN becomes the caller's new one; without one it stays the SO PIN given.
		rv = (newSOpwd!=null)?tmpSession.setPin(SOpwd, newSOpwd):0L;
		if (rv!=0L)
		{
			rc = false;
			tmpSession.CloseSession();
			init();
			return rc;
		}
		// The caller's new user PIN, if any, is set while the SO is logged in.
		if (newuserpwd!=null)
			rc = tmpSession.initpin(newuserpwd);
        rc = tmpSession.logout() && rc;
        if (!rc)
        {
        	tmpSession.CloseSession();
        	init();
        	return rc;
        }
		
        if (tmpSession!= null )
        {
        	rc=tmpSession.CloseSession();
        }
        
        // This replaces the session closed at the start with a fresh one on the initialized token,
        // and returns whether the temporary session closed.
        init();


		return rc;
	}


	public P11Mechanism[] getMechanismList() throws TokenException {
		long[] mechanismIdList = m_p11slot.getP11Module().getP11Instance().C_GetMechanismList(m_p11slot.getSlotID());
		P11Mechanism[] mechanisms = new P11Mechanism[mechanismIdList.length];
		for(int i=0;i<mechanisms.length;i++) {
			mechanisms[i] = new P11Mechanism(mechanismIdList[i]);
		}
		
		return mechanisms;
	}
	
	public P11MechanismInfo getMechanismInfo(P11Mechanism mechanism) throws TokenException {
		long mechanismCode = mechanism.getMechanismCode();
		CK_MECHANISM_INFO ckMechanismInfo = m_p11slot.getP11Module().getP11Instance().C_GetMechanismInfo(m_p11slot.getSlotID(), mechanismCode);
		
		return new P11MechanismInfo(ckMechanismInfo);
	}	
}
