// Stand-in for the Anko library (not served by any registry): the layout DSL, view properties, listeners and intent helpers, written from this project's calls.
@file:Suppress("ClassName", "unused")

package org.jetbrains.anko

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import org.jetbrains.anko.custom.ankoView
import java.io.Serializable

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

// ---------------------------------------------------------------- AnkoContext and UI { }

/** A view builder that is not itself a view: it holds the single root built in it, [view]. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val view: View
}

@PublishedApi
internal class AnkoContextImpl<T>(override val ctx: Context) : AnkoContext<T> {
    private var root: View? = null

    override val view: View
        get() = root ?: throw IllegalStateException("No view was built in this AnkoContext")

    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        if (root != null) throw IllegalStateException("An AnkoContext holds one root view; ${root} is already set")
        if (params != null) view.layoutParams = params
        root = view
    }

    /**
     * Applies the params to the view, whereas Anko's own AnkoContext implementation throws
     * UnsupportedOperationException here.
     */
    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        view.layoutParams = params
    }

    /**
     * Forgets the root when it is the given view, so a later addView can set a new one; Anko's own
     * AnkoContext implementation throws UnsupportedOperationException instead.
     */
    override fun removeView(view: View) {
        if (view === root) root = null
    }
}

/** Builds a detached view tree with this context; the built root is the result's [AnkoContext.view]. */
inline fun Context.UI(init: AnkoContext<Context>.() -> Unit): AnkoContext<Context> =
    AnkoContextImpl<Context>(this).apply(init)

// ---------------------------------------------------------------- containers with lparams

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        weight: Float = 0f,
        init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T {
        val params = LinearLayout.LayoutParams(width, height, weight)
        params.init()
        layoutParams = params
        return this
    }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: RelativeLayout.LayoutParams.() -> Unit = {}
    ): T {
        val params = RelativeLayout.LayoutParams(width, height)
        params.init()
        layoutParams = params
        return this
    }
}

fun RelativeLayout.LayoutParams.alignParentTop() = addRule(RelativeLayout.ALIGN_PARENT_TOP)
fun RelativeLayout.LayoutParams.alignParentBottom() = addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
fun RelativeLayout.LayoutParams.alignParentLeft() = addRule(RelativeLayout.ALIGN_PARENT_LEFT)
fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
fun RelativeLayout.LayoutParams.centerInParent() = addRule(RelativeLayout.CENTER_IN_PARENT)
/** The view must already have an id (View.NO_ID gives no rule a target). */
fun RelativeLayout.LayoutParams.below(view: View) = addRule(RelativeLayout.BELOW, view.id)

// ---------------------------------------------------------------- views added to a ViewManager

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView({ _LinearLayout(it) }, 0, init)

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, 0, init)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout =
    ankoView({ _RelativeLayout(it) }, 0, init)

inline fun ViewManager.gridLayout(init: GridLayout.() -> Unit): GridLayout =
    ankoView({ GridLayout(it) }, 0, init)

inline fun ViewManager.view(init: View.() -> Unit = {}): View = ankoView({ View(it) }, 0, init)

inline fun ViewManager.textView(text: CharSequence? = null, init: TextView.() -> Unit = {}): TextView {
    val initial = text
    return ankoView({ TextView(it) }, 0) {
        if (initial != null) setText(initial)
        init()
    }
}

inline fun ViewManager.imageView(init: ImageView.() -> Unit = {}): ImageView = ankoView({ ImageView(it) }, 0, init)

inline fun ViewManager.imageView(imageResource: Int, init: ImageView.() -> Unit = {}): ImageView =
    ankoView({ ImageView(it) }, 0) {
        setImageResource(imageResource)
        init()
    }

inline fun ViewManager.editText(init: EditText.() -> Unit = {}): EditText = ankoView({ EditText(it) }, 0, init)

inline fun ViewManager.button(init: Button.() -> Unit = {}): Button = ankoView({ Button(it) }, 0, init)

inline fun ViewManager.listView(init: ListView.() -> Unit = {}): ListView = ankoView({ ListView(it) }, 0, init)

inline fun ViewManager.webView(init: WebView.() -> Unit = {}): WebView = ankoView({ WebView(it) }, 0, init)

inline fun ViewManager.progressBar(init: ProgressBar.() -> Unit = {}): ProgressBar = ankoView({ ProgressBar(it) }, 0, init)

// ---------------------------------------------------------------- views set as an Activity's content

@PublishedApi
internal inline fun <T : View> Activity.contentView(factory: (Context) -> T, init: T.() -> Unit): T {
    val root = factory(this)
    root.init()
    setContentView(root)
    return root
}

