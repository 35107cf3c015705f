package unnamed;

/** Receives what a DNS lookup found. */
public interface DnsResultListener {
    void onResult(String result);
}
