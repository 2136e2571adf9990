package unnamed;

/**
 * Parte del juego que sigue los cambios de pantalla de {@link GameCanvas}.
 */
public abstract class BaseScreen {
    public GameCanvas canvas;

    /**
     * Avisa del cambio de pantalla: primero se suelta lo que tenía la pantalla
     * anterior y después se carga lo que necesita la nueva.
     */
    public final void onScreenChanged(short from, short to) {
        onItemChanged(from, to);
        setState(to);
    }

    /** Suelta lo que tenía la pantalla {@code from} al pasar a {@code to}. */
    public abstract void onItemChanged(short from, short to);

    /** Prepara la pantalla {@code to}. */
    public abstract void setState(short to);

    public abstract void release();
}
