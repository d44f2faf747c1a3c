/*
 * Callback through which a dialog reports that it closed, with a Boolean flag.
 */
package callalia

interface onDialogDismiss {
    fun dismissDialog(isDismiss: Boolean)
}
