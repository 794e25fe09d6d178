package voice.decoder;

import java.util.ArrayList;

/**
 * A track's hits in frame order.
 */
final class HitList extends ArrayList<Hit> {
    HitList() {
    }

    HitList(int capacity) {
        super(capacity);
    }

    Hit last() {
        return get(size() - 1);
    }
}
