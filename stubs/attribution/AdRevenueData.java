// Stand-in for the attribution SDK's ad revenue record: network, currency and revenue.
package attribution;

public class AdRevenueData {
    private final String fields;

    public AdRevenueData(String network, String currency, double revenue) {
        fields = "network=" + network + " currency=" + currency + " revenue=" + revenue;
    }

    @Override public String toString() { return fields; }
}
