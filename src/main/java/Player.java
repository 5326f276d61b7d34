/*
 * ==================== Player ====================
 * O jogador: uma Entity com a direção e a ação que as teclas lhe dão
 */
final class Player extends Entity 
{
    /**
     * input is always this same object.
     */
    final Player input = this;   // MenuController lê o código de ação por player.input
    boolean moving = false;      // Uma tecla de direção está apertada
    int facing = 1;              // 0 esquerda, 1 direita

    boolean isHeld() 
    {
        return this.moving;
    }

    // Código de ação: 144 + 2 * ação (0 parado, 1 andando) + direção
    int code() 
    {
        // The code runs from 144 to 147: walking right gives 147 and standing left gives 144.
        return 144 + 2 * (this.moving ? 1 : 0) + this.facing;
    }
}
