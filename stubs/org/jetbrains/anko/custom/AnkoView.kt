// Stand-in for the Anko library (not served by any registry): ankoView, the builder every DSL view goes through, written from this project's calls.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext

/**
 * Makes a view with [factory] in this manager's context (themed when [theme] is not 0), runs [init]
 * on it, then adds it to this manager: a ViewGroup gets it as a child, an AnkoContext as its root.
 */
inline fun <T : View> ViewManager.ankoView(factory: (ctx: Context) -> T, theme: Int, init: T.() -> Unit): T {
    val base = managerContext(this)
    val view = factory(if (theme != 0) ContextThemeWrapper(base, theme) else base)
    view.init()
    addToManager(this, view)
    return view
}

@PublishedApi
internal fun managerContext(manager: ViewManager): Context = when (manager) {
    is ViewGroup -> manager.context
    is AnkoContext<*> -> manager.ctx
    else -> throw IllegalArgumentException("$manager is neither a ViewGroup nor an AnkoContext")
}

@PublishedApi
internal fun addToManager(manager: ViewManager, view: View) = when (manager) {
    // A ViewGroup keeps a layoutParams the view already set, or gives it its default ones.
    is ViewGroup -> manager.addView(view)
    else -> manager.addView(view, null)
}
