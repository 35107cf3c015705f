/*
 * Memberless marker interface layered onto Kotlin's mapped-collection marker KMappedMarker.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract interface ExtendedMarker extends KMappedMarker {
}
