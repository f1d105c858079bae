/*
 * Single-method callback that receives a mastery value once its calculation completes.
 */
package com.dratetia.alespacedrepetition.callback

interface PLACallbackMastery {
    fun onCalculationCompletion(masterty: Double)
}
