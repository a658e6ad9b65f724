/*
 * Feeds City objects to an ArrayAdapter-based list, such as a dropdown, and shows each city's name
 * in the android.R.id.text1 view of the given item layout.
 */
package br.com.dorvaza.money.city.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import br.com.dorvaza.money.city.model.City

class CityAdapter(private val mContext: Context, private val itemLayout: Int, private var dataList: List<City>)
    : ArrayAdapter<City>(mContext, itemLayout, dataList) {

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): City {
        return dataList[position]
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var v = view
        if (v == null) {
            v = LayoutInflater.from(parent.context).inflate(itemLayout, parent, false)
        }
        // A recycled row is reused as it is. The item layout must contain android.R.id.text1, or
        // this line throws a NullPointerException.
        v!!.findViewById<TextView>(android.R.id.text1).text = dataList[position].name
        return v
    }
}
