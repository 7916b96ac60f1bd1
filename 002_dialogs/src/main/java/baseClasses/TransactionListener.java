package baseClasses;

/**
 * This interface allows a program to be notified of
 * transaction changes.
 */
public interface TransactionListener 
{
	/**
	 * Called once per registration by TransactionEvent.updateTransaction.
	 */
	public void update();
}
