/*
 * Field whose bytes come entirely from TimingParams.serialize, whatever marker it receives.
 */
package app.bluetooth;

final class TimingParamsField extends Field2 {

    TimingParams params;

    TimingParamsField() {
        type = 2;
        params = new TimingParams();
    }

    @Override
    final int writeTo(byte[] array, int marker) {
        return params.serialize(array);
    }
}
