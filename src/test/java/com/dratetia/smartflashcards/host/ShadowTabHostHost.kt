package com.dratetia.smartflashcards.host

import android.widget.TabHost
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

/**
 * TabHost as Android has it: Robolectric's own shadow keeps the tabs aside and adds no indicator
 * views to the tab widget. These shadows implement nothing, so the framework's code runs.
 */
@Implements(TabHost::class)
class ShadowTabHostHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class ShadowTabSpecHost
