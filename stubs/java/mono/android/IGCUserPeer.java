/*
 * STAND-IN for the Mono (Xamarin.Android) host's peer interface: a Java object whose managed peer
 * lives in the Mono runtime (which can't run here; see Runtime in this folder).
 */
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
