/*
 * Adapts question-and-answer pairs to an ExpandableListView. Each group is one header string from
 * the list, and its single child is the answer looked up in the map under that same string. Group
 * and child rows are inflated from two layouts and reused when the list passes back a convertView.
 * Tapping an answer row copies its text to the clipboard and shows a short toast.
 */
package br.com.dorvaza.money.feature.help

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import android.widget.Toast
import br.com.dorvaza.money.R

/**
 * The header list sets the order and count of groups, while the map is only read by key. Map
 * entries whose key is not in the list never show, and a header repeated in the list shows the
 * same answer each time.
 */
class ExpandableAdapter(private val _context: Context,
                        private val _listDataHeader: List<String>,
                        private val _listDataChild: HashMap<String, String>) : BaseExpandableListAdapter() {

    /**
     * The child position is ignored because every group has exactly one child. The answer comes
     * from the map under the header at groupPosition, and is null when the map lacks that header.
     */
    override fun getChild(groupPosition: Int, childPosititon: Int): String? {

        return _listDataChild[_listDataHeader[groupPosition]]

    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?,
                              parent: ViewGroup): View {

        val childText = getChild(groupPosition, childPosition)

        var convertView = convertView

        if (convertView == null) {
            val inflater = this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.adapter_dropdown_item, null)!!
        }

        val etTxtChild = convertView
                .findViewById<TextView>(R.id.textView_item)
        etTxtChild.setText(childText)

        // Tapping the answer copies it to the clipboard
        convertView.setOnClickListener {
            val clipboardManager = _context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("label", childText);
            clipboardManager.primaryClip = clipData
            Toast.makeText(_context, "Texto copiado", Toast.LENGTH_SHORT).show()
        }

        return convertView
    }

    /**
     * Fixed at one, which is what lets getChild ignore the child position.
     */
    override fun getChildrenCount(groupPosition: Int): Int {

        return 1


    }

    override fun getGroup(groupPosition: Int): Any {

        return this._listDataHeader[groupPosition]

    }

    override fun getGroupCount(): Int {

        return this._listDataHeader.size

    }

    override fun getGroupId(groupPosition: Int): Long {

        return groupPosition.toLong()

    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?,
                              parent: ViewGroup): View {
        val headerTitle = getGroup(groupPosition) as String
        var convertView = convertView

        if (convertView == null) {
            val inflater = this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.adapter_dropdown_header, null)!!
        }

        val lblListHeader = convertView
                .findViewById<TextView>(R.id.textView_header)
        lblListHeader.setTypeface(null, Typeface.BOLD)
        lblListHeader.text = headerTitle

        return convertView
    }

    override fun hasStableIds(): Boolean {

        return false

    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {

        return true

    }

}
