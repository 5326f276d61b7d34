/**
 * Holds the constant jump delay, 75, computed once by initJumpDelay.
 */
interface JumpTiming 
{
	public static final int jumpDelay = initJumpDelay();

	static int initJumpDelay() 
	{
		return 75;
	}
}
