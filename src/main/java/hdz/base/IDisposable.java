/*
 * Declares a single no-argument dispose method for releasing resources.
 */
package hdz.base;

public interface IDisposable {
	public void dispose();
}
