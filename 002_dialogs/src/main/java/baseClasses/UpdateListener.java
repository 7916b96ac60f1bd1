/*
 * Callback that UpdateEvent.update invokes on each registered listener.
 */
package baseClasses;

public interface UpdateListener 
{
	public void update();
}
