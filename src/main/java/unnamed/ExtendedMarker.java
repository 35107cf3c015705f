package unnamed;

public abstract interface ExtendedMarker extends BaseMarker {
}
