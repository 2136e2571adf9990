package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Habitación completa: fondos, huecos de objetos (slots), hotspots y animaciones.
 * 
 * <p>
 * Clase de datos pura (sin renderizado). Cada slot guarda el tipo de objeto,
 * su posición y flags de estado.
 * </p>
 * 
 * <p>
 * Guarda un array de rutas de imagen de fondo (backgrounds) en lugar de
 * un solo fondo.
 * </p>
 */
public final class Room {

    /** Tipo de habitación. */
    public short type;

    /** Cambio de cariño al entrar en la habitación. */
    public short modAffection;
    /** Cambio de salud al entrar en la habitación. */
    public short modHealth;
    /** Cambio de energía al entrar en la habitación. */
    public short modEnergy;
    /** Coordenada X de los mensajes de la habitación. */
    public short messageX;

    /** Coordenada Y de los mensajes de la habitación. */
    public short messageY;

    /** Estilo de los mensajes de la habitación. */
    public short messageStyle;

    /** Array de rutas de imagen de fondo. */
    public String[] backgroundPaths;

    /** Primer texto del rótulo de la habitación; -1=ninguno. */
    public short firstCaption;

    /** Último texto del rótulo de la habitación; -1=ninguno. */
    public short lastCaption;

    /** Array de huecos: [id][10] (tipo, x, y, id, estado, activo y 4 campos extra). */
    private short[][] slots;
    /** Array de hotspots tocables: [id][4] (x, y, activo?, solo_en_foco?). */
    private short[][] hotspots;
    /** Rutas de imagen asociadas a cada hotspot. */
    private String[] imagePaths;

    /** Array de items (objetos animados): [id][15]. */
    private short[][] items;
    /** Rutas de imagen asociadas a cada item. */
    private String[] itemPaths;
    /** Índice del item actualmente activo/en uso. */
    public short activeItem;

    /** Índice del slot con foco actual (-1=ninguno). */
    public short focusIndex;

    /** Lista de listeners para notificaciones. */
    private Vector listeners;

    /**
     * Crea una habitación con un único fondo (uso interno de factories).
     * <p>
     * Todos los slots, hotspots e items se configuran después con {@link #setSlot},
     * {@link #setHotspot}, {@link #setAnimation}.
     * </p>
     */
    private Room(short type, int slotCount, int hsCount, int aniCount,
            short firstCaption, short lastCaption, short modAffection, short modHealth, short modEnergy,
            short messageX, short messageY, short messageStyle,
            String backgroundPath) {
        // A single background becomes a one-element array so both constructors share initialize.
        String[] backgroundPaths = new String[1];
        backgroundPaths[0] = backgroundPath;

        this.initialize(type, slotCount, hsCount, aniCount, firstCaption, lastCaption, modAffection, modHealth,
                modEnergy, messageX, messageY, messageStyle, backgroundPaths);
    }

    /**
     * Inicializa todos los campos de la habitación.
     * <p>
     * Crea arrays para slots, hotspots e items; coloca focus=-1, activeItem=-1;
     * inicializa listeners vector y asigna coordenadas y propiedades.
     * </p>
     */
    private void initialize(short roomType, int slotCount, int hsCount, int aniCount,
            short pFirstCaption, short pLastCaption, short pAffection,
            short pHealth, short pEnergy, short pMessageX, short pMessageY, short pMessageStyle,
            String[] pBackgrounds) {

        type = roomType;
        backgroundPaths = pBackgrounds;

        // Row widths are fixed here: 10 columns per slot, 4 per hotspot, 15 per item. New rows are
        // all 0, so an unset slot has type 0, state 0 and is inactive, and an unset item has
        // column 14 at 0.
        slots = new short[slotCount][10];
        imagePaths = new String[hsCount];
        hotspots = new short[hsCount][4];
        items = new short[aniCount][15];
        itemPaths = new String[aniCount];
        // -1 means no focus. focusNext and focusPrevious read slots[focusIndex] before moving, so
        // a valid index must be set first, for example from firstSelectable.
        focusIndex = (short) -1;
        activeItem = (short) -1;
        // Created before any factory calls addListener. setSlot, setHotspot and setAnimation
        // notify nobody, so building a room sends no events.
        listeners = new Vector();

        firstCaption = pFirstCaption;
        lastCaption = pLastCaption;

        modAffection = pAffection;
        modHealth = pHealth;
        modEnergy = pEnergy;
        messageX = pMessageX;
        messageY = pMessageY;
        messageStyle = pMessageStyle;
    }

