/*
 * Adapts a list of Curso into rows for an AdapterView, showing each course's desc_curso in the row
 * layout's android.R.id.text1 TextView. Count and items come straight from dataList, so adapter
 * positions map one-to-one to list indexes.
 */
package br.com.dorvaza.money.feature.nova_inscricao

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import br.com.dorvaza.money.model.Curso

class CourseAdapter (private val mContext: Context,
                     private val itemLayout: Int,
                     private var dataList : List<Curso>) : ArrayAdapter<Curso>(mContext, itemLayout, dataList)  {
    override fun getCount(): Int {
        return dataList.size
    }
    override fun getItem(position: Int): Curso {
        return dataList[position]
    }
    /**
     * A recycled convertView is reused as is; otherwise the row is inflated with attachToRoot
     * false so the parent adds it itself. The layout must contain a TextView with id text1 for the
     * cast below to succeed.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        if (convertView == null) {
            val inflater = LayoutInflater.from(parent.context)
            convertView = inflater.inflate(itemLayout, parent, false)
        }

        // Get current item
        val tvTitle = convertView!!.findViewById<View>(android.R.id.text1) as TextView
        tvTitle.text = dataList[position].desc_curso

        return convertView
    }
}
