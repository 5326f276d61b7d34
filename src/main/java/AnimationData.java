import javax.microedition.lcdui.Graphics;

/*
 * ==================== AnimationData ====================
 * Dados de um sprite: frames (caixa e partes) e animações
 * (quadro, duração, dx, dy, flags). Sem arte: cada frame é
 * desenhado como o contorno da sua caixa.
 */
final class AnimationData 
{
    // ===== ATRIBUTOS =====
    private short[][] frames;   // Por frame: caixa x, y, w, h seguida das partes (x, y, w, h cada)
    /**
     * Five bytes per aframe, so getFrameCount is length / 5 and trailing bytes are ignored; for
     * example, 12 bytes give 2 aframes.
     */
    private byte[][] anims;     // Por animação: cinco bytes por quadro (frame, duração, dx, dy, flags)
    private int playing = -1;   // Animação que drawFrameAt faz avançar; -1 nenhuma
    private int current = 0;    // Quadro atual da animação tocada
    private int ticks = 0;      // Ticks já mostrados do quadro atual

    // =============================================================
    // Construtor
    // =============================================================
    AnimationData(short[][] frames, int animationCount) 
    {
        this.frames = frames;
        // Every animation starts empty, so it has 0 aframes and every value reads 0 until
        // setFrameData fills it.
        this.anims = new byte[animationCount][0];
    }

    // ===== CONTAGENS E VALORES DAS ANIMAÇÕES =====
    final int getAnimationCount() 
    {
        return this.anims.length;
    }

    final int getFrameCount(int anim) 
    {
        return this.anims[anim].length / 5;
    }

    // Valor de um quadro da animação; 0 quando o quadro não existe
    private int value(int anim, int aframe, int field) 
    {
        // Out-of-range aframes read as 0, so an empty animation shows frame 0 with duration 0 and
        // no offset.
        if (aframe < 0 || aframe >= this.getFrameCount(anim)) 
        {
            return 0;
        }
        // Java bytes are signed, so values run -128 to 127; dx and dy may be negative, and a
        // duration or flags above 127 reads as negative.
        return this.anims[anim][aframe * 5 + field];
    }

    // Duração do quadro em ticks
    final int getFrameDuration(int anim, int aframe) 
    {
        return this.value(anim, aframe, 1);
    }

    // Índice do frame que o quadro mostra
    final int getFrame(int anim, int aframe) 
    {
        return this.value(anim, aframe, 0);
    }

    final int getDx(int anim, int aframe) 
    {
        return this.value(anim, aframe, 2);
    }

    final int getDy(int anim, int aframe) 
    {
        return this.value(anim, aframe, 3);
    }

    final int getFlags(int anim, int aframe) 
    {
        return this.value(anim, aframe, 4);
    }

    final void fillFrameData(int anim, int aframe, int[] buffer, int at) 
    {
        for (int i = 0; i < 5; ++i) 
        {
            buffer[at + i] = this.value(anim, aframe, i);
        }
    }

    final void setFrameData(int anim, byte[] data) 
    {
        this.anims[anim] = data;
    }

    // ===== MEDIDAS DOS FRAMES =====
    final int getWidth(int anim) 
    {
        // The size comes from the frame of aframe 0.
        return this.frameWidth(this.getFrame(anim, 0));
    }

    final int getHeight(int anim) 
    {
        return this.frameHeight(this.getFrame(anim, 0));
    }

    final int frameWidth(int frame) 
    {
        return this.frames[frame][2];
    }

    final int frameHeight(int frame) 
    {
        return this.frames[frame][3];
    }

    // Número de partes do frame
    final int partCount(int frame) 
    {
        // The frame holds four box values and then four values per part; a length of 12 gives 2
        // parts.
        return (this.frames[frame].length - 4) / 4;
    }

    // Parte do frame como x, y, w, h em out[at..at+3]
    final void fillOffset(int frame, int part, int[] out, int at) 
    {
        this.copy(frame, 4 + part * 4, out, at);
    }

    // Copia quatro valores do frame, a partir de from, para out[at..at+3]
    private void copy(int frame, int from, int[] out, int at) 
    {
        for (int i = 0; i < 4; ++i) 
        {
            out[at + i] = this.frames[frame][from + i];
        }
    }

