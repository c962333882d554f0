/*
 * Builds the main screen: a bottom bar of four labeled tabs sits under a container holding four
 * fragments, and selectTab shows one fragment and marks the matching tab as selected. initialize
 * lays out the views, registers the device when a push token exists, adds all fragments and opens
 * the personal tab. It then requests the server version; a mismatch offers an update that
 * downloads the APK with progress notifications and installs it only after a signature check. An
 * "EVENT_MAIN_REFRESH" event refreshes three fragments and returns to the first tab.
 */
package com.torsalix.family.ui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.torsalix.family.ApiProvider
import com.torsalix.family.AppConfig
import com.torsalix.family.BaseObjResult
import com.torsalix.family.createDownloadTask
import com.torsalix.family.showProgressNotification
import com.torsalix.family.R
import com.torsalix.family.Version
import com.torsalix.family.url.ApkInstaller
import com.torsalix.family.url.CommonUtils
import com.torsalix.family.custom.ConfirmDialog
import com.torsalix.family.ui.fragment.MsgFragment
import com.torsalix.famliy.ui.fragment.IndexFragment
import com.torsalix.famliy.ui.fragment.MainFragment
import com.torsalix.famliy.ui.fragment.NoticeFragment
import com.torsalix.famliy.ui.fragment.PersonalFragment
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.quanelia.klib.event.annotation.Subscribe
import com.quanelia.klib.extension.*

import java.io.File

import org.jetbrains.anko.*

class MainActivity : BaseActivity(), ApiProvider {
    lateinit var fragmentLayout: LinearLayout
    var currentIndex = 0
        private set

    // The three MainFragment fields get concrete fragment subclasses in initialize, and all four
    // fields are lateinit, so selectTab and onMainRefresh must not run before initialize has
    // assigned them.
    lateinit var indexFrag: MainFragment
    lateinit var msgFrag: MainFragment
    lateinit var personalFrag: MainFragment
    lateinit var noticeFrag: NoticeFragment
    lateinit var tabsLayout: LinearLayout

