package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.Comparator;

/** Orders messages by time: order 1 oldest first, 2 newest first. */
public class TimeComparator implements Comparator<SIXmppMessage> {

    public static final int ASC = 1;
    public static final int DESC = 2;

    private final int order;

    public TimeComparator(int order) {
        this.order = order;
    }

    @Override
    public int compare(SIXmppMessage a, SIXmppMessage b) {
        int c = Long.compare(a.time, b.time);
        return order == DESC ? -c : c;
    }
}
