package prom;

import java.util.Arrays;
import java.util.List;

/**
 * The packages that get the boot-time notification, and those of them that also show an AdMob
 * interstitial (the spm list).
 */
public class Chck {
	static final List<String> notiList = Arrays.asList("strange.xrayscanner");
	static final List<String> spmList = Arrays.asList("strange.xrayscanner");

	public static boolean isNotiOnList(String packageName) {
		return notiList.contains(packageName);
	}

	public static boolean isOnSpmList(String packageName) {
		return spmList.contains(packageName);
	}
}
