package com.dratetia.matchinggame

/**
Interface used for interaction between game and calling class
 *
 */
interface MatchingGameInteraction {
    /**
     * Called once a session ends, reporting completion and coins earned.
     */
    fun onSessionCompleted(hasUserCompletedSession: Boolean, noOfCoinsEarned: Int)

    fun onKeepPractice(hasUserCompletedSession: Boolean)

    fun onAttempt(noOfCoinsEarned: Int)

    fun onHome()
}