    /**
     * Crea una habitación con varios fondos (constructor interno).
     */
    private Room(short type, int slotCount, int hsCount, int aniCount,
            short firstCaption, short lastCaption, short modAffection, short modHealth, short modEnergy,
            short messageX, short messageY, short messageStyle,
            String[] backgroundPaths) {
        this.initialize(type, slotCount, hsCount, aniCount, firstCaption, lastCaption, modAffection, modHealth,
                modEnergy, messageX, messageY, messageStyle, backgroundPaths);
    }

    /**
     * Libera referencias pesadas: arrays de slots, hotspots, items, rutas
     * y la lista de listeners.
     */
    public final void release() {
        // After this, every method that touches these arrays throws NullPointerException, so the
        // room is not to be used again.
        this.hotspots = null;
        this.imagePaths = null;
        this.slots = null;
        this.items = null;
        this.itemPaths = null;
        this.backgroundPaths = null;

        // The check lets release run twice.
        if (this.listeners != null) {
            this.listeners.removeAllElements();
            this.listeners = null;
        }
    }

    /**
     * Configura un slot (hueco de objeto).
     * <p>
     * Define el tipo, posición en pantalla, ID, estado y si está activo,
     * además de sus 4 campos de extensión.
     * </p>
     */
    private void setSlot(short idx, short type, short sx, short sy,
            short id, short stateId, boolean active,
            short f1, short f2, short f3, short f4) {
        // An out-of-range index is ignored silently; setHotspot and setAnimation have no such
        // check and throw instead.
        if ((idx < 0) || (idx > (slots.length - 1))) {
            return;
        }
        // 0=tipo, 1=px, 2=py, 3=id, 4=estado, 5=activo, 6-9=campos extra
        slots[idx][0] = type;
        slots[idx][1] = sx;
        slots[idx][2] = sy;
        slots[idx][3] = id;
        slots[idx][4] = stateId;
        // Flags are stored as 1 or 0 because the rows are short arrays; readers test for 1.
        slots[idx][5] = active ? (short) 1 : (short) 0;

        slots[idx][6] = f1;
        slots[idx][7] = f2;
        slots[idx][8] = f3;
        slots[idx][9] = f4;
    }

    /** Sobrecarga: los 4 campos extra quedan a 0. */
    private void setSlot(short idx, short type, short sx, short sy,
            short id, short stateId, boolean active) {
        this.setSlot(idx, type, sx, sy, id, stateId, active, (short) 0, (short) 0, (short) 0,
                (short) 0);
    }

    /**
     * Configura un hotspot (zona tocable interactiva) y su ruta de imagen.
     * 
     * @param id         índice del hotspot en el array
     * @param px         coordenada X de la esquina superior izquierda
     * @param py         coordenada Y de la esquina superior izquierda
     * @param focusOnly  true si el hotspot solo aparece cuando tiene foco
     * @param active     true si el hotspot está activo/habilitado
     * @param imagePath  ruta de la imagen asociada al hotspot
     */
    private void setHotspot(short id, short px, short py,
            boolean focusOnly, boolean active, String imagePath) {
        // 0=x, 1=y, 2=activo?, 3=solo_en_foco?
        this.imagePaths[id] = imagePath;
        // Column 2 holds the active flag and column 3 focusOnly, even though focusOnly is written
        // first.
        this.hotspots[id][0] = px;
        this.hotspots[id][1] = py;
        this.hotspots[id][3] = focusOnly ? (short) 1 : (short) 0;
        this.hotspots[id][2] = active ? (short) 1 : (short) 0;
    }

    /** Sobrecarga: el hotspot queda activo. */
    private void setHotspot(short id, short px, short py, boolean focusOnly, String imagePath) {
        this.setHotspot(id, px, py, focusOnly, true, imagePath);
    }
    