    override fun initialize(savedInstanceState: Bundle?) {
        val tabs = arrayOf("班级", "校园", "通知", "个人中心")
        val tabRes = arrayOf(R.drawable.btn_tab_index, R.drawable.btn_tab_msg,
                R.drawable.btn_tab_notice, R.drawable.btn_tab_personal)
        relativeLayout {
            val bottomLayout = verticalLayout {
                gravity = Gravity.CENTER_VERTICAL
                kRandomId()
                backgroundColor = getResColor(R.color.main_bg)
                view {
                    backgroundColor = Color.parseColor("#70000000")
                }.lparams(width = org.jetbrains.anko.matchParent, height = 1)
                linearLayout {
                    // Tab i uses label tabs[i] and drawable tabRes[i], and its click calls
                    // selectTab(i), so the order of both arrays must match the when branches in
                    // selectTab.
                    for (i in 0..3) {
                        textView(tabs[i]) {
                            gravity = Gravity.CENTER_HORIZONTAL
                            topDrawable(tabRes[i])
                            textSize = 10f
                            onClick {
                                selectTab(i)
                            }
                        }.lparams(width = 0, height = org.jetbrains.anko.wrapContent) {
                            weight = 1f
                        }
                    }
                    // Assigned after the loop, so tabsLayout holds exactly the four tab views
                    // whose selected state selectTab sets by index.
                    tabsLayout = this
                }
            }.lparams(width = org.jetbrains.anko.matchParent, height = org.jetbrains.anko.wrapContent) {
                alignParentBottom()
            }
            linearLayout {
                kRandomId()
            }.lparams(width = matchParent, height = matchParent) {
                // The container is placed above the bottom bar through the bar's id, which is why
                // the bar gets an id from kRandomId before this rule is built.
                addRule(RelativeLayout.ABOVE, bottomLayout.id)
            }.let {
                fragmentLayout = it
            }
        }

        setTranslucent()

        //注册设备
        if (!TextUtils.isEmpty(mipushtoken)) {
            // Registration is skipped when the push token is null or empty.
            api.registerDevice(unionid, mipushtoken, Build.MODEL).excute()
        }

        indexFrag = IndexFragment()
        msgFrag = MsgFragment()
        personalFrag = PersonalFragment()
        noticeFrag = NoticeFragment()
        // All four fragments go into the same container up front; switching tabs only shows and
        // hides them, so each keeps its state.
        addFragment(fragmentLayout.id, indexFrag)
        addFragment(fragmentLayout.id, msgFrag)
        addFragment(fragmentLayout.id, personalFrag)
        addFragment(fragmentLayout.id, noticeFrag)

        // Must follow the addFragment calls and the tabsLayout assignment, since selectTab uses
        // both.
        selectTab(3) //默认选中个人中心

        //检查版本号
        api.requestVersion().post { result: BaseObjResult<Version> ->
            if (!TextUtils.equals(result.data.version, CommonUtils.getVersionCode(this).toString())) {
                // Any difference between the server's version string and the local version code
                // opens this dialog, including an older server version: "13" against 12 opens it,
                // while "12" against 12 does not.
                ConfirmDialog(this, "有新版本，是否升级", object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        val file = File(AppConfig.getSubDirectory("family.apk"))
                        // A file left from an earlier download is removed so the new download
                        // starts on an empty path.
                        if (file.exists()) {
                            file.delete()
                        }
                        createDownloadTask(result.data.url, file.path, object : FileDownloadListener() {
                            override fun warn(task: BaseDownloadTask?) {}
                            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                                this@MainActivity.notificationManager.cancel(272)
                                toast("下载失败")
                            }
                            override fun pending(task: BaseDownloadTask?, soFar: Int, total: Int) { }
                            override fun paused(task: BaseDownloadTask?, soFar: Int, total: Int) { }
                            override fun progress(task: BaseDownloadTask?, soFar: Int, total: Int) {
                                // Percent of bytes received. For example, 50 of 1000 gives 5.0 and
                                // 57 of 1000 gives 5.7; both truncate to 5 and post a
                                // notification, while 61 of 1000 gives 6 and posts none.
                                var progress = (soFar.toFloat() * 100 / total)
                                if (progress.toInt() % 5 == 0) {
                                    showProgressNotification(this@MainActivity, this@MainActivity.notificationManager, progress.toInt(), 272)
                                }
                            }

                            override fun completed(task: BaseDownloadTask?) {
                                this@MainActivity.notificationManager.cancel(272)
                                // The progress notification is cleared first. The file is
                                // installed only if isSignedAsThisApp accepts its path, and
                                // otherwise it is deleted.
                                if (isSignedAsThisApp(file.path)) {
                                    ApkInstaller.install(this@MainActivity, file.path)
                                } else {
                                    file.delete()
                                }
                            }
                        }).start()
                    }
                }).show()
            }
        }.excute()
    }

    @Subscribe(tag = "EVENT_MAIN_REFRESH")
    fun onMainRefresh() {
        // The personal fragment is not refreshed here; after the refresh the first tab is shown.
        indexFrag.refresh()
        msgFrag.refresh()
        noticeFrag.refresh()
        selectTab(0)
    }

    fun selectTab(i: Int) {
        when (i) {
            0 -> {
                fragmentOpt { show(indexFrag).hide(msgFrag).hide(personalFrag).hide(noticeFrag) }
            }
            1 -> {
                fragmentOpt { show(msgFrag).hide(indexFrag).hide(personalFrag).hide(noticeFrag) }
            }
            2 -> {
                fragmentOpt { show(noticeFrag).hide(msgFrag).hide(indexFrag).hide(personalFrag) }
            }
            3 -> {
                fragmentOpt { show(personalFrag).hide(msgFrag).hide(indexFrag).hide(noticeFrag) }
            }
        }
        // Each tab child is selected only when its index equals i, so a value outside 0..3 changes
        // no fragment and leaves every tab unselected.
        for (index in 0..tabsLayout.childCount - 1) {
            tabsLayout.getChildAt(index).isSelected = (index == i)
        }
    }


    override fun isRegisterBus(): Boolean {
        return true
    }

    override fun onDestroy() {
        // Only delegates to the superclass; no extra cleanup is done here.
        super.onDestroy()
    }
}
