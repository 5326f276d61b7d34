/*
 * Wraps an AnimationData object and forwards frame queries and drawing to it, adding a visibility
 * gate and per-animation playback state. When visible is false the paint methods and fillFrameData
 * do nothing and getTotalDuration returns -1. animateAndPaint keeps a current frame and tick
 * counter per animation in arrays sized lazily from the animation count, so animation must be set
 * before its first call. computeBounds turns a frame part's box into edges with the frame offset,
 * flip flags and axis swap applied.
 */
import javax.microedition.lcdui.Graphics;

/*
 * ==================== Sprite ====================
 * Encapsula os dados de animação e o desenho dos frames
 */
final class Sprite 
{
    // ===== ATRIBUTOS =====
    int hitWidth = 100;
    int hitHeight = 100;
    public AnimationData animation = null;  // Dados de animação/frames
    public boolean visible = true;   // Visibilidade do sprite
    /**
     * Both arrays are indexed by animation and stay null until animateAndPaint first runs.
     */
    int[] frameIndex = null;         // Índices de frame atual de cada animação
    int[] frameTicks = null;         // Ticks acumulados para cada animação
    
    // ===== MÉTODOS DE RENDERIZAÇÃO =====
    final void setFrame(int frameIndex) 
    {
        this.animation.setFrame(frameIndex);
    }
    
    final void loadFrameData(int animIndex, byte[] data) 
    {
        this.animation.setFrameData(animIndex, data);
    }
    
    final void play(int animIndex) 
    {
        // When this sprite sits in slot 3 of GameCanvas.spriteSlots, the requested animation is
        // replaced by -1 before play.
        if (this == GameCanvas.spriteSlots[3]) 
        {
            animIndex = -1;
        }
        this.animation.play(animIndex);
    }
    
    final int getTotalDuration(int animIndex) 
    {
        // Verificar se sprite é visível
        if (!this.visible) 
        {
            // -1 marks an invisible sprite; a visible one sums its frame durations, so frames of
            // 3, 5 and 2 give 10.
            return -1;
        }
        int totalDuration = 0;
        int frameCount = this.getFrameCount(animIndex);
        // Somar as durações de todos os frames
        for (int i = 0; i < frameCount; ++i) 
        {
            totalDuration += this.getFrameDuration(animIndex, i);
        }
        return totalDuration;
    }
    
    final int getFrameDuration(int animIndex, int frameIndex) 
    {
        // Out-of-range animation indexes give 0 without reaching AnimationData; the frame index is
        // not checked here.
        if (!this.isValidIndex(animIndex)) 
        {
            return 0;
        }
        return this.animation.getFrameDuration(animIndex, frameIndex);
    }
    
    final int getFrameCount(int animIndex) 
    {
        return this.animation.getFrameCount(animIndex);
    }
    
    final int getFrameWidth(int animIndex) 
    {
        return this.animation.getWidth(animIndex);
    }
    
    final int getFrameHeight(int animIndex) 
    {
        return this.animation.getHeight(animIndex);
    }
    
    private boolean isValidIndex(int animIndex) 
    {
        return animIndex >= 0 && animIndex < this.animation.getAnimationCount();
    }
    
    final int getFrame(int animIndex, int frameIndex) 
    {
        return this.animation.getFrame(animIndex, frameIndex);
    }
    
