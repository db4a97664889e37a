// Stand-in for org.altbeacon.beacon.BeaconParser (AltBeacon android-beacon-library), which cannot
// be had here: reads a beacon layout such as "m:2-3=beac,i:4-19,i:20-21,p:24-24,d:25-25" (byte
// ranges of the matching code, the ids, the power and the data fields).
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BeaconParser {
    private static final Pattern TERM = Pattern.compile("([mipd]):(\\d+)-(\\d+)(?:=([0-9a-fA-F]+))?");

    final List<Integer> mIdentifierLengths = new ArrayList<>();
    final List<Integer> mDataLengths = new ArrayList<>();

    /**
     * @throws IllegalArgumentException when a term cannot be read, a range is reversed, or the
     *                                  layout lacks the matching code or an id
     */
    public BeaconParser setBeaconLayout(String layout) {
        List<Integer> ids = new ArrayList<>();
        List<Integer> data = new ArrayList<>();
        String code = null;
        for (String term : layout.split(",")) {
            Matcher m = TERM.matcher(term.trim());
            if (!m.matches()) {
                throw new IllegalArgumentException("Cannot parse beacon layout term: " + term);
            }
            int start = Integer.parseInt(m.group(2));
            int end = Integer.parseInt(m.group(3));
            if (end < start) {
                throw new IllegalArgumentException("Reversed byte range in beacon layout term: " + term);
            }
            int length = end - start + 1;
            switch (m.group(1)) {
                case "m":
                    if (m.group(4) == null || m.group(4).length() != 2 * length) {
                        throw new IllegalArgumentException("Matching code does not fill its range: " + term);
                    }
                    code = m.group(4);
                    break;
                case "i":
                    ids.add(length);
                    break;
                case "d":
                    data.add(length);
                    break;
                default:
                    break;
            }
        }
        if (code == null || ids.isEmpty()) {
            throw new IllegalArgumentException("A beacon layout needs a matching code and an id: " + layout);
        }
        mIdentifierLengths.clear();
        mIdentifierLengths.addAll(ids);
        mDataLengths.clear();
        mDataLengths.addAll(data);
        return this;
    }
}
