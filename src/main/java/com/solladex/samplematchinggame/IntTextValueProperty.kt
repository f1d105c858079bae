/*
 * Lets an animator read and write a TextView's shown text as an Int, parsing the text on get and
 * printing the number on set.
 */
package com.solladex.samplematchinggame

import android.util.Property
import android.widget.TextView

class IntTextValueProperty : Property<TextView, Int>(Int::class.java,
        "textValue") {
    /** {@inheritDoc}  */
    override fun get(textView: TextView): Int {
        val value:String = textView.text.toString();
        // Text that is not a plain integer, such as an empty string, makes toInt throw
        // NumberFormatException.
        return value.toInt()
    }

    /** {@inheritDoc}  */
    override fun set(textView: TextView, value: Int) {
        textView.setText(value.toString());
    }
}
