package mc

/**
 * The operator comparator's presenter; the screen creates it and asks nothing of it.
 */
class OperatorPresenter
