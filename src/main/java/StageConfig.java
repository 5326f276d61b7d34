/**
 * Holds a tile size of 15, a mute flag, and a three-row table of eight values per stage.
 */
final class StageConfig 
{
    static final int tileSize = 15;
    public static boolean soundMuted = false;
    
    // ===== TABELA POR ETAPA =====
    static int stageSpawnTable[][] = 
    {
        // Etapa 0
        { 5, 10, 10, 15, 15, 25, 15, 25 },
        // Etapa 1
        { 25, 35, 40, 50, 65, 85, 65, 85 },
        // Etapa 2
        { 100, 120, 120, 140, 140, 160, 140, 160 }
    };
}
