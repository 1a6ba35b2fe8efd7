/*
 * Adds account and group ids to the basic login body. The inherited toString passes this to Gson,
 * which serializes the runtime class, so the JSON also carries accountId and grupoId.
 */
package credentials;

/**
 * The device login body: name and phone plus the account and group the device joins.
 */
public class ExtendedCredentials extends BasicCredentials {

    private String accountId;
    private String grupoId;

    public ExtendedCredentials(String nombre, String telefono, String accountId, String grupoId) {
        super(nombre, telefono);
        this.accountId = accountId;
        this.grupoId = grupoId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getGrupoId() {
        return grupoId;
    }
}
