/*
 * Gathers Kotlin extension helpers for Android views, text, collections and fragment transactions.
 * The click debounce works in two parts: singleClick compares the current time against a per-view
 * last-click time, and that time is stored in a weak map keyed by the view instance. The add and
 * replace helpers and transaction all commit with commitAllowingStateLoss.
 */
package cn.veldelor.lib_base.utils

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.util.WeakHashMap

/**
 * 防抖点击，避免不需要的多次触发继续执行
 */
@JvmOverloads
fun <T : View> T.singleClick(delayTime: Long = 500, block: () -> Unit){
    setOnClickListener(object : View.OnClickListener{
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - lastClickTime} delayTime = $delayTime")
            // Example: with delayTime 500, a last click at 1000 and a new click at 1300, the gap
            // is 300, which is below 500, so block is skipped.
            if(currentClickTime - lastClickTime >= delayTime) {
                block()
            }
            // The time is stored even for skipped clicks, so each tap restarts the wait. Taps
            // every 300 ms therefore run block only on the first tap.
            lastClickTime = currentClickTime
        }
    })
}

/**
 * Keys are held weakly, so a stored click time does not keep a removed view alive.
 */
private val lastClickTimes = WeakHashMap<View, Long>()

/**
 * 设置View的lastClickTime
 */
var <T : View> T.lastClickTime: Long
    set(value) {
        // Kept per view instance, outside the view's tags, so the view id plays no part.
        lastClickTimes[this] = value
    }
    get() {
        // A view that was never clicked reads as 0, so its first click always passes the delay
        // check.
        return lastClickTimes[this] ?: 0
    }


/**
 * V needs a public constructor that takes only a Context, or getConstructor throws. The view is
 * added to this group before init runs, so init already sees it attached.
 */
inline fun <reified V: View> ViewGroup.createView(crossinline init: V.() -> Unit) =
    V::class.java.getConstructor(Context::class.java).newInstance(context).also {
        addView(it)
        it.init()
    }

val <T> List<T>.safeSize: Int
    get() = when {
        isEmpty() -> 0
        else -> size
    }

/**
 * Because the branches are lambdas, only the chosen one is evaluated. The overload below evaluates
 * both arguments at the call site.
 */
inline fun <T> select(isTrue: Boolean, p1: () -> T, p2: () -> T): T {
    return when {
        isTrue -> p1()
        else -> p2()
    }
}

inline fun <reified T> select(isTrue: Boolean, p1: T, p2: T): T {
    return when {
        isTrue -> p1
        else -> p2
    }
}

inline fun <T1 : Any, T2 : Any> ifBothNotNull(value1: T1?, value2: T2?, bothNotNull: (T1, T2) -> Unit) {
    if (value1 != null && value2 != null) {
        bothNotNull(value1, value2)
    }
}

val TextView.trimText: String
    get() = text.trim().toString()

fun View.visibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.visibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

@Deprecated(message = "请使用com.blankj.utilcode.util.StringUtils.isEmpty(CharSequence)")
fun String?.isStrEmpty(): Boolean {
    return TextUtils.isEmpty(this)
}

/**
 * A null Editable also counts as empty.
 */
val Editable?.isEmpty: Boolean
    get() {
        return when {
            this == null || length <= 0 -> true
            else -> false
        }
    }

@Deprecated(message = "请使用com.blankj.utilcode.util.StringUtils.isEmpty(CharSequence)")
fun String?.isNotEmpty(): Boolean {
    return !(TextUtils.isEmpty(this))
}

/**
 * This compares the two as sets, ignoring order and duplicates. For example, [1, 1, 2] isEquals
 * [2, 1] is true.
 */
infix fun <T> Collection<T>.isEquals(target: List<T>?): Boolean {
    return target != null && this.containsAll(target) && target.containsAll(this)
}

fun FragmentActivity.addFragment(fragment: Fragment, containerId: Int) {
    supportFragmentManager.beginTransaction()
        .add(containerId, fragment)
        .commitAllowingStateLoss()
}

fun Fragment.addFragment(fragment: Fragment, containerId: Int) {
    childFragmentManager.beginTransaction()
        .add(containerId, fragment)
        .commitAllowingStateLoss()
}

fun FragmentActivity.replaceFragment(fragment: Fragment, containerId: Int) {
    supportFragmentManager.beginTransaction()
        .replace(containerId, fragment)
        .commitAllowingStateLoss()
}

fun Fragment.replaceFragment(fragment: Fragment, containerId: Int) {
    childFragmentManager.beginTransaction()
        .replace(containerId, fragment)
        .commitAllowingStateLoss()
}

/**
 * The block must return the transaction it built, which is then committed.
 */
inline fun FragmentManager.transaction(function: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().function().commitAllowingStateLoss()
}

fun logD(message: Any) = Log.d("Kotlin Log", message.toString())
