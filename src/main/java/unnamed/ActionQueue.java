package unnamed;

/**
 * Pila de valores short con capacidad fija: las pantallas abiertas y los
 * últimos slots con foco.
 */
public final class ActionQueue {
    /** Elementos, del fondo al tope. */
    private short[] items;
    /** Número de elementos en la pila. */
    private short count;

    public ActionQueue(short capacity) {
        items = new short[capacity];
        count = 0;
    }

    /** Apila un valor; se ignora si la pila está llena. */
    public final void push(short value) {
        if (count < items.length) {
            items[count++] = value;
        }
    }

    /** Desapila el tope, o devuelve -1 si la pila está vacía. */
    public final short pop() {
        short robject = -1;
        if (count > 0) {
            robject = items[--count];
        }
        return robject;
    }

    /** Devuelve el tope sin quitarlo, o -1 si la pila está vacía. */
    public final short peek() {
        short robject = -1;
        if (count > 0) {
            robject = items[count - 1];
        }
        return robject;
    }

    /** Quita todo lo que hay sobre el primer {@code value} desde el fondo. */
    public final void remove(short value) {
        for (short i = 0; i < count; i++) {
            if (items[i] == value) {
                count = (short) (i + 1);
                break;
            }
        }
    }

    public final void release() {
        items = null;
    }
}
