/*
 * Bridges the Java callbacks of a UHF continuous-inventory listener to a managed .NET peer running
 * under Mono. The static block registers the class and its two native methods with the Mono
 * runtime. The constructor then binds a managed instance to each new Java object. Each callback
 * passes its arguments straight to a native method that the managed handler serves. The class also
 * holds Java references on the managed side's behalf until they are cleared.
 */
package mono.com.nortatec.android.dwlibsenteriot.senter;

public class UHFInventory_ContinuousInventoryListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.nortatec.android.dwlibsenteriot.senter.UHFInventory.ContinuousInventoryListener
{
	/**
	 * Each newline-ended entry pairs a native method name and JNI signature with the managed
	 * handler that serves it; the final empty string closes the list.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onFinished:()V:GetOnFinishedHandler:Com.Nortatec.Android.Dwlibsenteriot.Senter.UHFInventory/IContinuousInventoryListenerInvoker, UHFLibSenter\n" +
			"n_onTagInventory:(Lcom/ralvivan/support/openapi/StUhf$UII;Lcom/ralvivan/support/openapi/StUhf$InterrogatorModelDs$UmdFrequencyPoint;Ljava/lang/Integer;Lcom/ralvivan/support/openapi/StUhf$InterrogatorModelDs$UmdRssi;)V:GetOnTagInventory_Lcom_ralvivan_support_openapi_StUhf_UII_Lcom_ralvivan_support_openapi_StUhf_InterrogatorModelDs_UmdFrequencyPoint_Ljava_lang_Integer_Lcom_ralvivan_support_openapi_StUhf_InterrogatorModelDs_UmdRssi_Handler:Com.Nortatec.Android.Dwlibsenteriot.Senter.UHFInventory/IContinuousInventoryListenerInvoker, UHFLibSenter\n" +
			"";
		// Runs once when the class loads, so the native methods are bound before any callback can
		// reach them.
		mono.android.Runtime.register ("Com.Nortatec.Android.Dwlibsenteriot.Senter.UHFInventory+IContinuousInventoryListenerImplementor, UHFLibSenter, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", UHFInventory_ContinuousInventoryListenerImplementor.class, __md_methods);
	}
	
	public UHFInventory_ContinuousInventoryListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Only an exact instance of this class creates its managed peer here; a Java subclass
		// skips this and must activate its own peer.
		if (getClass () == UHFInventory_ContinuousInventoryListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Nortatec.Android.Dwlibsenteriot.Senter.UHFInventory+IContinuousInventoryListenerImplementor, UHFLibSenter, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	

	public void onFinished ()
	{
		n_onFinished ();
	}
	
	private native void n_onFinished ();
	

	public void onTagInventory (com.ralvivan.support.openapi.StUhf.UII p0, com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdFrequencyPoint p1, java.lang.Integer p2, com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdRssi p3)
	{
		// Arguments, nulls included, reach the managed handler as given, with no checks on this
		// side.
		n_onTagInventory (p0, p1, p2, p3);
	}
	
	private native void n_onTagInventory (com.ralvivan.support.openapi.StUhf.UII p0, com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdFrequencyPoint p1, java.lang.Integer p2, com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdRssi p3);
	

	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use; repeated adds of the same object are all kept.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	

	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it allocated; before any add this does nothing.
		if (refList != null)
			refList.clear ();
	}
	
	private java.util.ArrayList refList;
}
