/*
 * Builds the personal screen in code: a header with the avatar, a sex badge, the nickname and a
 * logout action, then a list of bound students. On start it registers the push token if one is
 * set. It also asks the server for the current version and offers to download and install an
 * update, then loads the student list through loadStudents. loadStudents runs again after an
 * unbind succeeds and after BindStudentActivity returns RESULT_OK for request 1; whenever the list
 * holds exactly one student it opens MainActivity for that student directly. mAdapter is shared by
 * all of these paths, and taps on the screen background or touches on the list turn its edit mode
 * off.
 */
package com.torsalix.family.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.widget.RelativeLayout
import com.torsalix.family.AppConfig
import com.torsalix.family.R
import com.torsalix.family.adapter.StudentAdapter
import com.torsalix.family.custom.CircleImageView
import com.torsalix.family.custom.ConfirmDialog
import com.torsalix.family.createDownloadTask
import com.torsalix.family.showProgressNotification
import com.torsalix.family.ApiProvider
import com.torsalix.family.url.ApkInstaller
import com.torsalix.family.url.CommonUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.quanelia.klib.extension._urlImg
import com.quanelia.klib.extension.getResColor
import com.quanelia.klib.extension.kRandomId
import org.jetbrains.anko.*
import org.jetbrains.anko.recyclerview.v7.recyclerView
import java.io.File

class PersonalActivity:BaseActivity(),ApiProvider {

    /**
     * Created inside the recyclerView builder during initialize; the adapter callbacks and
     * loadStudents reach it through this field, and their !! uses rely on it having been set by
     * then.
     */
    var mAdapter:StudentAdapter?=null

