/*
 * Declares a callback that receives a list of package-name strings and returns a boolean.
 */
package mobi.zendanix.sdk.interfaces;

import java.util.List;

public interface  OnFinishPackageNameListener {
	public boolean getPackageNames(List<String> packages);
}