    /**
     * Obtiene la ruta de imagen asociada a un hotspot.
     * 
     * @param id índice del hotspot
     * @return la ruta de la imagen del hotspot
     */
    public final String getImagePath(short id) {
        // The id must be below the hotspot count given at construction; there is no range check.
        return this.imagePaths[id];
    }

    /**
     * Devuelve los campos de un hotspot.
     * 
     * @param id índice del hotspot
     * @return array [x, y, active, focusOnly]
     */
    public final short[] getHotspot(short id) {
        // 0=x, 1=y, 2=activo?, 3=solo_en_foco?
        return this.hotspots[id];
    }

    /**
     * Devuelve el número de hotspots configurados.
     * 
     * @return cantidad de hotspots
     */
    public final short getHotspotCount() {
        // Fixed at construction and counts hotspots never set, whose coordinates stay 0 and whose
        // image path stays null.
        return (short) this.hotspots.length;
    }

    /**
     * Configura un objeto animado (item).
     * <p>
     * Guarda sus 14 campos de configuración, marca el campo 14 a 1
     * y asocia una ruta de imagen.
     * </p>
     */
    private void setAnimation(short id, short px, short py, short pNumAni,
            short clpX, short clpY, short clpW, short clpH,
            short canX, short canY, short canW, short canH,
            short aniId, short eId, short deep, String imagePath) {
        // Columns follow the parameter order, 0 for px through 13 for deep. Column 14 is the flag
        // also written by setActiveItem and setAnimationActive.
        this.itemPaths[id] = imagePath;

        this.items[id][0] = px;
        this.items[id][1] = py;
        this.items[id][2] = pNumAni;
        this.items[id][3] = clpX;
        this.items[id][4] = clpY;
        this.items[id][5] = clpW;

        this.items[id][6] = clpH;
        this.items[id][7] = canX;
        this.items[id][8] = canY;
        this.items[id][9] = canW;
        this.items[id][10] = canH;
        this.items[id][11] = aniId;

        this.items[id][12] = eId;
        this.items[id][13] = deep;
        // Every configured item starts with the flag at 1.
        this.items[id][14] = 1;
    }

    /**
     * Obtiene la ruta de un item.
     * 
     * @param id índice del item
     * @return la ruta de la imagen asociada al item
     */
    public final String getAnimationPath(short id) {
        return this.itemPaths[id];
    }

    /**
     * Devuelve los 15 campos de configuración de un item.
     * 
     * @param id índice del item
     * @return array de 15 elementos con configuración de animación
     */
    public final short[] getAnimation(short id) {
        // Returns the stored row itself, so writes by the caller change the room.
        return this.items[id];
    }

    /**
     * Devuelve el número de slots configurados.
     * 
     * @return cantidad de slots
     */
    public final short getSlotCount() {
        return (short) this.slots.length;
    }

    /**
     * Obtiene la configuración completa de un slot.
     * 
     * @param idx índice del slot
     * @return array con los 10 campos del slot
     */
    public final short[] getSlot(short idx) {
        // Returns the stored row, not a copy; writes by the caller change the slot.
        return this.slots[idx];
    }

    /**
     * Busca el tipo del primer slot cuyo estado coincide con el valor dado.
     * 
     * @param id valor de estado a buscar
     * @return tipo del slot encontrado o -1 si no existe
     */
    public final short findSlotValue(short id) {
        // Returns the type of the lowest-index match. Searching for 0 can match a slot never set,
        // whose state is 0, and a slot whose type is -1 gives the same result as no match.
        for (int i = 0; i < this.slots.length; i++) {
            // estado en 4, tipo en 0
            if (this.slots[i][4] == id) {
                return this.slots[i][0];
            }
        }

        return -1;
    }

    /**
     * Establece el item activo.
     * <p>
     * Si el item anterior es válido, su campo 14 se pone a 1.
     * Notifica a los listeners del nuevo item activo.
     * </p>
     * 
     * @param id índice del nuevo item activo
     */
    public final void setActiveItem(short id) {
        // The previous index is kept so its flag can be reset after the switch.
        short activeBF = this.activeItem;
        this.activeItem = id;
        // -1, meaning none, and indexes beyond the item count are skipped.
        if ((activeBF > -1) && (activeBF < this.items.length)) {
            this.items[activeBF][14] = 1;
        }
        // Listeners are called even when id equals the current item.
        this.notifyActiveItemChanged(activeBF, id);
    }

