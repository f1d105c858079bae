package com.dratetia.smartflashcards.analytics

/**
 * This class is controller of Timer actions for Android
 */
object TaskTimerController {
    /**
     * stores Tasks which are running
     */
    private val mTimerTasks = HashMap<Long, Long>()

    val TASK_PRACTICE = 1L
    val TASK_CARD_REVIEW= 2L
    val TASK_SUMMARY = 3L
    val TASK_CARD_EDIT = 4L
    val TASK_DECK_CREATE = 5L
    val TASK_DECK_SEEN = 6L
    val TASK_CARD_CREATE = 7L
    val TASK_OPEN_COINS_TRACKER = 8L
    val TASK_CARD_COMPLETE = 900L //Static task no
    val TASK_OPEN_APPLY_SKIN = 9L

    /**
     * starts Timer Task for provided Task ID
     * @param taskId Timer Task ID (Flow Identifier)
     */
    fun startTimer(taskId: Long) {
        // Starting a timer that is already running overwrites its start time, so only the latest
        // start is measured.
        val currentTime = System.currentTimeMillis()
        mTimerTasks[taskId] = currentTime
    }

    /**
     * Cancels Timer Task for provided Task ID
     * @param taskId Timer Task ID (Flow Identifier)
     */
    fun cancelTimer(taskId: Long) {
        // Cancelling an id that has no running timer does nothing.
        if (mTimerTasks.containsKey(taskId)) {
            mTimerTasks.remove(taskId)
        }
    }

    /**
     * returns spend time in whole seconds since timer start time for provided Task ID and removes timer
     * @param taskId Timer Task ID (Flow Identifier)
     */
    fun getSpendTimeAndRemoveTimer(taskId: Long): String {
        if (mTimerTasks.containsKey(taskId)) {
            val startTime = mTimerTasks[taskId]
            val currentTime = System.currentTimeMillis()
            mTimerTasks.remove(taskId)
            // The integer division truncates before toFloat, so 12750 ms gives "12.0" and never a
            // fraction. The timer is removed, so a second call returns "".
            val spendTime = ((currentTime - startTime!!) / 1000).toFloat()

            return "" + spendTime.toString()
        }

        // An unknown or already-read id gives an empty string, not "0.0".
        return ""
    }
}
