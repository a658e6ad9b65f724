/*
 * Base activity for the app's screens, offering toolbar setup, yes/no dialogs, activity launching,
 * delayed work on the UI thread and small view helpers. Subclasses call these helpers from their
 * own lifecycle code. Each instance, at construction, swaps the thread policy of the constructing
 * thread for one that permits everything. The dialog helpers report the user's choice through a
 * Boolean callback rather than a return value.
 */
package br.com.dorvaza.money.bases

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.StrictMode
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast

import java.util.Timer
import java.util.TimerTask

import kotlin.reflect.KClass

import br.com.dorvaza.money.R

open abstract class BaseActivity : AppCompatActivity() {

    /**
     * Runs on each construction of any subclass instance, before onCreate, and changes
     * StrictMode's policy for the constructing thread, so disk or network calls on it are not
     * flagged.
     */
    init {
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
    }

    /**
     * No items are inflated, so the menu stays empty unless a subclass overrides this.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * The up arrow closes the current activity instead of navigating to a declared parent; other
     * items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun prepareActionButton(view: View) {}


    /**
     * Needs a Toolbar with id R.id.toolbar in the current layout; the lazy value is read once,
     * when passed to setSupportActionBar, which shows an app icon, an empty title and the up
     * arrow.
     */
    fun setupToolbar() {
        val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
        setSupportActionBar(toolbar)
        supportActionBar?.setIcon(R.drawable.ic_action_name)
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The title is set on the toolbar and on the activity before the toolbar becomes the action
     * bar; a null title clears both.
     */
    fun setupToolbar(title: String?) {
        val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
        toolbar.title = title
        setTitle(title)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Does nothing when toolbar is null. With showBackArrow true, the stock back arrow is tinted
     * with colorArrow, or blue_app when none is given, using SRC_ATOP so the shape keeps its
     * outline; with false, no tint is applied and the up button is hidden.
     */
    fun setupToolbar(@StringRes title: Int, toolbar: Toolbar? = null, showBackArrow: Boolean = true, colorArrow: Int? = null) {
        if (toolbar != null) {
            toolbar.title = getString(title)
            setTitle(title)
            setSupportActionBar(toolbar)
            if(showBackArrow) {
                val upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
                val color = colorArrow ?: color(R.color.blue_app)
                upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                supportActionBar?.setHomeAsUpIndicator(upArrow)
            }

            supportActionBar?.setDisplayHomeAsUpEnabled(showBackArrow)
        }
    }

    /**
     * Yes/no prompt labelled in Portuguese: completion gets true for the positive button, false
     * for the negative one or a cancel.
     */
    fun confirm(message: String, completion: ((Boolean) -> Unit)) {
        alert(message, "Sim", "Não", completion)
    }

    /**
     * Completion runs once: with the button's value, or with false when the dialog is cancelled
     * without a button.
     */
    fun alert(message: String, positiveButton: String = "Sim", negativeButton: String? = null, completion: ((Boolean) -> Unit)? = null) {
        val builder = AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle("Atenção")
                .setOnCancelListener({ completion?.invoke(false) })
                .setPositiveButton(positiveButton) { _, _ -> completion?.invoke(true) }

        // Se foi passado o nome de um negativeButton
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton) { _, _ -> completion?.invoke(false) }
        }
        builder.create().show()
    }

    /**
     * Returns the builder unshown so callers can add buttons before calling show; the launcher
     * icon is added unless showIcon is false.
     */
    fun alertDialogBuilder(title: String, message: String? = null, showIcon: Boolean = true) : AlertDialog.Builder {
        val builder = AlertDialog.Builder(this)
        if (showIcon) {
            builder.setIcon(R.mipmap.ic_launcher)
        }
        builder.setTitle(title)
        if (message != null) {
            builder.setMessage(message)
        }
        return builder
    }

    /**
     * intentParams can add extras to the intent before it starts; finish runs only after
     * startActivity, so the new screen is launched first.
     */
    fun runActivity(to: KClass<*>, isFinishCurrentActivity: Boolean = false, intentParams: ((Intent) -> Unit)? = null) {
        val intent = Intent(this, to.java)
        intentParams?.invoke(intent)
        startActivity(intent)
        if(isFinishCurrentActivity) {
            finish()
        }
    }

    /**
     * after is in milliseconds. Each delayed call starts a new Timer thread, ended once its task
     * runs, so the task hops back to the UI thread before running code.
     */
    fun runOnMainThread(after: Long = 0, code: () -> Unit) {
        // An after of 0 skips the Timer and hands code straight to runOnUiThread, which runs it at
        // once when already on the UI thread.
        if (after.toInt() == 0) {
            runOnUiThread(code)
        } else {
            val timer = Timer()
            timer.schedule(object: TimerTask() {
                override fun run() {
                    timer.cancel()
                    runOnUiThread(code)
                }
            }, after)
        }
    }

    /**
     * Declared as members, these Context extensions can be used only inside BaseActivity and its
     * subclasses, on any Context receiver.
     */
    fun Context.color(id: Int): Int = ContextCompat.getColor(this, id)

    fun Context.drawable(id: Int): Drawable? = ContextCompat.getDrawable(this, id)

    fun Context.toast(message: CharSequence) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * GONE also frees the layout space the view took, unlike INVISIBLE.
     */
    protected fun FrameLayout.hide() { visibility = View.GONE }

    protected fun FrameLayout.show() { visibility = View.VISIBLE }

    protected fun RelativeLayout.hide() { visibility = View.GONE }

    protected fun RelativeLayout.show() { visibility = View.VISIBLE }
}
