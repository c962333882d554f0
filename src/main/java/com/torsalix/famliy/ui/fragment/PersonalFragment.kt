/*
 * Builds, with the Anko DSL, a profile screen: a header with avatar, gender badge, nickname and a
 * logout label, then a list of bound students driven by StudentAdapter. onViewCreated calls
 * refresh, which loads the students bound to unionid into the adapter, then settles which one is
 * selected, keeping it both in MyApp.student and as a guid in checkStudent before posting
 * "EVENT_MAIN_REFRESH". Picking a row updates that same shared selection, the bottom row opens
 * BindStudentActivity with request code 1, and a successful bind result or unbind reloads through
 * refresh. Edit mode is toggled by the edit label and cleared by tapping the background or
 * touching the list.
 */
package com.torsalix.famliy.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.torsalix.family.ApiProvider
import com.torsalix.family.BaseObjResult
import com.torsalix.family.MyApp
import com.torsalix.family.R
import com.torsalix.family.Student
import com.torsalix.family.adapter.StudentAdapter
import com.torsalix.family.custom.CircleImageView
import com.torsalix.family.custom.ConfirmDialog
import com.torsalix.family.ui.BindStudentActivity
import com.torsalix.family.ui.LoginActivity
import com.quanelia.klib.extension._urlImg
import com.quanelia.klib.extension.eventBus
import com.quanelia.klib.extension.getResColor
import com.quanelia.klib.extension.kApplication
import com.quanelia.klib.extension.kRandomId
import com.quanelia.klib.extension.kIntHeight
import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.support.v4.intentFor
import rx.functions.Action1

class PersonalFragment : MainFragment(), ApiProvider {

