// Stand-in for the Anko library's support-v4 part (not served by any registry): SwipeRefreshLayout builder and listener, Fragment.intentFor, written from this project's calls.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.intentFor

inline fun ViewManager.swipeRefreshLayout(init: SwipeRefreshLayout.() -> Unit): SwipeRefreshLayout =
    ankoView({ SwipeRefreshLayout(it) }, 0, init)

fun SwipeRefreshLayout.onRefresh(l: () -> Unit) = setOnRefreshListener { l() }

/** Needs the fragment to be attached: the intent is made from its activity. */
inline fun <reified T : Activity> Fragment.intentFor(vararg params: Pair<String, Any?>): Intent =
    (activity ?: throw IllegalStateException("$this is not attached to an activity")).intentFor<T>(*params)
