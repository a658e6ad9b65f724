/*
 * A text view that switches between a checked and an unchecked background; every constructor
 * starts it checked, and changeAction flips the flag and repaints.
 */
package br.com.dorvaza.money.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import br.com.dorvaza.money.R

class TextViewCheck : TextView {
    /**
     * Public field also read by isCheked(); assigning it directly does not repaint, since only
     * changeAction and the constructors call setBackground.
     */
    @JvmField var isCheked: Boolean = false
    fun isCheked() = isCheked

    constructor(context: Context) : super(context) {
        isCheked = true
        setBackground(isCheked)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        isCheked = true
        setBackground(isCheked)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        isCheked = true
        setBackground(isCheked)
    }

    fun changeAction() {
        isCheked = !isCheked
        setBackground(isCheked)
    }

    private fun setBackground(value: Boolean) {
        if (value) {
            setBackgroundResource(R.drawable.background_textviewchecked_check)
        } else {
            setBackgroundResource(R.drawable.background_textviewchecked_uncheck)
        }
    }
}
