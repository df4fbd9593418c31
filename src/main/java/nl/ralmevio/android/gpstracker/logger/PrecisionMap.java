/*
 * Maps recording precision names to integer indices, falling back to the "global" index for null
 * or unknown names.
 */
package nl.ralmevio.android.gpstracker.logger;

import java.util.HashMap;
import java.util.Map;

/** class used to store track recording precision
 */
public class PrecisionMap {
	
	/**
	 * Must remain a key of precisionMap, since fallback lookups unbox its value.
	 */
	static final String DEFAULT_PRECISION = "global";
	
	static final Map<String, Integer> precisionMap = new HashMap<String, Integer>();
	
	static {
		precisionMap.put("fine", 1);
		precisionMap.put("normal", 2);
		precisionMap.put("coarse", 3);
		precisionMap.put("global", 4);
	}

	/**
	 * For example "coarse" yields 3, while null or "medium" yields 4.
	 */
	public static int nameToPrecisionIndex(String precisionName) {
		if(precisionName == null) {
			return precisionMap.get(DEFAULT_PRECISION);
		}
		if(precisionMap.containsKey(precisionName)) {
			return precisionMap.get(precisionName);
		} else {
			return precisionMap.get(DEFAULT_PRECISION);
		}
	}
}
