/*
 * Supplies a list view with one row per SchoolNews entry, read by position from newsList. getCount
 * and getNewsAt both read that same list, so the row count and the row contents always come from
 * whichever list is assigned at the time. getView builds a new view tree on each call with Anko's
 * UI builder, using the application context. Each row shows a small red dot and the title, then
 * the school name and formatted add time, then a thin divider.
 */
package com.torsalix.family.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.torsalix.family.R
import com.torsalix.family.SchoolNews
import com.torsalix.family.url.TimeFormatter
import com.quanelia.klib.colligate.WRAP_CONTENT
import com.quanelia.klib.extension.getKApplication
import com.quanelia.klib.extension.getResColor
import io.github.rockerhieu.emojicon.EmojiconTextView
import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.gravity
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class SchoolNewsAdapter (dataSource: List<SchoolNews>): BaseAdapter() {

    /**
     * Assigning a new list changes both getCount and the row data the next time the list view asks
     * for them.
     */
    var newsList: List<SchoolNews> = dataSource


    override fun getItem(position: Int): Any {
        return getNewsAt(position)
    }

    override fun getItemId(position: Int): Long {
       // Every row reports id 0, so ids cannot tell items apart.
       return 0
    }

    override fun getCount(): Int {
       return newsList.size
    }

    /**
     * convertView is not read, so a full row is inflated for every position shown.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        return getKApplication().UI {
            verticalLayout {
                // The root uses AbsListView.LayoutParams because the row's parent is a list view.
                layoutParams= AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,WRAP_CONTENT)
                linearLayout {
                    setPadding(dip(20),dip(10),dip(20),0)
                    gravity=Gravity.CENTER_VERTICAL
                    view {
                        backgroundColor=context.getResColor(R.color.app_red)
                    }.lparams(dip(5),dip(5)){
                        rightMargin=dip(10)
                    }
                    addView(EmojiconTextView(context).apply {
                        text = getNewsAt(position).title
                        paint.isFakeBoldText=true
                        textColor = context.getResColor(R.color.personal_black)
                    })
                }
                relativeLayout {
                    setPadding(dip(20),0,dip(20),dip(5))
                    textView {
                        textSize= 10f
                        textColor=context.getResColor(R.color.line_textcolor)
                        text ="来源："+getNewsAt(position).schoolname
                    }.lparams(){
                        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    }
                    textView {
                        textSize= 10f
                        textColor=context.getResColor(R.color.line_textcolor)
                        text =TimeFormatter.formatTime(getNewsAt(position).addtime)
                    }.lparams(){
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    }
                }.lparams{
                    // The 17dp margin plus the 20dp padding puts the source text 37dp from the
                    // left edge.
                    leftMargin=dip(17)
                    topMargin=dip(10)
                }
                // divider line, one pixel high
                view {
                    backgroundColor=context.getResColor(R.color.line_textcolor)
                }.lparams(matchParent,1){
                    // 37dp lines the divider up with the source text above it.
                    leftMargin=dip(37)
                    rightMargin=dip(20)
                    bottomMargin=dip(10)
                }

            }
        }.view
    }


    fun getNewsAt(position: Int): SchoolNews{
        // List.get throws IndexOutOfBoundsException for positions outside 0 until newsList.size.
        return newsList.get(position)
    }

}
