package unnamed;

/**
 * Pila circular de pares de enteros con capacidad fija.
 * 
 * <p>
 * Implementa un buffer circular para almacenar pares de valores enteros
 * con operaciones de push, pop y clear que garantizan exclusión mutua
 * mediante {@code synchronized}.
 * </p>
 * 
 * <p>
 * La estructura mantiene punteros {@code top} y {@code bottom} que se mueven
 * circularmente dentro del buffer de tamaño {@code capacity}. Cada elemento
 * ocupa 2 posiciones (un par de enteros).
 * </p>
 */
public final class IntPairStack {
    /** Índice del fondo de la pila */
    private int bottom;
    /** Casillas del buffer: la capacidad más una, que queda libre para distinguir la pila llena de la vacía */
    private short capacity;
    /** Buffer circular que almacena los pares de enteros */
    private int[][] buffer;
    /** Índice del tope de la pila */
    private int top;

    /**
     * Constructor de la pila circular de pares de enteros.
     * 
     * @param shtCap Capacidad máxima de la pila (número de pares)
     */
    public IntPairStack(short shtCap) {
        // One slot more than requested stays empty so that full and empty differ: shtCap 4 gives 5
        // slots and holds 4 pairs. shtCap must be at most 32766, or the short sum wraps negative
        // and the allocation throws.
        capacity = (short) (shtCap + 1);
        top = bottom = 0;

        buffer = new int[capacity][2];
    }

    /**
     * Inserta un par de enteros en el tope de la pila.
     * 
     * <p>
     * Añade un nuevo par en la posición actual del puntero {@code top},
     * decrementa el puntero (con wraparound) y retorna éxito.
     * </p>
     * 
     * <p>
     * <b>Concurrencia:</b> Método sincronizado mediante {@code synchronized}.
     * Esto garantiza que solo un hilo acceda al método a la vez, permitiendo
     * funcionar de forma segura en ambientes multithreaded.
     * </p>
     * 
     * <p>
     * <b>Nota:</b> El recorrido de la pila ocurre en sentido DECREMENTAL
     * ({@code top--}) con wraparound. Por lo tanto, el rango válido de
     * captura no es determinado solo por {@code capacity}, sino por el
     * desplazamiento entre {@code top} y {@code bottom} según el movimiento
     * circular.
     * </p>
     * 
     * @param rnX Primer entero del par
     * @param rnY Segundo entero del par
     * @return {@code true} si se insertó correctamente, {@code false} si la pila
     *         está llena
     */
    public final synchronized boolean push(int rnX, int rnY) {
        boolean robject = false;

        // Full when top sits one slot past bottom, circularly. With 5 slots, pushes write at 0, 4,
        // 3 and 2, leaving top 1 and bottom 0, so a fifth push returns false and writes nothing.
        if ((bottom != (top - 1)) && ((bottom != (capacity - 1)) || (top != 0))) {

            buffer[top][0] = rnX;
            buffer[top][1] = rnY;

            // Push moves downward and wraps from 0 to the last slot.
            top--;
            if (top < 0) {
                top = capacity - 1;
            }

            robject = true;
        }
        return robject;
    }

    /**
     * Extrae un par de enteros de la pila.
     * 
     * <p>
     * Recupera el elemento en la posición actual del puntero {@code bottom},
     * decrementa el puntero (con wraparound) y retorna el par.
     * </p>
     * 
     * <p>
     * <b>Concurrencia:</b> Método sincronizado mediante {@code synchronized}.
     * Esto garantiza que solo un hilo acceda al método a la vez, permitiendo
     * funcionar de forma segura en ambientes multithreaded.
     * </p>
     * 
     * @return Array nuevo de 2 enteros con el par extraído, o {@code null} si la pila
     *         está vacía
     */
    public final synchronized int[] pop() {
        int[] robject = null;
        // Equal indices mean empty.
        if (bottom != top) {

            // A fresh array, so the returned pair is not overwritten when the slot is reused.
            robject = new int[] { buffer[bottom][0], buffer[bottom][1] };
            // bottom follows the same downward path as top, so pairs come out in the order they
            // were pushed.
            bottom--;
            if (bottom < 0) {
                bottom = capacity - 1;
            }
        }
        return robject;
    }

    /**
     * Limpia todos los elementos de la pila.
     * 
     * <p>
     * Reinicia los punteros {@code top} y {@code bottom} a la posición inicial 0.
     * </p>
     * 
     * <p>
     * <b>Concurrencia:</b> Método sincronizado mediante {@code synchronized}.
     * Esto garantiza que solo un hilo acceda al método a la vez, permitiendo
     * funcionar de forma segura en ambientes multithreaded.
     * </p>
     */
    public final synchronized void clear() {
        // Old values stay in the buffer but are unreachable once the indices meet.
        top = bottom = 0;
    }

    /**
     * Libera los recursos de la pila.
     * 
     * <p>
     * Establece el buffer a {@code null} para permitir la liberación de memoria.
     * </p>
     */
    public final void dispose() {
        // Not synchronized. After this call push and pop must not be used, since they index the
        // buffer.
        buffer = null;
    }
}
