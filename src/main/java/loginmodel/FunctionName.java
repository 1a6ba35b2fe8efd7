/*
 * Holds one main function of the account from a login response, with a code and a display name,
 * and makes entries compare by code so they can be looked up in lists.
 */
package loginmodel;

/**
 * One of the account's main functions in a login response: its code (funcion, for example
 * "FuncMisAlarmas") and its display name (nombre). Two entries are equal when their codes are,
 * so new FunctionName(code) finds an entry with indexOf.
 */
public class FunctionName {

    private String funcion;
    private String nombre;

    public FunctionName(String funcion) {
        this.funcion = funcion;
    }

    public String getFuncion() {
        return funcion;
    }

    public String getNombre() {
        return nombre;
    }

    @Override
    public boolean equals(Object other) {
        // An entry whose code is null equals nothing, not even itself, and its hash is 0, so
        // indexOf never finds it.
        return other instanceof FunctionName && funcion != null && funcion.equals(((FunctionName) other).funcion);
    }

    @Override
    public int hashCode() {
        return funcion != null ? funcion.hashCode() : 0;
    }
}
