/*
 * Static screen that only inflates its layout and has no listeners or presenter.
 */
package br.com.dorvaza.money.login.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import br.com.dorvaza.money.R

class ScholarshipNoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scholarship_no)
    }
}
