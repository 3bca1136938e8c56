/*
 * Declares an empty public class with no fields or methods.
 */
package bf.cloud.android.modules.bfp2p;

public class BfP2pVersion{
	
}
