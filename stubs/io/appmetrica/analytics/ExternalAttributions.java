// Stand-in for AppMetrica's ExternalAttributions: wraps an attribution network's data.
package io.appmetrica.analytics;

import java.util.Map;

public final class ExternalAttributions {
    public static ExternalAttribution singular(Map<String, Object> data) {
        return new ExternalAttribution("singular", data);
    }
}
