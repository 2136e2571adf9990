package unnamed;

/**
 * Datos fijos del juego: rutas de imágenes, tablas y los textos de los menús.
 */
public final class Assets {

    private Assets() {
    }

    /** Imagen de presentación, según {@code bgStyle}. */
    public static final String[] backgroundPaths = { "/logo.png" };

    /** Imágenes de fondo superpuestas; la 1 es la de la introducción. */
    public static final String[] overlayPaths = { null, "/presentacion.png" };

    /** Fondos del salón, uno tras otro: más ancho que la pantalla. */
    public static final String[] phoneRoomBackground = { "/salon_01.png", "/salon_02.png" };

    /** Fondo del pasillo. */
    public static final String corridorBackground = "/pasillo_fondo.png";

    /** sin(i * 6 grados) * 1000000: un cuarto de la esfera del reloj. */
    public static final int[] clockValues = { 0, 104528, 207912, 309017, 406737, 500000, 587785,
            669131, 743145, 809017, 866025, 913545, 951057, 978148, 994522 };

    /** Caracteres de cada tecla 0-9 al escribir; el último solo si se mantiene pulsada. */
    public static final char[][] labels = { "0".toCharArray(), "1".toCharArray(),
            "abc2".toCharArray(), "def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(),
            "mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(), "wxyz9".toCharArray() };

    /** Textos de la leyenda de pausa. */
    public static final short[] labelIds = { 159, 160, 161, 162 };

    /** Textos de las opciones de cada menú (subState 0-7). */
    public static final short[][] optionIds = {
            { 36, 37, 38 },             // jugar, opciones, salir
            { 39, 40, 41, 42 },         // récords, ayuda, acerca de, más
            { 43, 44 },                 // continuar, nueva partida
            { 45, 47 },                 // no, sí (¿sobrescribir la partida?)
            { 48, 63 },                 // jugar otra vez, menú principal
            {},                         // sin uso
            { 151, 152, 153, 154, 155 }, // los cinco platos
            { 156, 157, 158 } };        // pasillo, armario, salir fuera
}
