/*
 * Holds a temporary id paired with a new id, both as mutable strings.
 */
package com.dratetia.alespacedrepetition.model

open class PLACardUpdate(var tempId: String, var newId: String)
