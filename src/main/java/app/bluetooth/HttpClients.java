package app.bluetooth;

/**
 * Factory for HttpClient instances that differ only in timeout. Each call builds a new client,
 * initializes it and enables retries, so no client is shared between requests.
 */
final class HttpClients {
    /**
     * Creates an HttpClient with a 25 second timeout suitable for API calls.
     *
     * @return The created client.
     */
    public static HttpClient createShortTimeoutClient() {
        HttpClient httpClient = new HttpClient();
        httpClient.initialize();
        httpClient.enableRetries();
        httpClient.setTimeout(25000);
        return httpClient;
    }

    /**
     * Creates an HttpClient with a 30 second timeout suitable for long network operations, such as
     * downloading firmware for a button.
     *
     * @return The created client.
     */
    public static HttpClient createLongTimeoutClient() {
        HttpClient httpClient = new HttpClient();
        httpClient.initialize();
        httpClient.enableRetries();
        httpClient.setTimeout(30000);
        return httpClient;
    }
}