inline fun Activity.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    contentView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, init)

inline fun Activity.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout =
    contentView({ _RelativeLayout(it) }, init)

// ---------------------------------------------------------------- dimensions

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)

// ---------------------------------------------------------------- view properties

@PublishedApi
internal fun noGetter(name: String): Nothing =
    throw UnsupportedOperationException("'$name' can only be set")

/** Write-only: sets the same padding on all four sides. */
var View.padding: Int
    get() = noGetter("padding")
    set(value) = setPadding(value, value, value, value)

var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

var View.topPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)

var View.rightPadding: Int
    get() = paddingRight
    set(value) = setPadding(paddingLeft, paddingTop, value, paddingBottom)

var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

/** Write-only: sets the same margin on all four sides. */
var ViewGroup.MarginLayoutParams.margin: Int
    get() = noGetter("margin")
    set(value) = setMargins(value, value, value, value)

/** Same as assigning [margin]. */
@JvmName("setMarginAll")
fun ViewGroup.MarginLayoutParams.setMargin(value: Int) = setMargins(value, value, value, value)

/** Write-only: replaces the background with a colour drawable. */
var View.backgroundColor: Int
    get() = noGetter("backgroundColor")
    set(value) = setBackgroundColor(value)

/** Write-only: replaces the background with a resource. */
var View.backgroundResource: Int
    get() = noGetter("backgroundResource")
    set(value) = setBackgroundResource(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }

/**
 * Readable in this stub: the getter returns the current text colour, while Anko's textColor has no
 * getter and throws when read.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/** Write-only: shows the drawable resource. */
var ImageView.imageResource: Int
    get() = noGetter("imageResource")
    set(value) = setImageResource(value)

var LinearLayout.gravity: Int
    get() = getGravity()
    set(value) = setGravity(value)

// ---------------------------------------------------------------- listeners

fun View.onClick(l: (v: View) -> Unit) = setOnClickListener { v -> l(v) }

fun View.onTouch(l: (v: View, event: MotionEvent) -> Boolean) = setOnTouchListener { v, event -> l(v, event) }

fun AdapterView<*>.onItemClick(l: (parent: AdapterView<*>?, view: View?, position: Int, id: Long) -> Unit) =
    setOnItemClickListener { parent, view, position, id -> l(parent, view, position, id) }

/** Collects the handlers given in an [onScrollListener] block. */
class AbsListViewScrollListener : AbsListView.OnScrollListener {
    private var stateChanged: ((AbsListView?, Int) -> Unit)? = null

    fun onScrollStateChanged(listener: (view: AbsListView?, scrollState: Int) -> Unit) {
        stateChanged = listener
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        stateChanged?.invoke(view, scrollState)
    }

    /**
     * Scroll positions are dropped: this stub offers no way to register an onScroll handler,
     * unlike Anko's scroll listener builder, which accepts one.
     */
    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
}

fun AbsListView.onScrollListener(init: AbsListViewScrollListener.() -> Unit) =
    setOnScrollListener(AbsListViewScrollListener().apply(init))

// ---------------------------------------------------------------- context helpers

fun Context.toast(text: CharSequence): Toast = Toast.makeText(this, text, Toast.LENGTH_SHORT).apply { show() }

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

inline fun <reified T : Activity> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    fillIntentArguments(Intent(this, T::class.java), params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(fillIntentArguments(Intent(this, T::class.java), params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(fillIntentArguments(Intent(this, T::class.java), params), requestCode)

/** Puts each pair into the intent as an extra of the value's own type. */
@PublishedApi
internal fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>): Intent {
    // Anko's helper also has Char and Short cases and Float, Double, Char, Short and Boolean array
    // cases; here such values fall through to the Serializable branch and go in as serializable
    // extras rather than typed ones. A value of no listed type throws IllegalArgumentException
    // here, where Anko throws its own AnkoException.
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            // Arrays are Serializable on the JVM, so they are matched before the Serializable case.
            is IntArray -> intent.putExtra(key, value)
            is LongArray -> intent.putExtra(key, value)
            is Array<*> -> @Suppress("UNCHECKED_CAST") when {
                // An object array of any other element type, a CharSequence array included, is
                // stored as Serializable by the else branch below; Anko's helper takes
                // CharSequence, String and Parcelable arrays and throws for the rest.
                value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String>)
                value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<Parcelable>)
                else -> intent.putExtra(key, value as Serializable)
            }
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra '$key' has unsupported type ${value.javaClass.name}")
        }
    }
    return intent
}
