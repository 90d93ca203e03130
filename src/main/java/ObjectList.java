/*
 * A thin wrapper over a Vector. add appends, remove drops the first equal element, and get and
 * size index the items in insertion order.
 */
import java.util.Vector;

/**
 * The game's object list: towers, enemies, projectiles, effects and birds.
 */
public final class ObjectList {

    private Vector items = new Vector();

    public final void add(Object o) {
        items.addElement(o);
    }

    public final void remove(Object o) {
        items.removeElement(o);
    }

    public final Object get(int i) {
        return items.elementAt(i);
    }

    public final int size() {
        return items.size();
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }
}
