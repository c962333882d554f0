/*
 * Builds, in code with the Anko DSL, a form where the user enters an invite code, a student name,
 * a phone number and a relation, and then binds that student to a class. On submit, the fields are
 * checked in a fixed order and the first failure stops with a toast. Otherwise the invite code is
 * looked up under a progress dialog, and the first class returned is shown in a confirm dialog.
 * Confirming sends the typed values with that class's ids, and a successful reply ends the screen
 * with RESULT_OK. The EditText fields are assigned while the layout is built in initialize, and
 * the click handler and dialog read them later.
 */
package com.torsalix.family.ui

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.widget.EditText
import com.torsalix.family.ApiProvider
import com.torsalix.family.BaseObjResult
import com.torsalix.family.isValidPhone
import com.torsalix.family.R
import com.torsalix.family.Student
import com.torsalix.family.custom.ConfirmDialog
import com.torsalix.family.custom.TitleBar
import com.quanelia.klib.extension.getResColor
import com.quanelia.klib.extension.kIntHeight
import com.quanelia.klib.extension.leftDrawable
import com.quanelia.klib.retrofit.handler.DialogHandler
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * 绑定学生页面
 */
class BindStudentActivity : BaseActivity(), ApiProvider {

    lateinit var titleBar: TitleBar
    /**
     * These lateinit views are assigned only inside initialize; reading one before that throws
     * UninitializedPropertyAccessException, so the submit and dialog code depend on initialize
     * having run first.
     */
    lateinit var inviteView: EditText
    lateinit var nameView: EditText
    lateinit var relationView: EditText
    lateinit var phoneView: EditText