    final void computeBounds(int[] bounds, int animIndex, int frameIndex, int partIndex, int flipFlags) 
    {
        // Validar índice
        if (!this.isValidIndex(animIndex)) 
        {
            return;
        }
        // Obter o número de partes do frame
        int frame = this.animation.getFrame(animIndex, frameIndex);
        int partCount = this.animation.partCount(frame);
        // A frame with no part partIndex gets zeroed bounds, so callers get an empty box.
        if (partCount <= partIndex) 
        {
            for (int i = 0; i < 4; ++i) 
            {
                bounds[i] = 0;
            }
            return;
        }
        if (partIndex != -1) 
        {
            this.animation.computeFrameBounds(animIndex, frameIndex, partIndex, bounds, flipFlags);
            // The part box arrives as x, y, width, height; the code below turns it into left, top,
            // right, bottom edges.
            int x1 = bounds[0];
            int y1 = bounds[1];
            int x2 = bounds[2];
            int y2 = bounds[3];
            int frameFlags = this.animation.getFlags(animIndex, frameIndex);
            int offsetX = this.animation.getDx(animIndex, frameIndex);
            int offsetY = this.animation.getDy(animIndex, frameIndex);
            // Flip bit 1 negates the X offset and bit 2 the Y offset.
            if ((flipFlags & 1) != 0) 
            {
                offsetX = -offsetX;
            }
            if ((flipFlags & 2) != 0) 
            {
                offsetY = -offsetY;
            }
            // Frame flag 4 first builds edges, then swaps axes so (left, top, right, bottom)
            // becomes (-bottom, left, -top, right); x 2, y 3, width 4, height 5 gives (2,3,6,8)
            // then (-8,2,-3,6).
            if ((frameFlags & 4) != 0) 
            {
                bounds[0] = x1;
                bounds[2] = x1 + x2;
                bounds[1] = y1;
                bounds[3] = y1 + y2;
                int temp = bounds[3];
                bounds[3] = bounds[2];
                bounds[2] = -bounds[1];
                bounds[1] = bounds[0];
                bounds[0] = -temp;
                // Reflecting about x1 reduces to left = -right and right = -left, so (-8,2,-3,6)
                // becomes (3,2,8,6) and left stays the smaller edge.
                if ((flipFlags & 1) != 0) 
                {
                    int tempX = bounds[0];
                    bounds[0] = -(bounds[2] - x1) - x1;
                    bounds[2] = -(tempX - x1) - x1;
                }
                // The vertical flip does the same with the Y edges: top = -bottom, bottom = -top.
                if ((flipFlags & 2) != 0) 
                {
                    int tempY = bounds[1];
                    bounds[1] = -(bounds[3] - y1) - y1;
                    bounds[3] = -(tempY - y1) - y1;
                }
                // Offsets are added after the swap and flips, so they shift the final box without
                // being rotated.
                bounds[0] += offsetX;
                bounds[2] += offsetX;
                bounds[1] += offsetY;
                bounds[3] += offsetY;
            }
            else 
            {
                // Without flag 4 the edges are the box plus the offset: x 2, width 4, offsetX 10
                // gives left 12, right 16.
                bounds[0] = x1 + offsetX;
                bounds[2] = x1 + x2 + offsetX;
                bounds[1] = y1 + offsetY;
                bounds[3] = y1 + y2 + offsetY;
            }
        }
        else 
        {
            // partIndex -1 means the full frame bounds, with no per-object box.
            this.animation.computeBounds(bounds, animIndex, frameIndex, 0, 0, flipFlags);
        }
    }
    
    final void fillFrameData(int[] buffer, int animIndex, int frameIndex, int offset) 
    {
        // Verificar se sprite é visível
        if (this.visible) 
        {
            this.animation.fillFrameData(animIndex, frameIndex, buffer, offset);
        }
    }
    
    final void paintAt(Graphics g, int animIndex, int x, int y, int anchor, int deltaX, int deltaY) 
    {
        // Verificar se sprite é visível
        if (this.visible) 
        {
            // The delta is subtracted from the position, so a positive deltaX moves the drawing
            // left.
            this.animation.drawFrameAt(g, animIndex, x - deltaX, y - deltaY, anchor, 0, 0);
        }
    }
    
    final void paintFrame(Graphics g, int animIndex, int frameIndex, int x, int y, int anchor, int deltaX, int deltaY) 
    {
        // Verificar se sprite é visível
        if (this.visible) 
        {
            this.animation.drawFrame(g, animIndex, frameIndex, x - deltaX, y - deltaY, anchor);
        }
    }
    
    final void animateAndPaint(Graphics g, int animIndex, boolean loop, int x, int y, int frameSkip) 
    {
        // valida índice
        if (!this.isValidIndex(animIndex)) 
        {
            return;
        }

        // inicializa contadores na primeira vez
        if (this.frameIndex == null) 
        {
            int count = this.animation.getAnimationCount();
            this.frameIndex = new int[count];
            this.frameTicks = new int[count];
        }

        // contador negativo: sai sem animar
        if (this.frameTicks[animIndex] < 0) 
        {
            // A negative tick count stops both advancing and drawing for this animation.
            return;
        }
        
        // obter duração do frame atual
        int duration = this.getFrameDuration(animIndex, this.frameIndex[animIndex]);
        if (duration == 0) 
        {
            return;
        }
        
        // avançar tick ou mudar frame
        if (this.frameTicks[animIndex]++ >= duration) 
        {
            this.frameTicks[animIndex] = 1;
            ++this.frameIndex[animIndex];
            
            // verificar se terminou ciclo
            if (this.frameIndex[animIndex] >= this.getFrameCount(animIndex)) 
            {
                // volta ao primeiro frame
                this.frameIndex[animIndex] = 0;
            }
        }
        
        // desenhar frame atual
        this.paintFrame(g, animIndex, this.frameIndex[animIndex], x, y, 0, 0, 0);
    }
}
