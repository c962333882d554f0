/*
 * End-to-end Robolectric tests of the personal center, the bind screen, logout and the update
 * download, run against the school server that Host starts once per class. Each test first stores
 * a login in the "family" preferences and binds pupils through restDao, so the server holds that
 * user's bindings. Screens are then opened through controllers kept for teardown, driven by
 * clicking views found by their text, and checked through the adapter, the preferences, dialogs,
 * toasts and started intents. Waits go through Host.run and Host.until, which step the main looper
 * while server replies arrive.
 */
package com.torsalix.family

import android.app.*
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import com.torsalix.family.custom.ConfirmDialog
import com.torsalix.family.ui.*
import com.torsalix.famliy.ui.fragment.PersonalFragment
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration
import java.util.UUID

/** Personal center, binding a student, update, PersonalActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp") // room for three students and the footer
class PersonalTest {
    companion object {
        /**
         * Touching Host.server starts the server and points the app's REST base at it before any
         * screen is built.
         */
        @JvmStatic @BeforeClass fun startServer() { Host.server }
    }

    private val app get() = RuntimeEnvironment.getApplication() as MyApp
    /**
     * The same preferences file as AppConfig.APP_NAME, where the login and the chosen student are
     * stored.
     */
    private val prefs get() = app.getSharedPreferences("family", Context.MODE_PRIVATE)
    private val controllers = ArrayList<ActivityController<*>>()

    /**
     * Every controller opened through open() is paused, stopped and destroyed after the test, so
     * no screen outlives it.
     */
    @After
    fun destroy() = controllers.forEach { it.pause().stop().destroy() }

    private fun <T : Activity> open(cls: Class<T>): T =
            Robolectric.buildActivity(cls).setup().also { controllers.add(it) }.get()

    /** A fresh stored login, with these pupils of class c77-101 bound through the app's API. */
    private fun login(vararg names: String): String {
        // A random id gives each login its own bindings on the server, so tests never see each
        // other's students.
        val id = "personal-" + UUID.randomUUID()
        prefs.edit().putString("unionid", id).putString("nickname", "小明妈妈").putString("sex", "1")
                .putString("source", "wx").putString("headurl", "").putString("checkStudent", "").commit()
        names.forEach { bind(id, it) }
        return id
    }

    private fun bind(id: String, name: String) {
        var done = false
        // The reply is handled on the main looper, so Host.until must keep it running until the
        // success flag is set.
        restDao.addStudentRelation(id, name, "c77-101", "g77-1", "77", "妈妈", "13800000000").post { done = it.success }.excute()
        Host.until("binding $name") { done }
    }

    private fun boundNames(id: String): List<String> {
        var names: List<String>? = null
        // names stays null until the reply arrives, and the wait below keys on exactly that.
        restDao.getBindStudents(id).post { r -> names = r.data.map { it.name } }.excute()
        Host.until("bindings") { names != null }
        return names!!
    }

    /**
     * Depth-first list of a view and all its descendants, root first.
     */
    private fun views(v: View): List<View> =
            listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun texts(root: View, text: String) = views(root).filterIsInstance<TextView>().filter { it.text.toString() == text }
    private fun click(a: Activity, text: String) {
        // The first TextView with exactly this text must accept the click; the text serves as the
        // failure message.
        assertTrue(text, texts(a.window.decorView, text).first().performClick())
        // 200 ms of looper time lets the click's handlers and any quick reply run.
        Host.run(200)
    }

    /**
     * The attached RecyclerView child that contains the text; rows scrolled out of view are not
     * searched.
     */
    private fun row(a: Activity, text: String): View = views(a.window.decorView).filterIsInstance<RecyclerView>()
            .flatMap { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }.first { texts(it, text).isNotEmpty() }

    private fun tap(a: Activity, rowText: String, text: String? = null) {
        // Without text the whole row is clicked; with text, exactly one matching view in the row
        // must exist.
        row(a, rowText).let { if (text == null) it else texts(it, text).single() }.performClick()
        Host.run(200)
    }

    /**
     * The resource id that the row's first ImageView drawable was made from, which tells check_on
     * from check_off.
     */
    private fun checkIcon(row: View) = shadowOf(views(row).filterIsInstance<ImageView>().first().drawable).createdFromResId

    private fun dialog(message: String): ConfirmDialog {
        // The dialog may appear only after a reply, so this waits for a showing ConfirmDialog with
        // the message.
        Host.until("dialog $message") {
            val d = ShadowDialog.getLatestDialog()
            d is ConfirmDialog && d.isShowing && texts(d.window!!.decorView, message).isNotEmpty()
        }
        return ShadowDialog.getLatestDialog() as ConfirmDialog
    }

    private fun ConfirmDialog.press(id: Int) = findViewById<View>(id).performClick()
    private fun checked() = prefs.getString("checkStudent", "")
    /**
     * A choice counts only when the app's current student and the stored checkStudent both hold
     * the guid.
     */
    private fun assertChosen(guid: String) = assertEquals(listOf(guid, guid), listOf(app.student?.guid, checked()))

    @Test
    fun personalCenterListsChoosesUnbindsAndAdds() {
        val id = login("张小明", "李小红")
        val main = open(MainActivity::class.java)
        val adapter = (main.personalFrag as PersonalFragment).mAdapter!!
        Host.until("bound students") { adapter.dataSource.size == 2 }
        click(main, "个人中心")
        assertEquals(1, texts(main.window.decorView, "小明妈妈").size)
        // With no stored choice, the first bound student becomes current and its row alone shows
        // check_on.
        assertChosen("s-0001")
        assertEquals(R.mipmap.check_on, checkIcon(row(main, "张小明")))
        assertEquals(R.mipmap.check_off, checkIcon(row(main, "李小红")))

        // Tapping a row chooses that student and switches Main to its first tab.
        tap(main, "李小红")
        Host.until("班级 tab shown") { main.tabsLayout.getChildAt(0).isSelected }
        assertChosen("s-0002")

        click(main, "个人中心")
        // Footer: one row more than the students, last; delete buttons only on student rows in edit mode.
        assertEquals(3, adapter.itemCount)
        // Visibility of the delete button in each row, in list order.
        val deletes = { listOf("张小明", "李小红", "添加子女").map { texts(row(main, it), "删除").single().visibility } }
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), deletes())
        click(main, "编辑")
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), deletes())
        tap(main, "李小红", "删除")
        // Waits for both the server's success toast and the list shrinking to one.
        Host.until("unbound") { ShadowToast.getTextOfLatestToast() == "student unbound" && adapter.dataSource.size == 1 }
        // The chosen student is gone: the one left is chosen.
        assertEquals("张小明", adapter.dataSource[0].name)
        assertChosen("s-0001")

        // Bound on the server without the screen knowing, so only the bind screen's result decides
        // whether the list reloads.
        bind(id, "王乐乐")
        // A cancelled result leaves the list at one; RESULT_OK reloads it and picks up the new
        // binding, two in all.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            tap(main, "添加子女")
            val started = shadowOf(main).nextStartedActivityForResult
            assertEquals(BindStudentActivity::class.java.name, started.intent.component!!.className)
            shadowOf(main).receiveResult(started.intent, result, null)
            Host.run(1000)
            assertEquals(if (result == Activity.RESULT_OK) 2 else 1, adapter.dataSource.size)
        }
    }

    @Test
    fun personalCenterKeepsChoiceAndShowsRefusedUnbind() {
        val id = login("张小明", "李小红")
        // A stored choice of the second student must survive loading instead of falling back to
        // the first.
        prefs.edit().putString("checkStudent", "s-0002").commit()
        val main = open(MainActivity::class.java)
        val adapter = (main.personalFrag as PersonalFragment).mAdapter!!
        Host.until("bound students") { adapter.dataSource.size == 2 }
        assertChosen("s-0002")

        // Unbound behind the screen's back: the server refuses, its message shows, the list stays.
        var gone = false
        // Goes to the server directly, so the screen's list still shows both students.
        restDao.unbindStudent(id, "s-0001").post { gone = it.success }.excute()
        Host.until("unbound elsewhere") { gone }
        click(main, "个人中心")
        click(main, "编辑")
        tap(main, "张小明", "删除")
        Host.until("refusal shown") { ShadowToast.getTextOfLatestToast() == "no binding of student 's-0001' for this user" }
        // A further second of looper time shows that a refused unbind removes nothing from the
        // list.
        Host.run(1000)
        assertEquals(2, adapter.dataSource.size)
    }

    @Test
    fun logoutClearsProfileAndOpensLogin() {
        // Both screens run the same flow, each with a fresh login.
        for (screen in listOf(MainActivity::class.java, PersonalActivity::class.java)) {
            val id = login()
            val a = open(screen)
            // Each screen first shows an update prompt; cancelling it lets the logout dialog
            // become the latest one.
            dialog("有新版本，是否升级").press(R.id.dc_cancelBtn)
            click(a, "退出")
            dialog("确认退出登录？").press(R.id.dc_cancelBtn)
            // Cancelling logout keeps the stored id and leaves the screen open.
            assertEquals(id, prefs.getString("unionid", ""))
            assertFalse(a.isFinishing)

            click(a, "退出")
            dialog("确认退出登录？").press(R.id.dc_okBtn)
            // Confirming empties every profile key, starts LoginActivity and finishes the screen.
            for (key in listOf("unionid", "headurl", "nickname", "sex", "source")) assertEquals(key, "", prefs.getString(key, ""))
            assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun personalActivityListsBindsAndOpensMain() {
        val id = login("张小明", "李小红")
        val a = open(PersonalActivity::class.java)
        Host.until("bound students") { a.mAdapter!!.dataSource.size == 2 }
        // The extra 200 ms shows that with two students the screen does not move on to Main by
        // itself.
        Host.run(200)
        assertNull(shadowOf(a).nextStartedActivity)
        tap(a, "添加子女")
        val bindScreen = shadowOf(a).nextStartedActivityForResult
        assertEquals(BindStudentActivity::class.java.name, bindScreen.intent.component!!.className)
        // The bind screen is started for a result with request code 1.
        assertEquals(1, bindScreen.requestCode)
        // The binding exists on the server before RESULT_OK arrives, so the reload finds three.
        bind(id, "王乐乐")
        shadowOf(a).receiveResult(bindScreen.intent, Activity.RESULT_OK, null)
        Host.until("list reloaded") { a.mAdapter!!.dataSource.size == 3 }

        // Tapping a student opens Main with it as the "info" extra and stores it as the choice.
        tap(a, "李小红")
        assertEquals("s-0002", mainOpenedWith(a))
        assertEquals("s-0002", checked())

        // Exactly one bound student: straight on to Main with that student.
        login("张小明")
        val single = open(PersonalActivity::class.java)
        // peek leaves the intent in place for mainOpenedWith to take.
        Host.until("Main opened") { shadowOf(single).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        assertEquals("s-0001", mainOpenedWith(single))
        assertEquals("s-0001", checked())
    }

    private fun mainOpenedWith(a: Activity): String {
        // nextStartedActivity consumes the intent, so each call checks a new start.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        return (started.getSerializableExtra("info") as Student).guid
    }

    /**
     * Fills the EditTexts in screen order; fields beyond the given values are cleared.
     */
    private fun form(a: Activity, vararg values: String) =
            views(a.window.decorView).filterIsInstance<EditText>().forEachIndexed { i, f -> f.setText(values.getOrElse(i) { "" }) }

    @Test
    fun bindStudentChecksFormThenBinds() {
        val id = login()
        val a = open(BindStudentActivity::class.java)
        // Fields in screen order: invite code, name, phone, relation.
        val steps = listOf("" to "请输入邀请码", "770101" to "请输入学生姓名", "770101,王乐乐,13800000000" to "请输入与学生关系",
                "770101,王乐乐,,妈妈" to "请输入联系方式", "770101,王乐乐,12345678901,妈妈" to "请输入正确的手机号码")
        // Each incomplete form is refused with a toast, checks running in this order: invite code,
        // name, relation, phone present, phone format.
        for ((fill, toast) in steps) {
            form(a, *fill.split(",").toTypedArray())
            click(a, "确定")
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // None of the refused forms opened a dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        form(a, "770101", "王乐乐", "13800000000", "妈妈")
        click(a, "确定")
        // A valid form looks up the class by its invite code and asks to confirm the school and
        // class.
        dialog("阳光实验小学\n一年级1班").press(R.id.dc_okBtn)
        // Confirming binds, then the screen finishes with RESULT_OK and a success toast.
        Host.until("bound") { a.isFinishing }
        assertEquals("student bound", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(listOf("王乐乐"), boundNames(id))
    }

    @Test
    fun bindStudentRefusalsBindNothing() {
        val id = login()
        val a = open(BindStudentActivity::class.java)
        form(a, "NOPE99", "王乐乐", "13800000000", "妈妈")
        click(a, "确定")
        // An unknown code shows the server's refusal, and no confirm dialog opens.
        Host.until("refusal") { ShadowToast.getTextOfLatestToast() == "no class has the invite code 'NOPE99'" }
        assertTrue(ShadowDialog.getShownDialogs().none { it is ConfirmDialog })

        // The name is emptied while the class is being confirmed: the server refuses the binding.
        form(a, "770101", "王乐乐", "13800000000", "妈妈")
        click(a, "确定")
        val confirm = dialog("阳光实验小学\n一年级1班")
        // The form is read again on confirm, so the emptied name is what the server receives.
        form(a, "770101", "", "13800000000", "妈妈")
        confirm.press(R.id.dc_okBtn)
        Host.until("refusal") { ShadowToast.getTextOfLatestToast() == "name is required" }
        // The screen stays open, its result stays RESULT_CANCELED and the user has no binding.
        assertFalse(a.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
        assertEquals(emptyList<String>(), boundNames(id))
    }

    @Test
    fun updateDownloadsApkAndInstallsItOnlyWhenSignedAsThisApp() {
        // The download service must be bound before any download starts.
        Host.bindDownloadService()
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val apk = File(AppConfig.getSubDirectory("family.apk"))
        val packages = shadowOf(app.packageManager)
        val signer = arrayOf(Signature("0123"))
        // Gives the installed app a signature that the downloaded archive's can be compared with.
        packages.getInternalMutablePackageInfo(app.packageName).signatures = signer
        // Sets what the package manager reports for the downloaded file: same package name, either
        // signed like the app or unsigned.
        fun archive(signed: Boolean) = packages.setPackageArchiveInfo(apk.path,
                PackageInfo().apply { packageName = app.packageName; signatures = if (signed) signer else null })
        fun update(a: Activity) {
            dialog("有新版本，是否升级").press(R.id.dc_okBtn)
            // One looper task at a time: the progress notification is seen, then cancelled on completion.
            val titles = HashSet<String?>()
            val end = System.currentTimeMillis() + 15000
            // Loops until a notification has been seen and all are gone again, or 15 s of real
            // time pass.
            while ((titles.isEmpty() || shadowOf(nm).allNotifications.isNotEmpty()) && System.currentTimeMillis() < end) {
                val looper = shadowOf(Looper.getMainLooper())
                // One task per step so the short-lived progress notification is caught; when idle,
                // real and device time each advance 5 ms.
                if (!looper.isIdle) looper.runOneTask() else Thread.sleep(5).also { ShadowSystemClock.advanceBy(Duration.ofMillis(5)) }
                shadowOf(nm).allNotifications.forEach { titles.add(it.extras.getString(Notification.EXTRA_TITLE)) }
            }
            Host.run(500)
            assertTrue(a.javaClass.simpleName + titles, titles.any { it!!.startsWith("下载中...") })
            assertTrue(shadowOf(nm).allNotifications.isEmpty())
        }
        login()
        archive(signed = true)
        val main = open(MainActivity::class.java)
        update(main)
        // A signed archive is handed to the installer through the app's file provider.
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.torsalix.family.fileprovider", install.data!!.authority)
        assertEquals(22L, apk.length())

        archive(signed = false)
        val personal = open(PersonalActivity::class.java)
        update(personal)
        // An unsigned archive is deleted and no installer is started.
        assertFalse("an APK not signed as this app is deleted", apk.exists())
        assertNull(shadowOf(personal).nextStartedActivity)
    }
}
