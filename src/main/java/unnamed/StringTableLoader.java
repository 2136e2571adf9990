package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Carga tablas de cadenas desde un stream de texto plano o desde un stream
 * en el que cada línea es una lista de bytes en decimal separados por comas.
 *
 * <p>Internamente almacena un array de cadenas indexado por enteros.
 * Las cadenas se acceden por índice mediante {@link #getString(int)}.</p>
 *
 * <p>Formatos soportados:</p>
 * <ul>
 *   <li><b>Texto</b>: filas separadas por {@code \n}; cada fila no vacía se almacena
 *       como una sola entrada en el array. Las líneas vacías dejan un índice {@code null}.</li>
 *   <li><b>Bytes</b>: cada fila es {@code byte0,byte1,...} y se decodifica en UTF-8.</li>
 * </ul>
 *
 * <p>Tras una llamada a {@link #load(InputStream,InputStream,int,int)} el array
 * tiene exactamente {@code rows} posiciones; las posiciones no asignadas
 * permanecen como {@code null}.</p>
 */
public final class StringTableLoader {

    /** Array de cadenas indexado por posición; contiene {@code null} en los índices sin asignar. */
    private String[] strings;

    /**
     * Carga una tabla de cadenas.
     *
     * <p>Lee exactamente {@code rows} filas del stream: la fila {@code i}-ésima
     * se almacena en el índice {@code i}. Las líneas vacías se almacenan como
     * {@code null}.</p>
     *
     * @param textStream  stream de texto plano, o {@code null} si se usa {@code binaryData}
     * @param binaryData  stream cuyas líneas son bytes en decimal separados por comas,
     *                    decodificados después en UTF-8
     * @param lineBuffer  tamaño en chars del buffer interno de lectura por línea;
     *                    el buffer de bytes tendrá {@code lineBuffer / 2} elementos
     * @param rows        número de filas a leer (igual al tamaño del array interno resultante)
     * @return {@code true} si se cargó sin errores de E/S, {@code false} si hubo error
     */
    public final boolean load(InputStream textStream, InputStream binaryData,
                               int lineBuffer, int rows) {
        boolean robject = true;

        // A non-null textStream wins; binaryData is then never read.
        if (textStream != null) {

            InputStreamReader lip = null;
            try {
                // No charset is given, so text is decoded with the platform default; the byte
                // format below always decodes as UTF-8.
                lip = new InputStreamReader(textStream);

                char[] chars = new char[lineBuffer];
                // Replaced before reading, so earlier contents are lost even if reading then
                // fails. After an IOException the array keeps the rows read so far and null after
                // them.
                strings = new String[rows];

                for (int i = 0; i < rows; i++) {
                    // A stream with fewer lines than rows leaves the tail null, since readLine
                    // returns null at end of stream.
                    strings[i] = readLine(lip, chars);
                }
            } catch (IOException e) {
                robject = false;
            } finally {
                try {
                    // Close failures are swallowed and do not change the result.
                    lip.close();
                } catch (Exception e2) {
                }
            }
        } else {

            InputStreamReader lip = null;
            try {
                lip = new InputStreamReader(binaryData);

                char[] chars = new char[lineBuffer];
                // For an even lineBuffer every line that fits in chars also fits here: n values
                // need at least 2n-1 characters, as "1,2,3" needs 5 for 3.
                byte[] bytes = new byte[lineBuffer / 2];
                strings = new String[rows];
                String token;

                for (int i = 0; i < rows; i++) {
                    token = readLine(lip, chars);
                    if (token != null) {
                        int j = 0, posicion = -1, siguiente;
                        String campo;
                        boolean ultimo = false;
                        while (ultimo == false) {
                            if (j > 0) {
                                // posicion is the comma before the current value, -1 for the
                                // first. For "12,-3,40" the values are cut at [0,2), [3,5) and
                                // [6,8).
                                posicion = token.indexOf(',', posicion + 1);
                            }

                            siguiente = token.indexOf(',', posicion + 1);

                            if (siguiente == -1) {
                                ultimo = true;
                                campo = token.substring(posicion + 1, token.length());
                            } else {
                                campo = token.substring(posicion + 1, siguiente);
                            }

                            // Each value must be a plain decimal in -128..127 with no spaces.
                            // Anything else throws NumberFormatException, which is not an
                            // IOException and leaves load. UTF-8 bytes above 127 are written as
                            // negatives, such as 0xC3 as -61.
                            bytes[j++] = Byte.parseByte(campo);
                        }
                        // Only the j parsed bytes are decoded.
                        byte[] dataArray = new byte[j];
                        System.arraycopy(bytes, 0, dataArray, 0, j);
                        // UnsupportedEncodingException is an IOException, so it would make load
                        // return false.
                        strings[i] = new String(dataArray, "UTF-8");
                    } else {
                        strings[i] = null;
                    }
                }
            } catch (IOException e) {
                robject = false;
            } finally {
                try {
                    lip.close();
                } catch (Exception e2) {
                }
            }
        }

        return robject;
    }

    /**
     * Lee una línea completa del lector. Lee carácter a carácter
     * hasta encontrar {@code \n} o EOF, ignorando los {@code \r}.
     * Devuelve {@code null} si la línea estaba vacía.
     *
     * @param lip   lector de caracteres
     * @param chars buffer de caracteres para acumular
     * @return la línea leída, o {@code null} si estaba vacía o no cabía en el buffer
     * @throws IOException si falla la lectura del stream
     */
    private static String readLine(Reader lip, char[] chars)
            throws IOException {
        // Stays null; it is returned only after an over-long line.
        String ret = null;

        try {
            char c;
            int i = 0, next;
            boolean nLinea = true;

            while (nLinea) {
                next = lip.read();
                if ((next != '\n') && (next != -1)) {
                    // '\r' is dropped, so CRLF and LF files give the same strings.
                    if (next != '\r') {
                        c = (char) next;
                        chars[i++] = c;
                    }
                } else {
                    nLinea = false;
                }
            }

            // An empty line and end of stream both give null, so callers cannot tell them apart.
            if (i == 0) {
                return null;
            }
            return new String(chars, 0, i);
        } catch (ArrayIndexOutOfBoundsException e) {
            // La línea no cabe en el buffer: se salta el resto para que la siguiente fila sea la siguiente línea
            for (int next = lip.read(); (next != '\n') && (next != -1); next = lip.read()) {
            }
        }

        return ret;
    }

    /**
     * Devuelve la cadena almacenada en el índice indicado.
     *
     * @param i índice de la cadena deseada (debe ser &gt;= 0 y &lt; longitud del array)
     * @return la cadena en esa posición, o {@code null} si el índice es inválido
     *         o la entrada no fue asignada
     */
    public final String getString(int i) {
        String ret = null;

        // load must have run first, since strings is null until then. Negative or too large
        // indexes give null, like unset rows.
        if ((i > -1) && (i < strings.length)) {
            ret = strings[i];
        }

        return ret;
    }
}
