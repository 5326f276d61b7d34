/**
 * Holds the constant turn delay, 45, computed once by initTurnDelay.
 */
interface TurnTiming 
{
	public static final int turnDelay = initTurnDelay();

	static int initTurnDelay() 
	{
		return 45;
	}
}
