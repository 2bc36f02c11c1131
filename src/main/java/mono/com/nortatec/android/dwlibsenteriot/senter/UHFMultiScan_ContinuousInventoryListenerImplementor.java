/*
 * Links the multi-scan continuous-inventory listener interface to a managed .NET implementation
 * under Mono. Loading the class registers its native callback methods with the runtime.
 * Constructing an exact instance activates the matching managed object. After that, the finished
 * and per-tag callbacks each forward to their native counterparts. A reference list lets the
 * managed side keep Java objects reachable through this peer until it clears them.
 */
package mono.com.nortatec.android.dwlibsenteriot.senter;

public class UHFMultiScan_ContinuousInventoryListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.nortatec.android.dwlibsenteriot.senter.UHFMultiScan.ContinuousInventoryListener
{
	/**
	 * Lists, one per line, the native method, its JNI signature and the managed handler for both
	 * callbacks; the register call below consumes it.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onFinished:()V:GetOnFinishedHandler:Com.Nortatec.Android.Dwlibsenteriot.Senter.UHFMultiScan/IContinuousInventoryListenerInvoker, UHFLibSenter\n" +
			"n_onTagInventory:(Lcom/ralvivan/support/openapi/StUhf$UII;Lcom/ralvivan/support/openapi/StUhf$InterrogatorModelDs$UmdFrequencyPoint;Ljava/lang/Integer;Lcom/ralvivan/support/openapi/StUhf$InterrogatorModelDs$UmdRssi;)V:GetOnTagInventory_Lcom_ralvivan_support_openapi_StUhf_UII_Lcom_ralvivan_support_openapi_StUhf_InterrogatorModelDs_UmdFrequencyPoint_Ljava_lang_Integer_Lcom_ralvivan_support_openapi_StUhf_InterrogatorModelDs_UmdRssi_Handler:Com.Nortatec.Android.Dwlibsenteriot.Senter.UHFMultiScan/IContinuousInventoryListenerInvoker, UHFLibSenter\n" +
			"";
		// The static initializer finishes this binding before any instance is built, so neither
		// native call can run unbound.
		mono.android.Runtime.register ("Com.Nortatec.Android.Dwlibsenteriot.Senter.UHFMultiScan+IContinuousInventoryListenerImplementor, UHFLibSenter, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", UHFMultiScan_ContinuousInventoryListenerImplementor.class, __md_methods);
	}
	
	public UHFMultiScan_ContinuousInventoryListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// A subclass instance fails this class check, so creating its managed peer is left to the
		// subclass.
		if (getClass () == UHFMultiScan_ContinuousInventoryListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Nortatec.Android.Dwlibsenteriot.Senter.UHFMultiScan+IContinuousInventoryListenerImplementor, UHFLibSenter, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	

	public void onFinished ()
	{
		n_onFinished ();
	}
	
	private native void n_onFinished ();
	

	public void onTagInventory (com.ralvivan.support.openapi.StUhf.UII p0, com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdFrequencyPoint p1, java.lang.Integer p2, com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdRssi p3)
	{
		// The tag, frequency point, boxed integer and RSSI values are handed over unchanged,
		// whether or not they are null.
		n_onTagInventory (p0, p1, p2, p3);
	}
	
	private native void n_onTagInventory (com.ralvivan.support.openapi.StUhf.UII p0, com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdFrequencyPoint p1, java.lang.Integer p2, com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdRssi p3);
	

	public void monodroidAddReference (java.lang.Object obj)
	{
		// Allocated lazily; later adds append without removing duplicates.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	

	public void monodroidClearReferences ()
	{
		// Guards against clearing before the first add, when the list is still null.
		if (refList != null)
			refList.clear ();
	}
	
	private java.util.ArrayList refList;
}
