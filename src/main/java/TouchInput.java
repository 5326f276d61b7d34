/*
 * ==================== TouchInput ====================
 * Estado do dedo na tela, alimentado pelo MenuController
 */
final class TouchInput 
{
    private static boolean down = false;       // Dedo na tela
    private static boolean released = false;   // Um toque terminou desde o último hold

    static void hold(int x, int y) 
    {
        // A new hold clears released, so wasReleased reports only a touch that ended after it.
        down = true;
        released = false;
    }

    static void drag(int x, int y) 
    {
        down = true;
    }

    static void press(int x, int y) 
    {
        // press ends the touch, and drag never changes released.
        down = false;
        released = true;
    }

    static boolean isDown() 
    {
        return down;
    }

    static boolean wasReleased() 
    {
        return released;
    }
}
