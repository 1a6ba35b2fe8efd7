package app.picker

import http.ResponseCallback

internal class LocationFragment {
    /**
     * Callback that ignores the outcome of a request.
     */
    private class QuietResponseListener internal constructor() : ResponseCallback {

        override fun onResponse(z: Boolean, str: String) {
        }
    }

    /**
     * Lets a selection be passed as a (String) -> Unit and forwards it to the receiver.
     */
    internal inner class ItemSelectionHandler(receiver: LocationFragment) : Function1<String, Unit> {

        val receiver: LocationFragment

        init {
            this.receiver = receiver
        }

        fun selectItem(str: String) {
            receiver.onItemSelected(str)
        }

        override fun invoke(p: String) {
            selectItem(p)
        }
    }
}
