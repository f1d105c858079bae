/*
 * Delivers the requested policy data, or an error message as text.
 */
package com.dratetia.authlib.callback

import com.dratetia.authlib.net.models.policy.PolicyData

interface RequestEulaCallback{
    fun onSuccess(policyData: PolicyData)
    fun onFailed(error: String)
}
