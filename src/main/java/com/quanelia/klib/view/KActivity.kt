/*
 * Base screen for the app: it pairs event-bus registration with the activity lifecycle and gives
 * two ways to commit fragment transactions on the support fragment manager.
 */
package com.quanelia.klib.view

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import com.quanelia.klib.extension.eventBus

/**
 * description: Activity 基类
 *
 * onCreate registers with eventBus when isRegisterBus() is true, then calls initialize.
 */
abstract class KActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isRegisterBus()) {
            eventBus.register(this)
        }
        initialize(savedInstanceState)
    }

    override fun onDestroy() {
        // isRegisterBus is asked again here, so it must return the same value as in onCreate or
        // register and unregister won't pair up.
        if (isRegisterBus()) {
            eventBus.unregister(this)
        }
        super.onDestroy()
    }

    /**
     * 初始化界面，在 onCreate 中调用
     */
    abstract fun initialize(savedInstanceState: Bundle?)

    /**
     * 是否注册事件总线，默认不注册
     */
    open fun isRegisterBus(): Boolean = false

    /**
     * 添加 Fragment 到指定容器
     */
    fun addFragment(containerId: Int, fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(containerId, fragment).commit()
    }

    /**
     * 在一个事务中执行 block 并提交
     */
    fun fragmentOpt(block: FragmentTransaction.() -> Unit) {
        // The block only queues operations on this transaction; they take effect through the
        // single commit after it.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.block()
        transaction.commit()
    }
}
