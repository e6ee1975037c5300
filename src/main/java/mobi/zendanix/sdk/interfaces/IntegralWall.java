/*
 * Implemented by the app that shows the integral wall: it is handed the points a download earned.
 */
package mobi.zendanix.sdk.interfaces;

public interface IntegralWall {
	public boolean getUpdatePoint(int point);
}