    // Parte do frame de um quadro, espelhada por flip
    final void computeFrameBounds(int anim, int aframe, int part, int[] out, int flip) 
    {
        this.fillOffset(this.getFrame(anim, aframe), part, out, 0);
        // Only the mirror bits reach the part; the quarter-turn bit 4 is dropped.
        transform(out, flip & 3);
    }

    // Cantos x1, y1, x2, y2 da caixa do frame desenhado em (x, y)
    final void fillBounds(int[] out, int frame, int x, int y, int flip) 
    {
        // The box becomes corners after the transform: box (-10, -20, 20, 40) drawn at (100, 200)
        // gives (90, 180, 110, 220).
        this.copy(frame, 0, out, 0);
        transform(out, flip);
        out[0] += x;
        out[1] += y;
        out[2] += out[0];
        out[3] += out[1];
    }

    // Cantos da caixa de um quadro desenhado em (x, y), com o seu deslocamento e flags
    final void computeBounds(int[] out, int anim, int aframe, int x, int y, int flip) 
    {
        int dx = this.getDx(anim, aframe);
        int dy = this.getDy(anim, aframe);
        // Mirroring also negates the aframe offset. The aframe flags are XORed with flip, so a
        // mirrored aframe drawn mirrored comes out unmirrored.
        this.fillBounds(out, this.getFrame(anim, aframe), x + ((flip & 1) != 0 ? -dx : dx), y + ((flip & 2) != 0 ? -dy : dy), flip ^ this.getFlags(anim, aframe));
    }

    // Gira um quarto de volta (flag 4: (x, y) vira (-y, x)) e espelha em x (1) e y (2) o retângulo x, y, w, h
    private static void transform(int[] r, int flags) 
    {
        // The rotation runs before the mirrors. For example, (2, 3, 4, 5) turns into (-8, 2, 5,
        // 4).
        if ((flags & 4) != 0) 
        {
            int x = r[0];
            r[0] = -(r[1] + r[3]);
            r[1] = x;
            int w = r[2];
            r[2] = r[3];
            r[3] = w;
        }
        // Mirroring keeps the span on the other side of 0: x 2..6 becomes -6..-2.
        if ((flags & 1) != 0) 
        {
            r[0] = -r[0] - r[2];
        }
        if ((flags & 2) != 0) 
        {
            r[1] = -r[1] - r[3];
        }
    }

    // ===== REPRODUÇÃO E DESENHO =====
    final void play(int anim) 
    {
        this.playing = anim;
        this.setFrame(0);
    }

    final void setFrame(int aframe) 
    {
        this.current = aframe;
        this.ticks = 0;
    }

    // Desenha a animação em (x + hx, y + hy): a tocada no quadro atual, que avança pela duração; as outras no primeiro quadro
    final void drawFrameAt(Graphics g, int anim, int x, int y, int anchor, int hx, int hy) 
    {
        // Only the playing animation keeps progress; any other animation always shows aframe 0.
        if (anim != this.playing) 
        {
            this.drawFrame(g, anim, 0, x + hx, y + hy, anchor);
            return;
        }
        this.drawFrame(g, anim, this.current, x + hx, y + hy, anchor);
        // Ticks are counted after drawing, so an aframe shows for its duration in draws; a
        // duration of 0 or 1 advances on every draw.
        if (++this.ticks >= this.getFrameDuration(anim, this.current)) 
        {
            this.ticks = 0;
            // The playing animation needs at least one aframe, or the modulo throws
            // ArithmeticException.
            this.current = (this.current + 1) % this.getFrameCount(anim);
        }
    }

    // Desenha um quadro como o contorno da caixa do seu frame (não há arte); anchor é sempre canto superior esquerdo
    final void drawFrame(Graphics g, int anim, int aframe, int x, int y, int anchor) 
    {
        int[] box = new int[4];
        this.computeBounds(box, anim, aframe, x, y, 0);
        // drawRect covers width + 1 pixels, so the -1 keeps the outline inside the corners.
        g.drawRect(box[0], box[1], box[2] - box[0] - 1, box[3] - box[1] - 1);
    }
}
