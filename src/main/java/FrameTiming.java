/**
 * Holds the constant frame delay, 15, computed once by initFrameDelay.
 */
interface FrameTiming 
{
	public static final int frameDelay = initFrameDelay();

	static int initFrameDelay() 
	{
		return 15;
	}
}
