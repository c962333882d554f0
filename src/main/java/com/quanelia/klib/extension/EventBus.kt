package com.quanelia.klib.extension

import android.os.Handler
import android.os.Looper
import com.quanelia.klib.event.annotation.Subscribe
import com.quanelia.klib.logger.ZLog
import com.quanelia.klib.thread.ThreadMode
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

/**
 * description: 事件总线
 *
 * post(tag) calls, on every registered object, the parameterless methods annotated with
 * @Subscribe whose tag equals tag, on the thread their threadMode names.
 */
@Suppress("ClassName")
object eventBus {

    private const val TAG = "eventBus"
    private val subscribers = ArrayList<Any>()
    private val methodCache = ConcurrentHashMap<Class<*>, List<Method>>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 注册对象；重复注册无效
     */
    fun register(obj: Any) {
        synchronized(subscribers) {
            if (subscribers.none { it === obj }) subscribers.add(obj)
        }
    }

    /**
     * 取消注册；已投递但未执行的事件也不再调用该对象
     */
    fun unregister(obj: Any) {
        synchronized(subscribers) {
            val index = subscribers.indexOfFirst { it === obj }
            if (index >= 0) subscribers.removeAt(index)
        }
    }

    /**
     * 发送事件
     */
    fun post(tag: String) {
        val targets = synchronized(subscribers) { subscribers.toList() }
        for (target in targets) {
            for (method in subscriberMethods(target.javaClass)) {
                val subscribe = method.getAnnotation(Subscribe::class.java) ?: continue
                if (subscribe.tag != tag) continue
                when (subscribe.threadMode) {
                    ThreadMode.MainThread -> {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            invoke(target, method)
                        } else {
                            mainHandler.post { invoke(target, method) }
                        }
                    }
                }
            }
        }
    }

    private fun isRegistered(obj: Any): Boolean =
            synchronized(subscribers) { subscribers.any { it === obj } }

    private fun invoke(target: Any, method: Method) {
        if (!isRegistered(target)) return
        try {
            method.invoke(target)
        } catch (e: InvocationTargetException) {
            // The handler's own exception is passed on unwrapped.
            throw e.targetException ?: e
        }
    }

    /**
     * @Subscribe methods declared by clazz and its superclasses, up to the framework classes.
     * Methods that take parameters are skipped, since post(tag) carries no data.
     */
    private fun subscriberMethods(clazz: Class<*>): List<Method> = methodCache.getOrPut(clazz) {
        val methods = ArrayList<Method>()
        var current: Class<*>? = clazz
        while (current != null && !isFrameworkClass(current.name)) {
            for (method in current.declaredMethods) {
                if (!method.isAnnotationPresent(Subscribe::class.java)) continue
                if (method.parameterTypes.isNotEmpty()) {
                    ZLog.w(TAG, "${current.name}.${method.name} takes parameters, skipped")
                    continue
                }
                // An override found in a subclass hides the superclass method of the same name.
                if (methods.any { it.name == method.name }) continue
                method.isAccessible = true
                methods.add(method)
            }
            current = current.superclass
        }
        methods
    }

    private fun isFrameworkClass(name: String): Boolean =
            name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.") ||
                    name.startsWith("kotlin.")
}
