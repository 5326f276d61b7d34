/*
 * ==================== Entity ====================
 * Objeto posicionado numa cena: posição e dados do sprite
 */
class Entity 
{
    // ===== ATRIBUTOS =====
    int x;
    int y;
    int[] data = new int[7];   // data[5] índice do sprite, data[6] animação
    Entity target = null;      // Alvo que a entidade segue; nenhuma cena deste jogo o define

    // =============================================================
    // Alguma entidade da cena tem alvo?
    // =============================================================
    static boolean hasTarget() 
    {
        // This scans the shared scene slots rather than this entity; empty slots are skipped.
        for (int i = 0; i < GameCanvas.entities.length; ++i) 
        {
            if (GameCanvas.entities[i] != null && GameCanvas.entities[i].target != null) 
            {
                return true;
            }
        }
        return false;
    }
}
