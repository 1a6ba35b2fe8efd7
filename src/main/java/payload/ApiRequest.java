package payload;

/**
 * Body of the configuration login (ConfigPoster): it carries no fields, so it is sent as "{}" and
 * the server answers from the device's own request.
 */
public class ApiRequest {
}
