/*
 * Calls update on each registered TransactionListener, in the order they were added, when
 * updateTransaction runs.
 */
package baseClasses;

import java.util.ArrayList;

public class TransactionEvent 
{	
	ArrayList<TransactionListener> listenerList = new ArrayList<TransactionListener>();
	
	public void addListener(TransactionListener updateListener)
	{
		// Duplicates are kept, so a listener added twice is called twice.
		listenerList.add(updateListener);
	}
	
	public void removeListener(TransactionListener updateListener)
	{
		listenerList.remove(updateListener);
	}
	
	public void updateTransaction()
	{
		for(TransactionListener l : listenerList)
			l.update();
	}
}
