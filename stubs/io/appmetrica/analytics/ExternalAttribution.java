// Stand-in for AppMetrica's ExternalAttribution: an attribution network's name and its data.
package io.appmetrica.analytics;

import java.util.Map;

public record ExternalAttribution(String source, Map<String, Object> data) {
}
