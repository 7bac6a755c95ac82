package form

/**
 * Listener of the plan form: told when the user completes the form or asks to cancel it.
 */
interface PlanFormListener {
    fun onCancelRequested()

    fun savePlan()
}
