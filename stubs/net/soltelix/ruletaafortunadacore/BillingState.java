// Stand-in for what the app store's billing reports: billing is supported and nothing is paid
// for. Only a test's own call may mark an item owned.
package net.soltelix.ruletaafortunadacore;

import java.util.HashMap;
import java.util.Map;

public class BillingState {
	public static boolean billingSupported = true;
	public static Map<String, Boolean> ownedItems = new HashMap<>(Map.of("ads_removal", false));
}
