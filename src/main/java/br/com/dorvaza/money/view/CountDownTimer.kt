/*
 * Runs a countdown shown as minutes and seconds in a text view over a dark container; when it
 * ends, the text is hidden and the container turns blue.
 */
package br.com.dorvaza.money.view

import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView

import br.com.dorvaza.money.R

import java.util.concurrent.TimeUnit

class CountDownTimer(private val container: ConstraintLayout, private val textView: TextView, millisInFuture: Long, countDownInterval: Long) : android.os.CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // Seconds are the remainder after whole minutes: 125000 ms gives 2 minutes and 125 − 120 =
        // 5 seconds, shown as 02:05.
        textView.text = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
        )
        container.setBackgroundResource(R.color.background_gray_dark)
    }

    override fun onFinish() {
        textView.visibility = View.INVISIBLE
        container.setBackgroundResource(R.color.blue_app)
    }
}