    /**
     * Null until onCreateView builds the list; the click callbacks use !! because they can only
     * fire after the adapter exists.
     */
    var mAdapter: StudentAdapter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return kApplication.UI {
            verticalLayout {
                fitsSystemWindows = true
                backgroundColor = context.getResColor(R.color.main_bg)
                // A tap on the root leaves edit mode; notifyDataSetChanged is needed so already
                // drawn rows redraw without their edit state.
                onClick {
                    mAdapter?.editMode = false
                    mAdapter?.notifyDataSetChanged()
                }
                relativeLayout {
                    padding = dip(10)
                    textView {
                        textSize = 14f
                        textColor = context.getResColor(R.color.personal_black)
                        onClick {
                            // On confirm the stored login fields are blanked before LoginActivity
                            // starts and this activity finishes, so they hold empty values
                            // afterwards.
                            ConfirmDialog(activity, "确认退出登录？", object : ConfirmDialog.ConfirmListener {
                                override fun onConfirm() {
                                    unionid = ""
                                    headurl = ""
                                    nickname = ""
                                    sex = ""
                                    source = ""
                                    activity.startActivity<LoginActivity>()
                                    activity.finish()
                                }
                            }).show()
                        }
                        text = "退出"
                    }.lparams {
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        rightMargin = context.dip(5)
                    }

                    // kRandomId gives this box an id, which the nickname text needs for its
                    // RelativeLayout.BELOW rule; without one that rule has no anchor.
                    val headLayout = relativeLayout {
                        kRandomId()
                        // The avatar is added with addView(this) inside apply, so the following
                        // lparams apply to it, filling the 72dp box minus a 1dp margin.
                        CircleImageView(context).apply {
                            kRandomId()
                            borderWidth = context.dip(1)
                            borderColor = Color.parseColor("#eeeeee")
                            _urlImg(headurl)
                            addView(this)
                        }.lparams(matchParent, matchParent) {
                            margin = context.dip(1)
                        }
                        imageView {
                            // Only sex equal to "1" gives the male icon; any other value,
                            // including the empty string set on logout, gives the female one.
                            imageResource = if (TextUtils.equals("1", sex)) R.mipmap.icon_male else R.mipmap.icon_female
                        }.lparams {
                            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            margin = context.dip(2)
                        }
                    }.lparams(context.dip(72), context.dip(72)) {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }

                    textView {
                        textSize = 17f
                        textColor = context.getResColor(R.color.personal_black)
                        text = nickname
                    }.lparams {
                        topMargin = context.dip(15)
                        addRule(RelativeLayout.BELOW, headLayout.id)
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                    }
                }.lparams(matchParent, kIntHeight(0.32f)) {
                    topMargin = context.dip(5)
                }

                view {
                    backgroundColor = context.getResColor(R.color.app_green)
                }.lparams(matchParent, 1) {
                    leftMargin = context.dip(20)
                    rightMargin = context.dip(20)
                }

                verticalLayout {
                    relativeLayout {
                        topPadding = context.dip(10)
                        bottomPadding = context.dip(15)
                        leftPadding = context.dip(20)
                        rightPadding = context.dip(20)
                        textView {
                            textSize = 12f
                            textColor = activity.getResColor(R.color.personal_black)
                            text = "您的子女"
                        }.lparams {
                            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                        }

                        textView {
                            textSize = 12f
                            textColor = activity.getResColor(R.color.personal_black)
                            onClick {
                                mAdapter?.toggleEditMode()
                            }
                            text = "编辑"
                        }.lparams {
                            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        }
                    }
                    recyclerView {
                        leftPadding = context.dip(20)
                        rightPadding = context.dip(20)
                        overScrollMode = View.OVER_SCROLL_NEVER
                        // Returning false lets the touch still reach the list for scrolling and
                        // row clicks; any touch while in edit mode ends it first.
                        onTouch { v, event ->
                            if (mAdapter?.editMode ?: false) {
                                mAdapter?.editMode = false
                                mAdapter?.notifyDataSetChanged()
                            }
                            false
                        }
                        // The first callback gets isBottom and a position for row taps, the second
                        // gets the position of a row to unbind; positions index the adapter's
                        // dataSource.
                        mAdapter = StudentAdapter(ArrayList(), true, { isBottom, position ->
                            if (isBottom) {
                                // Request code 1 is the one onActivityResult checks before
                                // reloading.
                                this@PersonalFragment.startActivityForResult(this@PersonalFragment.intentFor<BindStudentActivity>(), 1)
                            } else {
                                // The pick is stored both as the Student on MyApp and as its guid
                                // in checkStudent, so a later refresh can find it again in a new
                                // list.
                                val app = activity.application as MyApp
                                app.student = mAdapter!!.dataSource[position]
                                checkStudent = mAdapter!!.dataSource[position].guid
                                mAdapter?.notifyDataSetChanged()
                                eventBus.post("EVENT_MAIN_REFRESH")
                            }
                        }, { position: Int ->
                            api.unbindStudent(unionid, mAdapter!!.dataSource[position].guid).post(
                                    Action1<BaseObjResult<String>> { result ->
                                        ctx.toast(result.msg)
                                        // The server message is toasted whether or not the unbind
                                        // worked; only success reloads, and refresh then replaces
                                        // the selection if it was the unbound student.
                                        if (result.success) {
                                            refresh()
                                        }
                                    }).excute()
                        })
                        layoutManager = LinearLayoutManager(context)
                        adapter = mAdapter
                    }
                }.lparams(matchParent, matchParent)

            }
        }.view
    }

    /**
     * Loading waits until the view exists because refresh writes into mAdapter, which onCreateView
     * creates.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // request code 1: back from BindStudentActivity
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Cancelled or other results leave the list as it was.
            refresh()
        }
    }


    /**
     * Selection example with bound students [A, B]: checkStudent empty sets it to A's guid and, if
     * MyApp.student was null, MyApp.student to A; checkStudent equal to B's guid sets
     * MyApp.student to B; a guid matching neither clears MyApp.student, so both fall back to A.
     */
    override fun refresh() {
        api.getBindStudents(unionid)
                .post(Action1<BaseObjResult<List<Student>>> { result ->
                    mAdapter?.updateStudents(result.data)
                    // An empty result still clears the adapter through updateStudents, but leaves
                    // checkStudent and MyApp.student untouched and posts no event.
                    if (result.data.size > 0) {
                        if (TextUtils.isEmpty(checkStudent)) {
                            checkStudent = mAdapter!!.dataSource[0].guid
                        } else {

                            // When no bound student has the remembered guid (it was unbound),
                            // app.student is cleared so the first student is chosen below.
                            (activity.application as MyApp).student = null
                            // Each match overwrites MyApp.student, so with duplicate guids the
                            // last match wins; with no match it stays null.
                            result.data.filter {
                                TextUtils.equals(it.guid, checkStudent)
                            }.forEach {
                                (activity.application as MyApp).student = it
                            }
                        }
                        // Covers both a first load where MyApp.student was never set and a
                        // remembered guid that is no longer bound; the fallback is the first entry
                        // of dataSource.
                        val app = activity.application as MyApp
                        if (app.student == null) {
                            app.student = mAdapter!!.dataSource[0]
                            checkStudent = mAdapter!!.dataSource[0].guid
                        }

                        // Posted only when at least one student is bound, after the selection is
                        // final.
                        eventBus.post("EVENT_MAIN_REFRESH")
                    }
                })
                .excute()
    }

}
