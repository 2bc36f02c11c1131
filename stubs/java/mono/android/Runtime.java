/*
 * STAND-IN for the Mono (Xamarin.Android) runtime, which can't run here. register keeps each Java
 * peer class's managed type and method table and binds the n_ natives that the table lists to the
 * stand-in's native side (stubs/native/MonoStandIn.c). That side hands each call, with its
 * arguments, to this class's managed side: received() lists the calls that arrived, in order.
 */
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Runtime {
	static {
		System.loadLibrary("MonoStandIn");
	}

	/** A call that reached the managed side. */
	public static final class Call {
		public final Object peer;
		public final String managedType;
		public final String handler;
		public final Object[] args;

		Call(Object peer, String managedType, String handler, Object[] args) {
			this.peer = peer;
			this.managedType = managedType;
			this.handler = handler;
			this.args = args;
		}
	}

	private static final Map<Class<?>, String> managedTypes = new HashMap<Class<?>, String>();
	private static final Map<Class<?>, String[]> methodTables = new HashMap<Class<?>, String[]>();
	private static final List<Call> received = Collections.synchronizedList(new ArrayList<Call>());

	/**
	 * @param methods one line a method: "n_name:JNI signature:handler getter:managed invoker type"
	 */
	public static synchronized void register(String managedType, Class<?> javaClass, String methods) {
		String[] table = methods.split("\n");
		for (String line : table) {
			String[] parts = line.split(":");
			if (!bindNative(javaClass, parts[0], parts[1])) {
				throw new LinkageError("cannot bind " + javaClass.getName() + "." + parts[0] + parts[1]);
			}
		}
		managedTypes.put(javaClass, managedType);
		methodTables.put(javaClass, table);
	}

	public static synchronized String managedTypeOf(Class<?> javaClass) {
		return managedTypes.get(javaClass);
	}

	public static List<Call> received() {
		return received;
	}

	private static native boolean bindNative(Class<?> javaClass, String name, String signature);

	/**
	 * The managed side: called by the native side of each n_ method with the peer and the
	 * arguments. The n_ method is the native frame on the stack; its handler comes from the table.
	 */
	static void invoke(Object peer, Object[] args) {
		String name = null;
		for (StackTraceElement frame : new Throwable().getStackTrace()) {
			if (frame.isNativeMethod()) {
				name = frame.getMethodName();
				break;
			}
		}
		String handler = null;
		for (Class<?> c = peer.getClass(); handler == null && c != null; c = c.getSuperclass()) {
			String[] table;
			synchronized (Runtime.class) {
				table = methodTables.get(c);
			}
			for (int i = 0; table != null && i < table.length; i++) {
				if (table[i].startsWith(name + ":")) {
					handler = table[i].split(":")[2];
				}
			}
		}
		received.add(new Call(peer, TypeManager.managedTypeOf(peer), handler, args));
	}
}
