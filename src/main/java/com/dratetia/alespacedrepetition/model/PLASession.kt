/*
 * Holds an optional session id, a mastery score and a list of card details.
 */
package com.dratetia.alespacedrepetition.model

open class PLASession(var sessionId: String?, var mastery: Double, var listCardDetails: List<PLACardDetails>)
