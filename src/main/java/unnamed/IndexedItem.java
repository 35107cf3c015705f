package unnamed;

/** An entry's name and its position in the list it was read from. */
public class IndexedItem {
    public final String name;
    public final int index;

    public IndexedItem(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
