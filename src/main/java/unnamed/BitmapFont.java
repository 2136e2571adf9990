package unnamed;

import com.kitmaker.games.common.nokia.Painter;

import javax.microedition.lcdui.Image;

/**
 * Fuente bitmap: recorta caracteres de una imagen combinada y los dibuja.
 * 
 * <p>
 * Una imagen grande se divide en caracteres de igual tamaño,
 * organizados en una grilla.
 * </p>
 * 
 * <p>
 * Características:
 * </p>
 * <ul>
 * <li>Ancho fijo por carácter</li>
 * <li>Alto fijo por carácter</li>
 * <li>Mapeo mediante búsqueda en un string (charset)</li>
 * </ul>
 */
public final class BitmapFont {
    /** Imagen contenedora de todos los caracteres */
    private Image image;
    /** Conjunto indicador: qué caracteres están en qué orden */
    private String charset;
    /** Ancho de cada carácter en píxeles */
    public short charWidth;
    /** Altura de cada carácter en píxeles */
    public short charHeight;
    /** Separación entre caracteres en píxeles */
    private short spacing;
    /** Número de columnas en la grilla de caracteres */
    private short columns;

    /**
     * @param image      imagen con la grilla de caracteres
     * @param charset    caracteres en el orden de la grilla
     * @param charWidth  ancho de cada carácter
     * @param charHeight alto de cada carácter
     * @param spacing    separación entre caracteres
     */
    public BitmapFont(Image image, String charset, short charWidth, short charHeight, short spacing) {
        this.image = image;
        this.charset = charset;
        this.charWidth = charWidth;
        this.charHeight = charHeight;
        this.spacing = spacing;
        // Whole characters per grid row; pixels left over at the right edge are never used.
        // Example: a 100 px wide image with 12 px characters gives 8 columns. A charWidth of 0
        // throws ArithmeticException.
        columns = (short) (image.getWidth() / charWidth);
    }

    /**
     * Dibuja una cadena de texto usando la fuente bitmap.
     * 
     * <p>
     * Para cada carácter, calcula su posición en la grilla de la imagen
     * y llama a {@code drawRegion()} para recortar y dibujar.
     * Los caracteres que no están en el charset solo avanzan la posición.
     * </p>
     * 
     * @param g       Objeto gráfico destino
     * @param manager Gestor gráfico
     * @param x       Posición X de inicio del texto
     * @param y       Posición Y de inicio del texto
     * @param text    Cadena de texto a renderizar
     */
    public final void drawText(Object g, Painter manager, int x, int y, String text) {
        int dep = text.length();

        for (int i = 0; i < dep; i++) {
            int charIndex = this.charset.indexOf(text.charAt(i));

            // Grid cell from the charset position: with 8 columns, index 19 is column 3, row 2,
            // cut from (3*charWidth, 2*charHeight).
            int tC = charIndex % this.columns;
            int fC = charIndex / this.columns;

            // Characters missing from the charset draw nothing but still advance x below.
            if (charIndex != -1) {
                manager.drawRegion(g, this.image, (this.charWidth * tC),
                        (this.charHeight * fC), x, y, this.charWidth, this.charHeight);
            }
            // Spacing shortens the step, so neighbouring glyphs overlap by spacing pixels: 12 px
            // wide with spacing 2 advances 10.
            x += this.charWidth - this.spacing;
        }

    }

    /**
     * Calcula el ancho total que ocuparía una cadena con esta fuente.
     * 
     * <p>
     * Útil para centrar o justificar texto.
     * </p>
     * 
     * @param text Cadena a medir
     * @return Ancho estimado en píxeles
     */
    public final int measureText(String text) {
        // Same step as drawText, so "abc" with width 12 and spacing 2 measures 30.
        return (this.charWidth - this.spacing) * text.length();
    }

}
