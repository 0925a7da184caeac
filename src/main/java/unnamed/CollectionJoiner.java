package unnamed;

import java.util.Collection;

/** Joins the string forms of a collection's elements with a separator. */
public class CollectionJoiner {

    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object o : items) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(o);
            first = false;
        }
        return sb.toString();
    }
}
