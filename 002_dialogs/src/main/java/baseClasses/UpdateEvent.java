/*
 * Calls update on each registered UpdateListener, in the order they were added.
 */
package baseClasses;

import java.util.ArrayList;

public class UpdateEvent 
{	
	ArrayList<UpdateListener> listenerList = new ArrayList<UpdateListener>();
	
	public void addListener(UpdateListener l)
	{
		listenerList.add(l);
	}
	
	public void removeListener(UpdateListener l)
	{
		// Null or unregistered listeners are ignored; one call removes only the first match.
		if(l != null)
		{
			if(listenerList.contains(l))
				listenerList.remove(l);
		}
	}
	
	public void update()
	{
		for(UpdateListener l : listenerList)
		{
			l.update();
		}
	}
}
