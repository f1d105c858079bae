package com.dratetia.smartflashcards.host

import android.text.method.LinkMovementMethod
import org.robolectric.annotation.Implements

/**
 * LinkMovementMethod as Android has it: getInstance() hands out one shared instance, where
 * Robolectric's own shadow makes a new one on each call (a TextView that sets it from setText
 * then never settles). This shadow implements nothing, so the framework's code runs.
 */
@Implements(LinkMovementMethod::class)
class ShadowLinkMovementMethodHost
