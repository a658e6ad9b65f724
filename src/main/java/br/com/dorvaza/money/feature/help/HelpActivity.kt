/*
 * Shows the help screen: a toolbar titled from resources and a ViewPager linked to a TabLayout.
 * The pager has two tabs, a server-loaded FAQ and a fixed list of tips. The lifecycle callbacks
 * record start-up timing points with Firebase Performance's AppStartTrace before calling super.
 */
package br.com.dorvaza.money.feature.help

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.base.MoneyActivity
import com.google.firebase.perf.metrics.AppStartTrace

class HelpActivity : MoneyActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        AppStartTrace.setLauncherActivityOnCreateTime("br.com.dorvaza.money.feature.help.HelpActivity")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        setupViewPager(viewPager)

        val tabLayout: TabLayout? = findViewById(R.id.tabs)
        tabLayout!!.setupWithViewPager(findViewById(R.id.viewpager))


        tabLayout?.setupWithViewPager(findViewById(R.id.viewpager))
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.text_menu_help)
        setSupportActionBar(findViewById(R.id.toolbar))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up button finishes the activity, and the event still goes on to the base
        // class.
        if (item?.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Tabs appear in the order fragments are added, with the given strings as their titles.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = HelpAdapter(supportFragmentManager)
        adapter.addFragment(FaqFragment(), "Faq")
        adapter.addFragment(TipFragment(), "Dicas")
        viewPager.adapter = adapter
    }

    override fun onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("br.com.dorvaza.money.feature.help.HelpActivity")
        super.onResume()
    }

    override fun onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("br.com.dorvaza.money.feature.help.HelpActivity")
        super.onStart()
    }
}