    /**
     * Establece el foco en un slot.
     * <p>
     * Notifica los listeners registrados del cambio de foco.
     * </p>
     * 
     * @param focusIndex nuevo índice de foco
     */
    public final void setFocus(short focusIndex) {
        short indexBF = this.focusIndex;
        // No range check and no test for a real change; listeners are always told.
        this.focusIndex = focusIndex;
        this.notifyFocusChanged(indexBF, focusIndex);
    }

    /**
     * Avanza el foco al siguiente slot seleccionable (habilitado).
     * <p>
     * Salta slots con estado 2 y slots deshabilitados.
     * Si no encuentra ninguno, conserva el foco actual.
     * </p>
     */
    public final void focusNext() {
        short indexBF = this.focusIndex;
        short maxSlot = this.getSlotCount();

        // slots[focusIndex][4]=estado, slots[focusIndex][5]=activo
        while ((this.slots[this.focusIndex][5] != 1) || (this.slots[this.focusIndex][4] == 2) ||
                (this.focusIndex == indexBF)) {
            this.focusIndex++;
            // No wrap to slot 0: reaching the end restores the starting focus.
            if (this.focusIndex == maxSlot) {
                this.focusIndex = indexBF;
                break;
            }
        }

        // Listeners hear only about a real move.
        if (this.focusIndex != indexBF) {
            this.notifyFocusChanged(indexBF, this.focusIndex);
        }
    }

    /**
     * Retrocede el foco al slot anterior seleccionable (habilitado).
     * <p>
     * Salta slots con estado 2 y slots deshabilitados.
     * Si no encuentra ninguno, conserva el foco actual.
     * </p>
     */
    public final void focusPrevious() {

        short indexBF = focusIndex;

        // Same skip rules as focusNext, walking down.
        while ((slots[focusIndex][5] != 1) || (slots[focusIndex][4] == 2) ||
                (focusIndex == indexBF)) {
            focusIndex--;
            // No wrap to the last slot: passing 0 restores the starting focus.
            if (focusIndex < 0) {
                focusIndex = indexBF;
                break;
            }
        }

        if (focusIndex != indexBF) {
            notifyFocusChanged(indexBF, focusIndex);
        }
    }

    /**
     * Busca el primer slot seleccionable (habilitado y con estado distinto de 2).
     * <p>
     * Útil para establecer el foco inicial cuando la habitación se carga.
     * </p>
     * 
     * @return índice del primer slot seleccionable, o 0 si no hay
     */
    public final short firstSelectable() {
        // Also returned when no slot qualifies, so a result of 0 alone does not show that slot 0
        // can take focus.
        short slotIndex = (short) 0;

        for (short i = 0; i < this.slots.length; i++) {
            short idType = this.slots[i][4];
            boolean slotActivo = this.slots[i][5] == 1;

            // Same rule focusNext uses: active and a state other than 2.
            if ((idType != 2) && slotActivo) {
                slotIndex = i;
                break;
            }
        }

        return slotIndex;
    }

    /**
     * Habilita o deshabilita un slot.
     * 
     * @param index  índice del slot
     * @param active true para habilitar, false para deshabilitar
     */
    public final void setSlotEnabled(short index, boolean active) {
        // Out-of-range indexes are ignored, with no notification.
        if ((index < 0) || (index > (slots.length - 1))) {
            return;
        }
        slots[index][5] = active ? (short) 1 : (short) 0;

        this.notifyRefresh(index, active);
    }

    /**
     * Habilita o deshabilita un hotspot y lo notifica a los listeners.
     * 
     * @param id     índice del hotspot
     * @param active true para habilitar, false para deshabilitar
     */
    public final void setHotspotEnabled(short id, boolean active) {
        // Out-of-range ids are ignored, with no notification.
        if ((id < 0) || (id > (hotspots.length - 1))) {
            return;
        }
        this.hotspots[id][2] = active ? (short) 1 : (short) 0;

        this.notifyHotspotEnabled(id, active);
    }

