package unnamed;

import com.kitmaker.games.common.nokia.Painter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Conjunto de sprites: cada hoja es una imagen dividida en una grilla de
 * celdas iguales, y cada animación de una hoja es una serie de celdas seguidas.
 */
public final class SpriteSet {
    /** Imágenes de las hojas. */
    private Image[] sheets;
    /** Columnas y filas de la grilla de cada hoja. */
    private short[][] grid;
    /** Por hoja y animación: primera celda y número de celdas. */
    private short[][][] animations;

    /**
     * @param sheets          imágenes de las hojas
     * @param grid            columnas y filas de cada hoja
     * @param animationCounts número de animaciones de cada hoja
     */
    public SpriteSet(Image[] sheets, short[][] grid, byte[] animationCounts) {
        this.sheets = sheets;
        this.grid = grid;
        animations = new short[sheets.length][][];
        for (int i = 0; i < sheets.length; i++) {
            // Each animation is {firstCell, cellCount}, zero until addFrame sets it.
            animations[i] = new short[animationCounts[i]][2];
        }
    }

    /** Define una animación de una hoja: {@code cellCount} celdas desde {@code firstCell}. */
    public final void addFrame(short sheet, short animation, short firstCell, short cellCount, byte delay) {
        animations[sheet][animation][0] = firstCell;
        animations[sheet][animation][1] = cellCount;
    }

    /** Dibuja el fotograma {@code frame} de una animación en (x, y), transformado según {@code flags}. */
    public final void draw(Graphics g, Painter painter, short x, short y, short sheet, short animation,
            short frame, byte flags) {
        // Cells are numbered row by row across the sheet. Example: 4 columns of 32×40 cells, cell
        // 6 is column 2, row 1, source (64, 40).
        int cell = animations[sheet][animation][0] + frame;
        int w = getWidth(sheet);
        int h = getHeight(sheet);
        int srcX = (cell % grid[sheet][0]) * w;
        int srcY = (cell / grid[sheet][0]) * h;

        // Only untransformed cells go through the painter; any transform uses Graphics.drawRegion,
        // anchored top-left.
        if (flags == 0) {
            painter.drawRegion(g, sheets[sheet], srcX, srcY, x, y, w, h);
        } else {
            // flags: la transformación de la celda (Sprite.TRANS_MIRROR, TRANS_ROT90...)
            g.drawRegion(sheets[sheet], srcX, srcY, w, h, flags, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Ancho de una celda de la hoja. */
    public final short getWidth(short sheet) {
        // Integer division: a sheet width that is not a multiple of the column count loses the
        // remainder.
        return (short) (sheets[sheet].getWidth() / grid[sheet][0]);
    }

    /** Alto de una celda de la hoja. */
    public final short getHeight(short sheet) {
        return (short) (sheets[sheet].getHeight() / grid[sheet][1]);
    }

    /** Número de fotogramas de una animación. */
    public final short getFrameCount(short sheet, short animation) {
        return animations[sheet][animation][1];
    }

    public final void release() {
        sheets = null;
        grid = null;
        animations = null;
    }
}
