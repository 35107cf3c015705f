/*
 * Appends a short identity for an object to a StringBuilder: its class's simple name, a brace and
 * its identity hash in hex, or "null" for a null object.
 */
package unnamed;

public abstract class ObjectFormatter {
    public static void appendIdentity(Object obj, StringBuilder sb) {
        String simpleName;
        if (obj == null) {
            sb.append("null");
            return;
        }

        simpleName = obj.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the last segment of the full name is
        // used instead. For example, "a.b.Outer$1" gives "Outer$1".
        if (simpleName.length() <= 0) {
            simpleName = obj.getClass().getName();
            int lastDot = simpleName.lastIndexOf('.');
            if (lastDot > 0) {
                simpleName = simpleName.substring(lastDot + 1);
            }
        }

        sb.append(simpleName);
        sb.append('{');
        sb.append(Integer.toHexString(System.identityHashCode(obj)));
    }
}
