/*
 * Lets AccountManager requests reach the app's own authenticator service in this process. bind
 * finds that service by its manifest meta-data and creates it. call runs the request on one worker
 * thread shared by every instance, so requests run one at a time in the order they were made. The
 * authenticator's answer comes back through the main looper, either as an activity started from
 * the caller or as a completed Future. The Future is the handle each request returns, and its
 * getResult waits until set is called.
 */
package com.dratetia.smartflashcards.host

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAccountManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The host's part of AccountManager, as the system's account service plays it: addAccount and
 * getAuthToken go to the authenticator that the app's manifest registers for the account type,
 * on a worker thread; a result that holds an Intent starts it from the calling activity, any
 * other result completes the future on the main thread.
 */
@Implements(AccountManager::class)
class ShadowAccountManagerHost : ShadowAccountManager() {

    /**
     * The account the token is for: the first of the type, or none.
     */
    @Implementation
    fun getAccountByTypeAndFeatures(accountType: String, features: Array<String>?, callback: AccountManagerCallback<Bundle>?,
                                    handler: Handler?): AccountManagerFuture<Bundle> {
        // The future is complete before it is returned, so getResult returns at once. If no
        // account of the type exists, the Bundle is empty rather than missing.
        val future = Future()
        val account = getAccountsByType(accountType).firstOrNull()
        future.set(Bundle().apply {
            account?.let { putString(AccountManager.KEY_ACCOUNT_NAME, it.name); putString(AccountManager.KEY_ACCOUNT_TYPE, it.type) }
        })
        // The callback always runs later from the main looper, even when a handler is given. It
        // never runs inside this call.
        Handler(Looper.getMainLooper()).post { callback?.run(future) }
        return future
    }

    /**
     * The authenticator gets a fresh empty options Bundle. accountType, authTokenType and
     * requiredFeatures are passed through.
     */
    @Implementation
    override fun addAccount(accountType: String, authTokenType: String?, requiredFeatures: Array<String>?, addAccountOptions: Bundle?,
                            activity: Activity?, callback: AccountManagerCallback<Bundle>?, handler: Handler?): AccountManagerFuture<Bundle> =
            call(accountType, activity, callback) { it, response -> it.addAccount(response, accountType, authTokenType, requiredFeatures, Bundle()) }

    /**
     * The account's own type picks the authenticator, so getAuthToken reaches the same service
     * that addAccount used for that type.
     */
    @Implementation
    override fun getAuthToken(account: Account, authTokenType: String?, options: Bundle?, activity: Activity?,
                              callback: AccountManagerCallback<Bundle>?, handler: Handler?): AccountManagerFuture<Bundle> =
            call(account.type, activity, callback) { it, response -> it.getAuthToken(response, account, authTokenType, Bundle()) }

    /**
     * Results reach their callbacks on the given handler, else on the main thread.
     */
    @Implementation
    protected fun postToHandler(handler: Handler?, callback: AccountManagerCallback<Bundle>, future: AccountManagerFuture<Bundle>) {
        (handler ?: Handler(Looper.getMainLooper())).post { callback.run(future) }
    }

    /**
     * The service is bound on the calling thread, because Robolectric creates services there. Only
     * the request itself runs on the worker.
     */
    private fun call(accountType: String, activity: Activity?, callback: AccountManagerCallback<Bundle>?,
                     request: (IAccountAuthenticator, IAccountAuthenticatorResponse) -> Unit): AccountManagerFuture<Bundle> {
        val future = Future()
        val authenticator = bind(accountType)
        val main = Handler(Looper.getMainLooper())
        worker.execute {
            // The response Stub is a local object. Each of its callbacks posts to the main looper,
            // so futures and callbacks are completed on the main thread whatever thread the
            // authenticator answers from.
            request(authenticator, object : IAccountAuthenticatorResponse.Stub() {
                override fun onResult(result: Bundle) {
                    val intent = result.getParcelable<Intent>(AccountManager.KEY_INTENT)
                    main.post {
                        // An Intent with an activity, such as a login screen, is started from that
                        // activity. Host.run then launches it. On that path the future stays unset
                        // and the callback is not called.
                        if (intent != null && activity != null) {
                            activity.startActivity(intent)
                        } else {
                            // Without an activity, a result that holds an Intent completes the
                            // future like any other. The caller then finds KEY_INTENT in the
                            // Bundle.
                            future.set(result)
                            callback?.run(future)
                        }
                    }
                }

                override fun onRequestContinued() {}

                override fun onError(code: Int, message: String?) {
                    // The error Bundle carries only KEY_ERROR_CODE.
                    main.post { future.set(Bundle().apply { putInt(AccountManager.KEY_ERROR_CODE, code) }); callback?.run(future) }
                }
            })
        }
        return future
    }

    /**
     * Binds the service whose intent filter and meta-data name it the authenticator for the type.
     */
    private fun bind(accountType: String): IAccountAuthenticator {
        val context = RuntimeEnvironment.getApplication()
        // The framework's authenticator base class refuses binder calls from a caller without
        // ACCOUNT_MANAGER. Granting it lets the in-process calls through.
        shadowOf(context).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
        val intent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(context.packageName)
        val service = context.packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA)
                .first { info ->
                    val parser = info.serviceInfo.loadXmlMetaData(context.packageManager, AccountManager.AUTHENTICATOR_META_DATA_NAME)
                    // Skips to the first start tag, the root element of the authenticator XML,
                    // whose android:accountType is compared.
                    generateSequence { parser.next() }.first { it == org.xmlpull.v1.XmlPullParser.START_TAG }
                    parser.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType") == accountType
                }.serviceInfo
        @Suppress("UNCHECKED_CAST")
        val binder = Robolectric.buildService(Class.forName(service.name) as Class<Service>).create().get().onBind(intent)
        return IAccountAuthenticator.Stub.asInterface(binder)
    }

    private class Future : AccountManagerFuture<Bundle> {
        private val done = CountDownLatch(1)
        private var result: Bundle? = null

        /**
         * The latch opens once. After that, isDone is true and getResult stops waiting.
         */
        fun set(bundle: Bundle) { result = bundle; done.countDown() }
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = done.count == 0L
        override fun getResult(): Bundle { done.await(); return result!! }
        /**
         * When the timeout passes before set, result is still null and the !! throws.
         */
        override fun getResult(timeout: Long, unit: TimeUnit): Bundle { done.await(timeout, unit); return result!! }
    }

    companion object {
        private val worker = Executors.newSingleThreadExecutor()
    }
}
