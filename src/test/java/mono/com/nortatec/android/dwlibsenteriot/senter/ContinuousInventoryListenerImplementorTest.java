/*
 * Checks the Java peers of two managed listener types. Each peer's onTagInventory and onFinished
 * reach Runtime's managed side, which records the peer, its activated managed type, the handler
 * named in the method table and the arguments. The tests also check that the references the peer
 * keeps are held in its refList. setUp clears the received list, which is static and would
 * otherwise pile up calls across tests.
 */
package mono.com.nortatec.android.dwlibsenteriot.senter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvivan.support.openapi.StUhf;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import mono.android.IGCUserPeer;
import mono.android.Runtime;
import mono.android.TypeManager;

/** The Java side of the managed listeners, run as the Mono host runs it (its stand-in here). */
public class ContinuousInventoryListenerImplementorTest {
	private static final String INVENTORY = "Com.Nortatec.Android.Dwlibsenteriot.Senter.UHFInventory";
	private static final String MULTI_SCAN = "Com.Nortatec.Android.Dwlibsenteriot.Senter.UHFMultiScan";

	@Before
	public void setUp() {
		Runtime.received().clear();
	}

	/** Calls the listener as the screens' worker does, and checks what reached the managed side. */
	private void forwardsToManagedSide(IGCUserPeer peer, String managedPrefix) throws Exception {
		// The registered type is nested in the screen's managed type, and activation recorded the
		// same name for this peer.
		assertTrue(Runtime.managedTypeOf(peer.getClass()).startsWith(managedPrefix + "+IContinuousInventoryListenerImplementor"));
		assertEquals(Runtime.managedTypeOf(peer.getClass()), TypeManager.managedTypeOf(peer));
		StUhf.UII uii = new StUhf.UII(new byte[] { 0x30, 0x01 });
		// Frequency, antenna and RSSI are passed as null; they are recorded in call order with the
		// UII.
		peer.getClass().getMethod("onTagInventory", StUhf.UII.class, StUhf.InterrogatorModelDs.UmdFrequencyPoint.class,
				Integer.class, StUhf.InterrogatorModelDs.UmdRssi.class).invoke(peer, uii, null, null, null);
		peer.getClass().getMethod("onFinished").invoke(peer);

		List<Runtime.Call> calls = Runtime.received();
		// Exactly two, because setUp emptied the list.
		assertEquals(2, calls.size());
		assertSame(peer, calls.get(0).peer);
		// Only the handler's prefix is checked.
		assertTrue(calls.get(0).handler.startsWith("GetOnTagInventory_"));
		assertArrayEquals(new Object[] { uii, null, null, null }, calls.get(0).args);
		assertEquals(TypeManager.managedTypeOf(peer), calls.get(0).managedType);
		assertEquals("GetOnFinishedHandler", calls.get(1).handler);
		assertEquals(0, calls.get(1).args.length);

		Object kept = new Object();
		peer.monodroidAddReference(kept);
		// refList is private, so it is read by reflection.
		Field refs = peer.getClass().getDeclaredField("refList");
		refs.setAccessible(true);
		assertTrue(((List<?>) refs.get(peer)).contains(kept));
		peer.monodroidClearReferences();
		assertTrue(((List<?>) refs.get(peer)).isEmpty());
	}

	@Test
	public void inventoryListenerReachesItsManagedPeer() throws Throwable {
		forwardsToManagedSide(new UHFInventory_ContinuousInventoryListenerImplementor(), INVENTORY);
	}

	@Test
	public void multiScanListenerReachesItsManagedPeer() throws Throwable {
		forwardsToManagedSide(new UHFMultiScan_ContinuousInventoryListenerImplementor(), MULTI_SCAN);
	}

	@Test
	public void aSubclassActivatesNoManagedPeerOfItsParent() throws Throwable {
		// An anonymous subclass has no activation recorded of its own.
		UHFMultiScan_ContinuousInventoryListenerImplementor sub = new UHFMultiScan_ContinuousInventoryListenerImplementor() {
		};
		assertNull(TypeManager.managedTypeOf(sub));
		sub.onFinished();
		// Runtime.invoke walks up the superclasses to the parent's method table, so the handler is
		// still found; get(0) works because setUp cleared the list.
		assertEquals("GetOnFinishedHandler", Runtime.received().get(0).handler);
	}
}
