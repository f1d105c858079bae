/*
 * Lists the events a practised card can receive; only the two answer events move it.
 */
package com.dratetia.alespacedrepetition.model

enum class PLACardEvent {
    CORRECTLY_ANSWERED, INCORRECTLY_ANSWERED, SKIPPED, FAVOURITE
}