    /**
     * Devuelve si hay al menos un slot con estado distinto de 2.
     * 
     * @return true si hay un slot que puede recibir foco
     */
    public final boolean hasSelectableSlot() {
        boolean robject = false;
        int sCount = this.slots.length;

        if ((this.slots != null) && (sCount != 0)) {
            // Only the state column is tested; unlike firstSelectable the active column is
            // ignored, so inactive slots in a state other than 2 still give true.
            for (int i = 0; (i < sCount) && (robject == false); i++) {
                short idSlot;

                if ((idSlot = this.slots[i][4]) != 2) {
                    robject = true;
                }
            }
        }

        return robject;
    }

    /**
     * Fija el campo 14 de un item (1 si {@code active}, 0 si no).
     * 
     * @param id     índice del item
     * @param active valor del flag
     */
    public final void setAnimationActive(short id, boolean active) {
        // Out-of-range ids are ignored, and listeners are not told of this change.
        if ((id > -1) && (id < this.items.length)) {
            this.items[id][14] = active ? (short) 1 : (short) 0;
        }
    }

    /**
     * Factory: habitación de tipo 0.
     * <p>
     * Configura 6 slots, 2 hotspots y 2 animaciones.
     * </p>
     * 
     * @param listener listener para eventos de la habitación
     * @return Room configurada
     */
    public static Room createPhoneRoom(Listener listener) {
        // Slots and hotspots are placed by their first argument, so call order does not matter.
        // Slots 3 and 2 are the only ones here with non-zero extra columns.
        Room robject = new Room((short) 0, 6, 2, 2, (short) -1, (short) -1, (short) 0, (short) 0,
                (short) 0, (short) 0, (short) 0, (short) 0, Assets.phoneRoomBackground);
        robject.addListener(listener);

        robject.setSlot((short) 3, (short) 1, (short) 162, (short) 67, (short) 1, (short) 1,
                true, (short) 0, (short) 0, (short) 1, (short) 0);
        robject.setSlot((short) 5, (short) 3, (short) 250, (short) 18, (short) 2, (short) 0, true);
        robject.setSlot((short) 1, (short) 1, (short) 62, (short) 15, (short) 3, (short) 0, true);
        robject.setSlot((short) 2, (short) 0, (short) 148, (short) 63, (short) 4, (short) 1,
                true, (short) -1, (short) -1, (short) 3, (short) 0);
        robject.setSlot((short) 0, (short) 6, (short) 33, (short) 42, (short) 6, (short) 3, true);
        robject.setSlot((short) 4, (short) 8, (short) 228, (short) 20, (short) 7, (short) 0, true);

        robject.setHotspot((short) 1, (short) 159, (short) 68, false, "/mando.png");
        robject.setHotspot((short) 0, (short) 144, (short) 63, true, "/telefono.png");

        GraphicsUtil.randomInt(127, 141);
        // Both items are configured, so both start with column 14 at 1.
        robject.setAnimation((short) 0, (short) 179, (short) 57, (short) 1, (short) 1,
                (short) 116, (short) 117, (short) 81, (short) 21, (short) 1, (short) 0, (short) 1,
                (short) 1, (short) 1, (short) 1, "/chico_animacion_telefono.png");
        robject.setAnimation((short) 1, (short) 175, (short) 58, (short) 1, (short) 2, (short) 83,
                (short) 85, (short) 77, (short) 22, (short) 1, (short) 0, (short) 1, (short) 1,
                (short) 1, (short) 1, "/chico_animacion_dvd.png");
        return robject;
    }

    /**
     * Factory: habitación de tipo dormitorio (tipo 6).
     * <p>
     * Configura 3 slots, sin hotspots, y 1 animación.
     * </p>
     * 
     * @param listener listener para eventos de la habitación
     * @return Room configurada como dormitorio
     */
    public static Room createBedroom(Listener listener) {
        // Message position (61, 60); captions at -1 mean no caption text.
        Room robject = new Room((short) 6, 3, 0, 1, (short) -1, (short) -1, (short) 0, (short) 0,
                (short) 0, (short) 61, (short) 60, (short) 0, "/habitacion_fondo.png");
        robject.addListener(listener);

        // Slots 0 and 1 are placed at (-1, -1); only slot 2 has a screen position here.
        robject.setSlot((short) 0, (short) 0, (short) -1, (short) -1, (short) -1, (short) 2, true);
        robject.setSlot((short) 1, (short) 7, (short) -1, (short) -1, (short) 11, (short) 3,
                true);
        robject.setSlot((short) 2, (short) 1, (short) 78, (short) 74, (short) 12, (short) 6,
                true);

        robject.setAnimation((short) 0, (short) 64, (short) 61, (short) 1, (short) 2, (short) -1,
                (short) -1, (short) 72, (short) 73, (short) 0, (short) 1, (short) 1, (short) 1,
                (short) 1, (short) 1, "/animacion_habitacion.png");
        return robject;
    }