    /**
     * Builds the whole view tree with no XML layout; the outer verticalLayout called on the
     * Activity becomes its content view.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        verticalLayout {
            fitsSystemWindows = true
            backgroundColor = getResColor(R.color.main_bg)
            val green = getResColor(R.color.app_green)
            // TitleBar is made with a plain constructor rather than a DSL call, so it is not
            // attached automatically; the addView below is what puts it at the top of the layout.
            titleBar = TitleBar(context).apply {
                addTitleView("添加学生")
                setBgColor(green)
                // The back button closes the screen with finish() and sets no result, so the
                // caller sees the default RESULT_CANCELED.
                addLeftBtn(R.mipmap.back_normal_white, { finish() })

            }
            addView(titleBar)

            verticalLayout {
                leftPadding = dip(20)
                // Reads back the value just set, so both sides get the same 20dp padding.
                rightPadding = leftPadding
                topPadding = dip(30)
                linearLayout {
                    textView("输入邀请码：") {
                        textSize = 16f
                        textColor = Color.BLACK
                        paint.isFakeBoldText = true
                    }
                    inviteView = editText {
                        textSize = 18f
                        leftPadding = dip(15)
                        topPadding = 0
                        bottomPadding = 0
                        // Limits the soft keyboard to digits for the invite code.
                        inputType = InputType.TYPE_CLASS_NUMBER
                        setBackgroundColor(Color.TRANSPARENT)
                    }.lparams(matchParent, wrapContent)
                }
                // Height 1 here is in raw pixels, not dip, giving a hairline divider with 8dp of
                // space above and below.
                view { backgroundColor = getResColor(R.color.main_timecolor) }.lparams(matchParent, 1) {
                    topMargin = dip(8)
                    bottomMargin = topMargin
                }
                textView("请输入班主任告知的邀请码，可快速加入学校班级") {
                    textSize = 10f
                    leftDrawable(R.mipmap.icon_infotip, dip(5))
                    textColor = Color.parseColor("#5a5a5a")
                }.lparams {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                linearLayout {
                    textView("请输入学生姓名：") {
                        textSize = 12f
                        textColor = Color.parseColor("#5a5a5a")
                    }
                    nameView = editText {
                        setBackgroundColor(Color.TRANSPARENT)
                        leftPadding = dip(15)
                        topPadding = 0
                        bottomPadding = 0
                    }.lparams(matchParent, wrapContent)
                }.lparams(width = matchParent, height = wrapContent) {
                    // Unlike the other rows, which use fixed dip margins, this gap comes from
                    // kIntHeight(0.09f).
                    topMargin = kIntHeight(0.09f)
                }
                view { backgroundColor = getResColor(R.color.main_timecolor) }.lparams(matchParent, 1) {
                    topMargin = dip(5)
                    bottomMargin = topMargin
                }
                linearLayout {
                    textView("请输入您的电话号码：") {
                        textSize = 12f
                        textColor = Color.parseColor("#5a5a5a")
                    }
                    phoneView = editText {
                        setBackgroundColor(Color.TRANSPARENT)
                        leftPadding = dip(15)
                        topPadding = 0
                        // The numeric keyboard does not guarantee a valid number, so
                        // isValidPhone (FamilyUtils.kt) checks it again on submit.
                        inputType = InputType.TYPE_CLASS_NUMBER
                        bottomPadding = 0
                    }.lparams(matchParent, wrapContent)
                }.lparams(width = matchParent, height = wrapContent) {
                    topMargin = dip(30)
                }
                view { backgroundColor = getResColor(R.color.main_timecolor) }.lparams(matchParent, 1) {
                    topMargin = dip(5)
                    bottomMargin = topMargin
                }
                linearLayout {
                    textView("请输入关系：") {
                        textSize = 12f
                        textColor = Color.parseColor("#5a5a5a")
                    }
                    relationView = editText {
                        setHint("如爸爸、妈妈、爷爷")
                        setHintTextColor(Color.parseColor("#aaaaaa"))
                        leftPadding = dip(15)
                        topPadding = 0
                        bottomPadding = 0
                        setBackgroundColor(Color.TRANSPARENT)
                    }.lparams(matchParent, wrapContent)
                }.lparams {
                    topMargin = dip(30)
                }
                view { backgroundColor = getResColor(R.color.main_timecolor) }.lparams(matchParent, 1) {
                    topMargin = dip(5)
                    bottomMargin = topMargin
                }


                // The submit button runs field checks first and sends a request only when every
                // check passes.
                button {
                    setBackgroundColor(getResColor(R.color.app_green))
                    text = "确定"
                    textColor = Color.WHITE
                    gravity = Gravity.CENTER
                    topPadding = dip(3)
                    bottomPadding = topPadding
                    textSize = 18f
                    onClick {
                        // A when picks only the first matching branch, so just one toast appears
                        // per tap. For example, with the name empty and the phone malformed, only
                        // the name prompt is shown. Checking for an empty phone before
                        // isValidPhone means a blank number gets the contact prompt, not the
                        // format prompt.
                        when {
                            TextUtils.isEmpty(inviteView.text.toString()) -> toast("请输入邀请码")
                            TextUtils.isEmpty(nameView.text.toString()) -> toast("请输入学生姓名")
                            TextUtils.isEmpty(relationView.text.toString()) -> toast("请输入与学生关系")
                            TextUtils.isEmpty(phoneView.text.toString()) -> toast("请输入联系方式")
                            !phoneView.text.toString().isValidPhone() -> toast("请输入正确的手机号码")
                            else ->
                                api.getInviteClassInfo(unionid, inviteView.text.toString())
                                        .handler(DialogHandler(this@BindStudentActivity, "正在请求", "请稍候..."))
                                        .post { result: BaseObjResult<List<Student>> ->
                                            if (result.data.size > 0) {
                                                // Only the first returned entry is offered for
                                                // confirmation, and any further entries are ignored.
                                                // An empty list falls through to a toast of the
                                                // server's message instead.
                                                showClassConfirmDialog(result.data[0])
                                            } else {
                                                toast(result.msg)
                                            }
                                        }.excute()
                        }
                    }
                }.lparams(matchParent, wrapContent) {
                    topMargin = dip(30)
                }
            }
        }
        // Set after the layout so the status bar matches the green title bar.
        setStatusBarColor(getResColor(R.color.app_green))
    }

    /**
     * Shows the school name on the first line, with grade and class joined on the second. On
     * confirm, it sends the bind request using the ids from the chosen entry and the texts
     * currently in the name, relation and phone fields.
     */
    fun showClassConfirmDialog(classInfo: Student) {
        val message = "${classInfo.schoolname}\n${classInfo.gradename}${classInfo.classname}"
        ConfirmDialog(this, message, object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                // The field texts are read at confirm time, not at the moment of the earlier
                // submit tap, so this request uses whatever the views hold when the user confirms.
                api.addStudentRelation(unionid, nameView.text.toString(),
                        classInfo.classid, classInfo.gradeid,
                        classInfo.schoolid, relationView.text.toString(),
                        phoneView.text.toString()
                ).post { result: BaseObjResult<String> ->
                    toast(result.msg)
                    // The server's message is toasted whether or not the bind succeeded. Only on
                    // success does the screen report RESULT_OK to an activity that started it for
                    // a result, and then close.
                    if (result.success) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }.excute()
            }
        }).show()
    }

}
