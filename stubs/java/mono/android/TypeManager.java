/*
 * STAND-IN for the Mono (Xamarin.Android) host's type manager: it keeps which managed type each
 * Java peer activated, where the real one would build the managed object.
 */
package mono.android;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class TypeManager {
	private static final Map<Object, String> activated = Collections.synchronizedMap(new WeakHashMap<Object, String>());

	public static void Activate(String typeName, String signature, Object instance, Object[] parameterList) {
		activated.put(instance, typeName);
	}

	/** The managed type that the peer activated, or null. */
	public static String managedTypeOf(Object peer) {
		return activated.get(peer);
	}
}
