package unnamed;

/**
 * Recibe las notificaciones de una {@link Room}.
 */
public interface Listener {
    /** Un hotspot se ha habilitado o deshabilitado. */
    void onHotspotEnabled(short id, boolean active);

    /** El foco ha pasado del slot {@code oldIndex} al slot {@code newIndex}. */
    void onFocusChanged(short oldIndex, short newIndex);

    /** Ha cambiado el item (animación) activo; -1 si no hay ninguno. */
    void onActiveItemChanged(short id);
}
