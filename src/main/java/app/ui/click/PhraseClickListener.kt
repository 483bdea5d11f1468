/*
 * Receives taps and long presses on a phrase with its list position.
 */
package app.ui.click

import android.view.View
import app.data.Phrase

interface PhraseClickListener {
    fun onClick(view: View?, phrase: Phrase?, position: Int)
    fun onLongClick(view: View?, phrase: Phrase?, position: Int)
}