    override fun initialize(savedInstanceState: Bundle?) {


        verticalLayout {
            fitsSystemWindows=true
            backgroundColor=getResColor(R.color.main_bg)
            // A tap on the background leaves edit mode; notifyDataSetChanged is needed so every
            // row redraws in the non-edit state.
            onClick {
                mAdapter?.apply {
                    editMode = false
                    notifyDataSetChanged()
                }
            }


            relativeLayout {
                padding=dip(10)
                textView {
                    text ="退出"
                    textSize=14f
                    onClick {
                        // Confirming clears the stored identity fields to empty strings, opens
                        // LoginActivity and finishes this screen so Back does not return to it;
                        // dismissing changes nothing.
                        var dialog=ConfirmDialog(this@PersonalActivity,"确认退出登录？",object : ConfirmDialog.ConfirmListener{
                            override fun onConfirm() {
                                unionid=""
                                headurl=""
                                nickname=""
                                sex=""
                                source=""
                                startActivity<LoginActivity>()
                                finish()
                            }

                        })
                        dialog.show()

                    }
                }.lparams {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    rightMargin=dip(5)
                }


                var headLayout=relativeLayout {
                    kRandomId()
                    // The avatar fills the 72dp headLayout minus a 1dp margin on each side,
                    // leaving a 70dp circle.
                    val headImg=CircleImageView(context).apply {
                        kRandomId()
                        borderWidth=dip(1)
                        borderColor= Color.parseColor("#eeeeee")
                        _urlImg(headurl)
                    }
                    addView(headImg)
                    headImg.lparams(matchParent, matchParent) {
                        setMargin(dip(1))

                  }

                    imageView {
                        // Only the exact string "1" picks the male icon; any other value,
                        // including an empty one, shows the female icon.
                        imageResource=if(TextUtils.equals("1",sex)){
                            R.mipmap.icon_male
                        }else{
                            R.mipmap.icon_female
                        }
                    }.lparams {
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        setMargin(dip(2))
                    }




                }.lparams(dip(72),dip(72)) {
                    addRule(RelativeLayout.CENTER_IN_PARENT)

                }
                textView {
                    text=nickname
                    textSize=17f
                    textColor=getResColor(R.color.personal_black)
                }.lparams {
                    topMargin=dip(15)
                    // The nickname is placed below headLayout by its id, so its position depends
                    // on headLayout.id being set; CENTER_HORIZONTAL keeps it centred under the
                    // avatar.
                    addRule(RelativeLayout.BELOW,headLayout.id)
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                }



            }.lparams(matchParent, 0) {
                // With height 0, the two weighted sections split the height left after the 1px
                // divider at 0.8 to 1.5, so the header gets about 0.8/2.3 ≈ 35% and the student
                // list about 65%.
                weight=0.8f
                topMargin=dip(5)
            }
            view {
                backgroundColor = getResColor(R.color.app_green)
            }.lparams(matchParent, 1) {
                leftMargin=dip(20)
                rightMargin=dip(20)
            }

            verticalLayout {

                relativeLayout {
                    topPadding=dip(10)
                    bottomPadding=dip(15)
                    leftPadding=dip(20)
                    rightPadding=dip(20)
                    textView {
                        text="您的子女"
                        textSize=12f
                    }.lparams {
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    }
                    textView {
                        text="编辑"
                        textSize=12f
                        onClick {
                            // Toggles edit mode on the adapter; touches on the list below or on
                            // the background turn it off again.
                            mAdapter?.toggleEditMode()
                        }
                    }.lparams {
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    }
                }
                recyclerView {
                    leftPadding=dip(20)
                    rightPadding=dip(20)
                    // Any touch on the list ends edit mode; returning false leaves the event
                    // unconsumed, so scrolling and row clicks still work.
                    onTouch { v, event ->
                        mAdapter?.apply {
                            editMode = false
                            notifyDataSetChanged()
                        }
                        false
                    }
                    // The first callback gets isbind and a position. When isbind is true it starts
                    // BindStudentActivity with request code 1, which onActivityResult handles.
                    // Otherwise it records the row's guid in checkStudent, redraws so the
                    // selection shows, and opens MainActivity with that student.
                    mAdapter = StudentAdapter(ArrayList(),true,{
                        isbind:Boolean,pos:Int->
                        if(isbind){
                            startActivityForResult<BindStudentActivity>(1)
                        }else {
                            checkStudent = mAdapter!!.dataSource[pos].guid
                            mAdapter?.notifyDataSetChanged()
                            startActivity<MainActivity>("info" to mAdapter!!.dataSource[pos])
                            overridePendingTransition(R.anim.left_to_right,R.anim.anim_stop)
                        }

                    },{
                        // The second callback unbinds the student at pos for the current unionid,
                        // shows the server message, and reloads the list only on success.
                        pos:Int->
                        api.unbindStudent(unionid,mAdapter!!.dataSource[pos].guid)
                                .post {
                                    toast(it.msg)
                                    if(it.success){
                                        loadStudents()
                                    }
                                }.excute()

                    })
                    layoutManager= LinearLayoutManager(this@PersonalActivity)

                    adapter = mAdapter
                }
            }.lparams(matchParent, 0) {
                weight=1.5f
            }


        }
        // The status bar is recoloured only on devices where CommonUtils reports MIUI or a smart
        // bar.
        if(CommonUtils.isMiui()||CommonUtils.hasSmartBar()){
            setStatusBarColor(getResColor(R.color.main_bg),true)
        }
        // The device is registered only when a push token exists, sending unionid, the token and
        // the device model; the response is not read.
        if(!TextUtils.isEmpty(mipushtoken)) {
            api.registerDevice(unionid,mipushtoken, Build.MODEL).excute()

        }
        api.requestVersion().post {
            // The update dialog appears whenever the server version string differs from the local
            // version code as text; for example, server "12" against local 11 compares "12" with
            // "11", which differ.
            if(!TextUtils.equals(it.data.version, CommonUtils.getVersionCode(this@PersonalActivity).toString())){
                val dialog=ConfirmDialog(this@PersonalActivity,"有新版本，是否升级",object :ConfirmDialog.ConfirmListener{
                    override fun onConfirm() {
                        // Any earlier family.apk is deleted first, so the download writes a fresh
                        // file to the same path that install and delete use later.
                        val apkFile = File(AppConfig.getSubDirectory("family.apk"))
                        if (apkFile.exists())
                            apkFile.delete()

                        createDownloadTask(it.data.url,apkFile.path,object :FileDownloadListener() {
                            override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {}

                            override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                                // The percent is a float that is then truncated. 512 of 1024 bytes
                                // gives 50.0, a multiple of 5, so the notification updates. 536 of
                                // 1024 gives 52.3, which truncates to 52, so that update is
                                // skipped.
                                val percent = soFarBytes.toFloat() * 100 / totalBytes
                                // only refresh the notification at multiples of 5 percent
                                if (percent.toInt() % 5 == 0) {
                                    showProgressNotification(this@PersonalActivity, notificationManager, percent.toInt(), 0x110)
                                }
                            }


                            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                                // Failure removes the progress notification shown under the same
                                // id 0x110 and tells the user the download failed.
                                notificationManager.cancel(0x110)
                                toast("下载失败")
                            }

                            override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                            }

                            override fun completed(task: BaseDownloadTask?) {
                                // The progress notification is removed before the signature check
                                // decides between installing the file and deleting it.
                                notificationManager.cancel(0x110)
                                // Installed only when signed as this app, as MainActivity does
                                if (isSignedAsThisApp(apkFile.path)) {
                                    ApkInstaller.install(this@PersonalActivity,apkFile.path)
                                } else {
                                    apkFile.delete()
                                }
                            }

                            override fun warn(task: BaseDownloadTask?) {

                            }

                        }).start()



                    }

                })
                dialog.show()

            }
        }.excute()
        // Runs last, after the layout has set mAdapter, since the response is written into it.
        loadStudents()
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Fetches the students bound to unionid and replaces the adapter's list. With exactly one
     * student it stores that guid in checkStudent and opens MainActivity for it at once; with none
     * or several it stays here so the user can choose. Because it reruns after unbind and bind,
     * reaching one student by either path also opens MainActivity.
     */
    fun loadStudents(){
        api.getBindStudents(unionid).post {
            mAdapter?.updateStudents(it.data)
            if(it.data.size==1){
                checkStudent=mAdapter!!.dataSource[0].guid
                startActivity<MainActivity>("info" to mAdapter!!.dataSource[0])
                overridePendingTransition(R.anim.left_to_right,R.anim.anim_stop)
            }

        }.excute()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 matches the BindStudentActivity launch; only RESULT_OK reloads, so a
        // cancelled bind leaves the list unchanged.
        if(requestCode==1&&resultCode==Activity.RESULT_OK) {
            loadStudents()
        }
    }
}