    /**
     * Factory: habitación de tipo armario (tipo 7).
     * <p>
     * Configura 3 slots, 2 hotspots y 2 animaciones. Los slots 0 y 1 y sus
     * hotspots se activan según {@code enmv0} y {@code enmv1}; el valor de
     * desplazamiento y de ID de esos slots depende de si alguno está activo.
     * </p>
     * 
     * @param listener listener para eventos de la habitación
     * @param enmv0 activa el slot y el hotspot 0
     * @param enmv1 activa el slot y el hotspot 1
     * @return Room configurada como armario
     */
    public static Room createWardrobe(Listener listener, boolean enmv0, boolean enmv1) {
        // One value from randomInt serves as both caption limits and as the id of slots 0 and 1.
        // Which range it comes from depends only on whether either enable flag is set.
        short caption = (short) (((!enmv0) && (!enmv1)) ? GraphicsUtil.randomInt(142, 143) :
                GraphicsUtil.randomInt(144, 145));

        Room robject = new Room((short) 7, 3, 2, 3, caption, caption, (short) 0, (short) 0, (short) 0,
                (short) 0, (short) 0, (short) 0, "/armario.png");
        robject.addListener(listener);

        robject.setSlot((short) 2, (short) 6, (short) -1, (short) -1, (short) 6, (short) 2, true);
        // Each enable flag drives both the slot's active column and column 2 of the matching
        // hotspot.
        robject.setSlot((short) 0, (short) 0, (short) 39, (short) 19, caption, (short) 7, enmv0);
        robject.setSlot((short) 1, (short) 2, (short) 61, (short) 82, caption, (short) 7, enmv1);

        robject.setHotspot((short) 0, (short) 28, (short) 20, false, enmv0, "/ropa_02_tienda.png");
        robject.setHotspot((short) 1, (short) 50, (short) 83, false, enmv1, "/ropa_05_armario.png");

        // Items 0 and 2 are configured; item 1 stays all 0, including column 14.
        robject.setAnimation((short) 0, (short) 62, (short) 72, (short) 1, (short) 3,
                (short) 175, (short) 175, (short) 0, (short) 0, (short) 0, (short) 1, (short) 1,
                (short) 1, (short) 2500, (short) 1, "/animacion_ropa_02.png");

        robject.setAnimation((short) 2, (short) 62, (short) 72, (short) 1, (short) 3,
                (short) 175, (short) 175, (short) 0, (short) 0, (short) 0, (short) 1, (short) 1,
                (short) 1, (short) 2500, (short) 1, "/animacion_ropa_05.png");

        return robject;
    }

    /**
     * Factory: habitación de tipo baño (tipo 9).
     * <p>
     * Configura 1 slot, sin hotspots, y 1 animación.
     * </p>
     * 
     * @param listener listener para eventos de la habitación
     * @return Room configurada como baño
     */
    public static Room createBathroom(Listener listener) {
        // Entering this room changes affection by 1; the other modifiers are 0.
        Room robject = new Room((short) 9, 1, 0, 1, (short) -1, (short) -1, (short) 1, (short) 0,
                (short) 0, (short) 73, (short) 21, (short) 0, "/bano_01_fondo.png");
        robject.addListener(listener);

        robject.setSlot((short) 0, (short) 1, (short) -1, (short) -1, (short) 3, (short) 2, true);

        // The same value fills columns 4 and 5 of item 0.
        short tmp = (short) GraphicsUtil.randomInt(106, 109);
        robject.setAnimation((short) 0, (short) 48, (short) 56, (short) 2, (short) 2, tmp, tmp,
                (short) 73, (short) 21, (short) 0, (short) 2500, (short) 1, (short) 0, (short) 0,
                (short) 2, "/bano01_animacion.png");
        return robject;
    }

