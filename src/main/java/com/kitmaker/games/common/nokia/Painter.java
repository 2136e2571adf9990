package com.kitmaker.games.common.nokia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Dibuja regiones de imágenes (sprites, fuentes, fondos) sobre la pantalla.
 */
public class Painter {

    /**
     * Dibuja la región (srcX, srcY, width, height) de la imagen en (x, y),
     * recortando con el clip y devolviendo después el clip anterior.
     */
    public void drawRegion(Object g, Image image, int srcX, int srcY, int x, int y, int width, int height) {
        Graphics gfx = (Graphics) g;
        int clipX = gfx.getClipX();
        int clipY = gfx.getClipY();
        int clipW = gfx.getClipWidth();
        int clipH = gfx.getClipHeight();

        gfx.clipRect(x, y, width, height);
        gfx.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        gfx.setClip(clipX, clipY, clipW, clipH);
    }
}
