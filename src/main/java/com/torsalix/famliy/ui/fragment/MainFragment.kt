/*
 * Builds a shared header for subclassing fragments: a greeting image beside a two-line column of
 * grade-and-class and student name, with a thin green rule beneath. createHeader builds the views
 * and keeps the two text views in lateinit fields. showStudentInfo later rewrites those texts from
 * the student held by MyApp, so createHeader must run first. Subclasses supply refresh.
 */
package com.torsalix.famliy.ui.fragment

import android.graphics.Color
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.torsalix.family.MyApp
import com.torsalix.family.R
import com.quanelia.klib.extension.getResColor
import com.quanelia.klib.extension.kIntHeight
import com.quanelia.klib.extension.kRandomId
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

abstract class MainFragment : BaseFragment() {
    fun showStudentInfo() {
        val application = activity.application
        // The type check lets application be smart-cast to MyApp below; any other Application type
        // fails here instead.
        if (application !is MyApp){
            throw ClassCastException("application not [ ${MyApp::class.simpleName} ]")
        }
        val student = application.student
        // With no student, both header texts are cleared.
        classView.text = "${student?.gradename ?: ""}${student?.classname ?: ""}"
        nameView.text = student?.name
    }

    abstract fun refresh()
    /**
     * Set only by createHeader; reading either field before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var classView : TextView
    lateinit var nameView: TextView
    fun createHeader(parent: ViewGroup, gradeClass : String, studentName : String){

        parent.verticalLayout {
            relativeLayout {
                setPadding(dip(20), 0, dip(20), dip(20))
                val helloView = imageView {
                    kRandomId()
                    imageResource = R.mipmap.hello
                }.lparams(wrapContent, wrapContent) {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    alignParentBottom()
                    bottomMargin = dip(2)
                }
                verticalLayout {
                    classView = textView(gradeClass) {
                        textSize = 11f
                        textColor = Color.parseColor("#7a000000")
                    }

                    nameView = textView(studentName){
                        textSize = 14f
                        textColor = Color.BLACK
                    }
                }.lparams{
                    // RIGHT_OF resolves against helloView's id, so the image needs an id for the
                    // text column to sit beside it.
                    addRule(RelativeLayout.RIGHT_OF, helloView.id)
                    alignParentBottom()
                    leftMargin = dip(10)
                }

            }.lparams(matchParent, kIntHeight(0.13f))
            view{
                backgroundColor = context.getResColor(R.color.app_green)
            }.lparams(matchParent, 1) {
                setMargins(dip(20), dip(5), dip(20), dip(5))
            }
        }
    }

}
