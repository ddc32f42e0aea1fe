package app.ad.model;

import com.minovik.sdk.server.EcpmValue;

import java.util.Comparator;

/**
 * Orders eCPM values from highest to lowest.
 */
public class EcpmComparator implements Comparator<EcpmValue> {
    @Override
    public int compare(EcpmValue lhs, EcpmValue rhs) {
        return (lhs.getEcpm() > rhs.getEcpm() ? -1 : (lhs.getEcpm() < rhs.getEcpm() ? 1 : 0));
    }
}
