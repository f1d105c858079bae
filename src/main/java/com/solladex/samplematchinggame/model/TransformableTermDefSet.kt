/*
 * Marks a type that can produce a TermDefSet through transform().
 */
package com.solladex.samplematchinggame.model

interface TransformableTermDefSet {
    fun transform(): TermDefSet
}
