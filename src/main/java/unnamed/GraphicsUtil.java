package unnamed;

import com.kitmaker.games.common.nokia.Painter;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utilidades estáticas: carga de imágenes, números aleatorios, texto con
 * saltos de línea y teclas del teléfono.
 */
public final class GraphicsUtil {
    private static final Random random = new Random();

    private GraphicsUtil() {
    }

    /** Carga una imagen de los recursos; {@code null} si falla. */
    public static Image loadImage(String path) {
        Image robject = null;
        try {
            robject = Image.createImage(path);
        } catch (Exception e) {
        }
        return robject;
    }

    /** Entero aleatorio entre {@code min} y {@code max}, ambos incluidos. */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static void collectGarbage() {
        System.gc();
    }

    public static void flushCache() {
        System.gc();
    }

    /**
     * Parte el texto por los espacios en líneas de ancho no mayor que
     * {@code width} (una sola línea si {@code wrap} es false) y, si {@code g} no
     * es null, las dibuja con {@code color}, centradas en el ancho si
     * {@code center}. Ninguna llamada pasa fuente bitmap: se usa {@code font}.
     *
     * @return la coordenada Y bajo la última línea
     */
    public static int drawText(Graphics g, Painter painter, String text, int x, int y, int width,
            BitmapFont bitmapFont, Font font, boolean center, boolean wrap, int color) {
        if (g != null) {
            g.setFont(font);
            g.setColor(color);
        }

        int start = 0;
        int length = text.length();
        while (start < length) {
            int end = length;
            if (wrap) {
                // The longest run of words that fits; a longer single word takes a line of its own
                int space = text.indexOf(' ', start);
                end = space == -1 ? length : space;
                while (end < length) {
                    int next = text.indexOf(' ', end + 1);
                    if (next == -1) {
                        next = length;
                    }
                    if (font.substringWidth(text, start, next - start) > width) {
                        break;
                    }
                    end = next;
                }
            }

            if (g != null) {
                int lineX = x;
                if (center) {
                    lineX += (width - font.substringWidth(text, start, end - start)) / 2;
                }
                g.drawSubstring(text, start, end - start, lineX, y, Graphics.TOP | Graphics.LEFT);
            }
            y += font.getHeight();
            start = end + 1;
        }

        return y;
    }

    /** Tecla de confirmación: la tecla de función izquierda. */
    public static boolean isConfirm(int code, int action) {
        return code == FullCanvas.KEY_SOFTKEY1;
    }

    /** Tecla de cancelación: la tecla de función derecha. */
    public static boolean isCancel(int code, int action) {
        return code == FullCanvas.KEY_SOFTKEY2;
    }

    /** Tecla central de selección. */
    public static boolean isSelectKey(int code, int action) {
        return code == FullCanvas.KEY_SOFTKEY3;
    }
}
