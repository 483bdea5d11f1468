package app.data

/**
 * One row of a phrase list; a row with an indexLetter is a letter header.
 */
class Phrase {
    /**
     * This is never null; a phrase that was never set is empty.
     */
    var phrase: String = ""
    var id: Int = 0
    var wordbookId: Int = 0
    var language: String? = null
    var indexLetter: String? = null
    var isMatches: Boolean = true
    var isVisible: Boolean = true
    var isCompleted: Boolean = false
}