    /**
     * Factory: habitación de tipo armario (tipo 11).
     * <p>
     * 3 slots y 2 hotspots, sin animaciones. Los slots 0 y 1 y sus
     * hotspots se activan según {@code enmv0} y {@code enmv1}.
     * </p>
     * 
     * @param listener listener para eventos de la habitación
     * @return Room configurada como armario
     */
    public static Room createCloset(Listener listener, boolean enmv0, boolean enmv1) {
        Room robject = new Room((short) 11, 3, 2, 0, (short) -1, (short) -1, (short) 0, (short) 0,
                (short) 0, (short) 33, (short) 33, (short) 0, "/armario.png");
        robject.addListener(listener);

        robject.setSlot((short) 2, (short) 8, (short) -1, (short) -1, (short) 7, (short) 2, true);
        // Slots 0 and 1 share type 0 and state 6; they differ in id, position and the last extra
        // column.
        robject.setSlot((short) 0, (short) 0, (short) 39, (short) 19, (short) 18, (short) 6,
                enmv0, (short) 0, (short) 0, (short) 1, (short) -2500);
        robject.setSlot((short) 1, (short) 0, (short) 61, (short) 82, (short) 21, (short) 6,
                enmv1, (short) 0, (short) 0, (short) 1, (short) -1500);

        robject.setHotspot((short) 0, (short) 28, (short) 20, false, enmv0, "/ropa_02_tienda.png");
        robject.setHotspot((short) 1, (short) 50, (short) 83, false, enmv1, "/ropa_05_armario.png");

        return robject;
    }

    /**
     * Factory: habitación de tipo pasillo/corredor (tipo 12).
     * <p>
     * Solo tiene un slot, sin hotspots ni animaciones.
     * </p>
     * 
     * @param listener listener para eventos de la habitación
     * @return Room configurada como pasillo
     */
    public static Room createCorridor(Listener listener) {
        // The only room here with all three modifiers non-zero, each -2, and with a caption range,
        // 78 to 79.
        Room robject = new Room((short) 12, 1, 0, 0, (short) 78, (short) 79, (short) -2,
                (short) -2, (short) -2, (short) 81, (short) 24, (short) 1, Assets.corridorBackground);
        robject.addListener(listener);

        robject.setSlot((short) 0, (short) 8, (short) -1, (short) -1, (short) 7, (short) 2, true);

        return robject;
    }


    /**
     * Registra un listener en esta habitación.
     * 
     * @param l el listener que recibirá notificaciones
     */
    public final void addListener(Listener l) {
        // No duplicate check: a listener added twice is called twice per event.
        this.listeners.addElement(l);
    }

    /** Notifica a todos los listeners del cambio de estado de un hotspot. */
    private void notifyHotspotEnabled(short idx, boolean active) {
        // Listeners are called in the order they were added.
        Enumeration roomEnum = this.listeners.elements();
        while (roomEnum.hasMoreElements()) {
            Listener roomListener = (Listener) roomEnum.nextElement();
            roomListener.onHotspotEnabled(idx, active);
        }
    }

    /** Recorre los listeners sin notificarles nada. */
    private void notifyRefresh(short idx, boolean active) {
        Enumeration roomEnum = this.listeners.elements();
        while (roomEnum.hasMoreElements()) {
            roomEnum.nextElement();
        }
    }

    /** Notifica a todos los listeners del cambio de foco. */
    private void notifyFocusChanged(short indexBF, short newFocusIndex) {
        Enumeration roomEnum = this.listeners.elements();
        while (roomEnum.hasMoreElements()) {
            Listener roomListener = (Listener) roomEnum.nextElement();
            roomListener.onFocusChanged(indexBF, newFocusIndex);
        }
    }

    /** Notifica a todos los listeners del cambio de item activo. */
    private void notifyActiveItemChanged(short actBF, short newActiveItem) {
        Enumeration roomEnum = this.listeners.elements();
        while (roomEnum.hasMoreElements()) {
            Listener roomListener = (Listener) roomEnum.nextElement();
            // The previous index is dropped; listeners receive only the new one.
            roomListener.onActiveItemChanged(newActiveItem);
        }
    }
}
