/**
 * Holds the constant fire delay, 75, computed once by initFireDelay.
 */
interface FireTiming 
{
	public static final int fireDelay = initFireDelay();

	static int initFireDelay() 
	{
		return 75;
	}
}
