/*
 * Shows students in a RecyclerView, marking the one whose guid equals the stored checkStudent
 * value, and can add one trailing "add child" footer row. onCreateViewHolder builds each row in
 * code with Anko and hands its icon, title, description and delete views to ViewHolder.
 * onBindViewHolder fills those views by position and attaches click handlers. A single editMode
 * flag, flipped by toggleEditMode or cleared by a delete tap, decides whether delete buttons show.
 * Taps go to the optional callbacks, which do nothing when null.
 */
package com.torsalix.family.adapter

import android.graphics.Color
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torsalix.family.AppConfig
import com.torsalix.family.R
import com.torsalix.family.Student
import com.quanelia.klib.extension.getKApplication
import com.quanelia.klib.extension.getResColor
import com.quanelia.klib.extension.kRandomId
import com.quanelia.klib.extension.viewGroupLP
import com.quanelia.klib.presenter.StringPreDelegate
import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.gravity
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * itemClick receives (isAdd, position), with isAdd true only for the footer row; itemDelClick
 * receives the position of the row whose delete button was tapped.
 */
class StudentAdapter(var dataSource: List<Student>,val isFoot: Boolean, val itemClick: ((Boolean,Int) -> Unit)? = null, val itemDelClick: ((Int) -> Unit)? = null) : RecyclerView.Adapter<StudentAdapter.ViewHolder>() {

    /**
     * Preferences are opened once per adapter under AppConfig.APP_NAME and back the checkStudent
     * delegate below.
     */
    val operator = getKApplication().getSharedPreferences(AppConfig.APP_NAME, AppCompatActivity.MODE_PRIVATE)

    // guid of the selected student, persisted in the shared preferences
    var checkStudent: String by StringPreDelegate(operator, "")

    /**
     * The two view types are compared in onBindViewHolder; footType is returned only when isFoot
     * is true.
     */
    val itemType = 1
    val footType = 2

    /**
     * One flag covers every row, so each change to it is followed by notifyDataSetChanged to
     * rebind all visible rows.
     */
    var editMode = false

    /**
     * Swaps the whole list reference and rebinds everything, with no diffing of old and new items.
     */
    fun updateStudents(list:List<Student>){
        this.dataSource = list
        notifyDataSetChanged()
    }

    fun toggleEditMode() {
        editMode = !editMode
        notifyDataSetChanged() // 刷新列表，显示或隐藏删除按钮
    }

    override fun getItemCount(): Int {
        // The footer takes one extra slot after the data, e.g. 3 students with isFoot give 4 rows:
        // positions 0–2 are students and 3 is the footer.
        return if(isFoot) dataSource.size + 1 else dataSource.size
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty list and isFoot true, itemCount is 1, so position 0 is the footer.
        return if(isFoot && position == itemCount - 1) footType else itemType
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // Visibility is set before the type branch, and the footer branch then forces GONE, so the
        // footer never shows a delete button.
        if (editMode) {
            // 编辑模式下显示删除按钮
            holder?.getDeleteView()?.visibility=View.VISIBLE
        } else {
            // 非编辑模式下隐藏删除按钮
            holder?.getDeleteView()?.visibility=View.GONE
        }

        if (getItemViewType(position) == itemType){

            // TextUtils.equals accepts null on either side.
            if(TextUtils.equals(dataSource[position].guid, checkStudent)){
                holder?.getCheckView()?.imageResource = R.mipmap.check_on
            }else{
                holder?.getCheckView()?.imageResource = R.mipmap.check_off
            }
            holder?.getNameView()?.text = dataSource[position].name
            // School, grade and class names are joined with no separator.
            holder?.getInfoView()?.text =  dataSource[position].schoolname+dataSource[position].gradename+dataSource[position].classname
        }else{
            holder?.getCheckView()?.imageResource = R.mipmap.icon_add_child
            holder?.getNameView()?.text = "添加子女"
            holder?.getInfoView()?.text = "根据班级邀请码添加学校和班级"
            holder?.getDeleteView()?.visibility=View.GONE
        }

        // Uses the same test as getItemViewType, so isAdd is true exactly for the footer row.
        val isAdd = (isFoot) && (position == itemCount - 1)
        // Handlers are reassigned on each bind and capture the position at bind time; the full
        // rebinds after every change refresh that captured value.
        holder?.itemView?.onClick {
            itemClick?.invoke(isAdd,position)
        }

        holder?.getDeleteView()?.onClick {
            // Edit mode ends before the callback runs, so every row hides its delete button;
            // removing the student from the list is left to the caller, e.g. through
            // updateStudents.
            editMode = false
            notifyDataSetChanged()
            itemDelClick?.invoke(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {

        // Filled inside the Anko block and passed to the ViewHolder once the tree is built.
        var iconView: ImageView? = null
        var titleView:TextView? = null
        var descView:TextView? = null
        var deleteView:TextView? = null

        // Rows are inflated with the application context; parent is not used.
        val ui = getKApplication().UI {
            relativeLayout {
                layoutParams = viewGroupLP(matchParent, wrapContent)
                bottomPadding = dip(10)

                // The delete button is created first and given a generated id, because the linear
                // layout's LEFT_OF rule reads deleteView!!.id and would fail if it were still
                // null.
                deleteView = textView {
                    kRandomId()
                    textColor = Color.WHITE
                    leftPadding = dip(20)
                    rightPadding = dip(20)
                    topPadding = dip(8)
                    bottomPadding = dip(8)
                    backgroundColor = Color.parseColor("#fe6e49")
                    text = "删除"
                }.lparams(wrapContent, matchParent){
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                linearLayout {
                    padding = dip(10)
                    gravity = Gravity.CENTER_VERTICAL

                    iconView = imageView{
                        imageResource = R.mipmap.icon_add_child
                    }.lparams{
                        rightMargin = dip(10)
                    }

                    verticalLayout {

                        titleView = textView{
                            textSize = 15f
                            textColor = Color.BLACK
                        }

                        descView = textView{
                            textSize = 10f
                            textColor = context.getResColor(R.color.main_timecolor)
                        }

                    }

                }.lparams(matchParent,wrapContent){
                    addRule(RelativeLayout.LEFT_OF,deleteView!!.id)
                    rightMargin = dip(10)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
            }
        }.view

        // The built RelativeLayout becomes the holder's itemView.
        val viewHolder = ViewHolder(ui)

        viewHolder.setCheckView(iconView)
        viewHolder.setNameView(titleView)
        viewHolder.setInfoView(descView)
        viewHolder.setDeleteView(deleteView)

        return viewHolder
    }

    /**
     * Holds nullable view references set once after creation; a getter returns null if its setter
     * was never called.
     */
    class ViewHolder(rootView:View):RecyclerView.ViewHolder(rootView){
        private var nameView:TextView? = null
        private var infoView:TextView? = null
        private var deleteView:TextView? = null
        private var checkView: ImageView? = null

        fun getNameView(): TextView? {
            return nameView
        }

        fun setNameView(nameView: TextView?) {
            this.nameView = nameView
        }

        fun getInfoView(): TextView? {
            return infoView
        }

        fun setInfoView(infoView: TextView?) {
            this.infoView = infoView
        }

        fun getDeleteView(): TextView? {
            return deleteView
        }

        fun setDeleteView(deleteView: TextView?) {
            this.deleteView = deleteView
        }

        fun getCheckView(): ImageView? {
            return checkView
        }

        fun setCheckView(checkView: ImageView?) {
            this.checkView = checkView
        }
    }
}
